package zenneTra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MODFLOW's head file as the model reads it, and the file steps between the runs. */
class HeadFilesTest {
	static final int CELLS = ReadInfo.row * ReadInfo.col;

	/** 24 blocks as mf2k writes them; the head of cell k in block n is n * 100000 + k. */
	static Path headFile(Path dir) throws Exception {
		Path file = dir.resolve("waterhead.txt");
		try (PrintWriter out = new PrintWriter(file.toFile())) {
			for (int n = 0; n < 24; n++) {
				out.printf("TS%12d%12s%12d%16s%12d%n", n % 2 + 1, "SP", n / 2 + 1, "Layer", 1);
				for (int k = 0; k < CELLS; k++) {
					out.print((n * 100000 + k) + (k % 5 == 4 ? "\n" : " "));
				}
			}
		}
		return file;
	}

	@Test
	void blocksAreReadByTimeStepAndCell(@TempDir Path dir) throws Exception {
		String file = headFile(dir).toString();
		int[] rows = {1, 2, 165}, cols = {1, 5, 326};
		// each block is a header and 10758 lines of heads
		assertArrayEquals(new double[] {0, 330, CELLS - 1},
				new WatTabStr().readCellWaterTable(file, 0, 10759, rows, cols, 3));
		assertArrayEquals(new double[] {700000, 700330, 700000 + CELLS - 1},
				new WatTabStr().readCellWaterTable(file, 7 * 10759, 8 * 10759, rows, cols, 3));

		// the first year starts from stress period 1, a later one from the last block of the year before
		ArrayList<String> first = ReadInfo.readFromFile(file, 1), last = ReadInfo.readFromFile(file, 2);
		assertEquals("331", first.get(331));
		assertEquals(String.valueOf(CELLS - 1), first.get(CELLS - 1));
		assertEquals(CELLS, last.size());
		assertEquals("2300331", last.get(331));
	}

	@Test
	void copiesAndDeletionsRefuseWhatTheyCannotDo(@TempDir Path dir) throws Exception {
		File missing = dir.resolve("missing").toFile();
		assertThrows(FileNotFoundException.class, () -> ModFlowInput.copyFile(missing.getPath(), dir.resolve("copy").toString()));
		ModFlowInput.deleteOutputFiles(missing.getPath());

		Path full = Files.createDirectories(dir.resolve("full"));
		Files.writeString(full.resolve("comb.str"), "stream");
		assertThrows(IllegalArgumentException.class, () -> ModFlowInput.deleteOutputFiles(full.toString()));
		ModFlowInput.copyFile(full.resolve("comb.str").toString(), dir.resolve("comb.str").toString());
		assertEquals("stream", Files.readString(dir.resolve("comb.str")));
		ModFlowInput.deleteOutputFiles(dir.resolve("comb.str").toString());
		assertTrue(Files.notExists(dir.resolve("comb.str")));
	}
}

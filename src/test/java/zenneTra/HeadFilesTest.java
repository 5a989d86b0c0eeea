/*
 * Tests the model's file steps. WatTabStr and ReadInfo.readFromFile read a generated head file,
 * and ModFlowInput's copy and delete helpers run on temporary files. In the example's working
 * directory, rrpp, the input copy and the missing-heads check run for a staged year 1990, and
 * runmodflow runs with mf2k replaced by a script. Year 1990 is removed before and after its test,
 * and the real mf2k is moved aside and restored in a finally block.
 */
package zenneTra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Statistics.Printed;

/** MODFLOW's head file as the model reads it, and the file steps between the runs. */
class HeadFilesTest {
	/**
	 * The last cell read below, at row 165 and column 326, holds head CELLS - 1, so CELLS is 53790
	 * here; at five heads a line, that makes the 10758 head lines of a block.
	 */
	static final int CELLS = ReadInfo.row * ReadInfo.col;

	/** 24 blocks as mf2k writes them; the head of cell k in block n is n * 100000 + k. */
	static Path headFile(Path dir) throws Exception {
		Path file = dir.resolve("waterhead.txt");
		try (PrintWriter out = new PrintWriter(file.toFile())) {
			for (int n = 0; n < 24; n++) {
				// n % 2 + 1 alternates time steps 1 and 2, and n / 2 + 1 counts stress periods 1
				// to 12, so block 23 is step 2 of period 12.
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
		// Argument 1 yields block 0's heads, one string per cell, and argument 2 yields block
		// 23's, whose cell 331 holds 23 * 100000 + 331.
		assertEquals("331", first.get(331));
		assertEquals(String.valueOf(CELLS - 1), first.get(CELLS - 1));
		assertEquals(CELLS, last.size());
		assertEquals("2300331", last.get(331));
	}

	@Test
	void copiesAndDeletionsRefuseWhatTheyCannotDo(@TempDir Path dir) throws Exception {
		File missing = dir.resolve("missing").toFile();
		// A missing source makes copyFile throw FileNotFoundException, while deleteOutputFiles
		// returns quietly on the same missing path.
		assertThrows(FileNotFoundException.class, () -> ModFlowInput.copyFile(missing.getPath(), dir.resolve("copy").toString()));
		ModFlowInput.deleteOutputFiles(missing.getPath());

		Path full = Files.createDirectories(dir.resolve("full"));
		Files.writeString(full.resolve("comb.str"), "stream");
		// A directory that holds a file is refused with IllegalArgumentException; a plain file is
		// copied with its content and then deleted.
		assertThrows(IllegalArgumentException.class, () -> ModFlowInput.deleteOutputFiles(full.toString()));
		ModFlowInput.copyFile(full.resolve("comb.str").toString(), dir.resolve("comb.str").toString());
		assertEquals("stream", Files.readString(dir.resolve("comb.str")));
		ModFlowInput.deleteOutputFiles(dir.resolve("comb.str").toString());
		assertTrue(Files.notExists(dir.resolve("comb.str")));
	}

	/** Year 1990 of the example's working directory, which the runs leave alone. */
	static void removeYear1990() throws Exception {
		for (Path top : new Path[] {Path.of("utility/1990"), Path.of("RRCA/RRCA/1990"), Path.of("RRCA/RRCA/1990.init")}) {
			if (Files.exists(top)) {
				try (Stream<Path> files = Files.walk(top)) {
					// Reverse order visits each file before its parent directory, since
					// File.delete cannot remove a non-empty directory.
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
	}

	@Test
	void aYearsStepsTakeItsOwnFilesAndStopWhereTheyLack() throws Exception {
		removeYear1990();
		try {
			Path year = Files.createDirectories(Path.of("utility/1990")), exe = Files.createDirectories(Path.of("RRCA/RRCA/1990"));
			for (String state : new String[] {"co", "ks", "ne"}) {
				Files.createDirectories(year.resolve(state));
				Files.createDirectories(year.resolve("1990_7").resolve(state));
			}
			// an rrpp that prints more than a pipe holds on both streams
			Files.writeString(year.resolve("rrpp"), "#!/bin/sh\nhead -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero | tr '\\0' x >&2\n");
			year.resolve("rrpp").toFile().setExecutable(true);
			String printed = assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> Printed.stdout(() -> new ExecuteModFlow().run_rrpp(1990, "1990_7")));
			// The x characters come from the script's standard error, yet they appear in the
			// captured System.out, and the timeout shows that neither stream blocked the script.
			assertTrue(printed.contains("x".repeat(1000)));

			// the non-scenario copy takes the year's own initial heads
			for (String file : new String[] {"1990.init", "comb.str", "comb.wel", "comb.rch"}) {
				Files.writeString(year.resolve(file), file);
			}
			for (String file : new String[] {"comb.bas", "comb.dis", "comb.evt"}) {
				Files.writeString(exe.resolve(file), file);
			}
			RRBProjectViewer.ys = 1990;
			new ModFlowInput().copyCurrentYearFilesToExecutableFolder(1990, false, false);
			assertEquals("1990.init", Files.readString(Path.of("RRCA/RRCA/1990.init")));

			// a later year without the heads of the year before stops
			RRBProjectViewer.ys = 1989;
			// With ys at 1989, 1990 counts as a later year, and no 1989 heads are staged, so
			// reading scenario 7's input must throw.
			assertThrows(RuntimeException.class, () -> new ModFlowInput().readMODFLOWInputFile(1990, false, 7));
		} finally {
			removeYear1990();
		}
	}

	@Test
	void modflowMayPrintMoreThanAPipeHolds() throws Exception {
		Path mf2k = Path.of("RRCA/RRCA/mf2k"), kept = Path.of("RRCA/RRCA/mf2k.kept");
		// The script written in its place is overwritten on restore, through REPLACE_EXISTING.
		Files.move(mf2k, kept);
		try {
			Files.writeString(mf2k, "#!/bin/sh\nhead -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero | tr '\\0' y >&2\n");
			mf2k.toFile().setExecutable(true);
			String printed = assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> Printed.stdout(() -> new ExecuteModFlow().runmodflow()));
			assertTrue(printed.contains("y".repeat(1000)));
		} finally {
			Files.move(kept, mf2k, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}
}

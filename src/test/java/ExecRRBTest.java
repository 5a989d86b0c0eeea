/*
 * Runs scenario 11 for 1993 and 1994 through ExecRRB.startPrgm, then reads back the files it left
 * under utility/ as rows of numbers. The observation heads in whsa.txt are checked against the
 * initial heads, the per-agent profits in cpprofit.txt against the agent list, and the drawn
 * parameters in bhpara.txt against inputpar.txt.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zenneTra.ReadInfo;

/** Runs in the working directory that example/make-inputs.sh fills (see pom.xml). */
class ExecRRBTest {

	static List<double[]> rows(String file) throws Exception {
		// A blank line trims to one empty field, which parseDouble rejects, so every line of the
		// file must hold numbers only.
		return Files.readAllLines(Path.of(file)).stream()
				.map(l -> java.util.Arrays.stream(l.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray())
				.collect(Collectors.toList());
	}

	@Test
	void twoYearsOfScenario11WriteHeadsProfitsAndParameters() throws Exception {
		ExecRRB.startPrgm(11, 1993, 1994);

		String[] init = Files.readString(Path.of("utility/1993.init")).trim().split("\\s+");
		List<String> inputpar = Files.readAllLines(Path.of("inputpar.txt"));
		List<double[]> first = rows("utility/1993/1993_11/whsa.txt");
		List<double[]> second = rows("utility/1994/1994_11/whsa.txt");
		// Rows are grouped by time step, 9 cells each, so row k is cell k at step 1 and row 23 * 9
		// + k is the same cell at step 24.
		assertEquals(24 * 9, first.size());
		assertEquals(24 * 9, second.size());
		int falling = 0;
		for (int k = 0; k < 9; k++) {
			double[] start = first.get(k), end = first.get(23 * 9 + k), next = second.get(k);
			assertEquals(1, (int) start[0]);
			assertEquals(24, (int) end[0]);
			// the first time step of 1993 pumps nothing: the heads are MODFLOW's initial heads
			int cell = ((int) start[1] - 1) * ReadInfo.col + (int) start[2] - 1;
			// Columns 1 and 2 give the cell's 1-based row and column, flattened row by row into
			// the init file's order; for example, row 2, column 5 is index ReadInfo.col + 4.
			assertEquals(Double.parseDouble(init[cell]), start[3], 1e-6);
			// the year's wells and recharge move the heads, and 1994 starts from 1993's last heads
			assertTrue(Math.abs(end[3] - start[3]) > 1e-3, "heads move at " + start[1] + "," + start[2]);
			assertEquals(end[3], next[3], 1e-6);
			falling += end[3] < start[3] ? 1 : 0;
		}
		assertTrue(falling > 0, "irrigation lowers some heads");

		for (int year = 1993; year <= 1994; year++) {
			List<double[]> profits = rows("utility/" + year + "/" + year + "_11/cpprofit.txt");
			assertEquals(ReadInfo.agentIndex.length, profits.size());
			for (int i = 0; i < profits.size(); i++) {
				double[] p = profits.get(i);
				assertEquals(year, (int) p[0]);
				assertEquals(ReadInfo.agentIndex[i], (int) p[2]);
				assertEquals(p[3] + p[4] + p[5] + p[6], p[7], 0.05);
				assertTrue(p[7] != 0, "agent " + p[2] + " earns");
			}
		}

		List<double[]> parameters = rows("utility/1993/1993_11/bhpara.txt");
		assertEquals(ReadInfo.agentIndex.length, parameters.size());
		for (double[] p : parameters) {
			String drawn = String.format("%.5f,%.5f,%.5f,%.5f,%.5f", p[3], p[4], p[5], p[6], p[7]);
			// Only the text after the first comma of each inputpar.txt line is compared, and both
			// sides are reformatted to five decimals so that a different printed precision still
			// matches.
			assertTrue(inputpar.stream().map(l -> l.split(",", 2)[1].split(","))
					.anyMatch(f -> drawn.equals(String.format("%.5f,%.5f,%.5f,%.5f,%.5f", Double.parseDouble(f[0]),
							Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
							Double.parseDouble(f[4])))), "parameters " + drawn + " come from inputpar.txt");
		}
	}
}

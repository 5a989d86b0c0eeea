/*
 * Feeds the Hadoop job ExecuteAgentMR one input line "3,agent" for each agent of
 * ReadInfo.agentIndex and checks its output. There must be one tab-separated line per agent, keyed
 * by 3, whose value holds the agent, the year, five parameters found in inputpar.txt, and positive
 * beta and gamma. The year's archive is deleted first, so finding it afterwards shows that this
 * run wrote it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import zenneTra.ReadInfo;

class ExecuteAgentMRTest {

	@Test
	void everyAgentOfCount3GetsParametersBetaAndGamma() throws Exception {
		Files.deleteIfExists(HadoopRun.DATA.resolve("1993_3.tgz"));
		List<String> input = new ArrayList<>();
		Set<Integer> agents = new TreeSet<>();
		for (int agent : ReadInfo.agentIndex) {
			input.add("3," + agent);
			agents.add(agent);
		}
		Path dir = HadoopRun.directory("mr-agent", input);
		Set<String> inputpar = new TreeSet<>();
		for (String line : Files.readAllLines(Path.of("/home/jobuser/project/inputpar.txt"))) {
			// Keeps each line after its first comma, so membership is tested on the five parameter
			// fields only; the job's values are reformatted to four decimals to match.
			inputpar.add(line.substring(line.indexOf(',') + 1));
		}

		List<String> out = HadoopRun.run(dir, "ExecuteAgentMR", "input.txt", "out", "1993", "1");
		assertEquals(46, out.size());
		Set<Integer> seen = new TreeSet<>();
		for (String line : out) {
			String[] f = line.split("\t")[1].split(", ");
			assertEquals("3", line.split("\t")[0]);
			seen.add(Integer.parseInt(f[0]));
			assertEquals("1993", f[1]);
			String drawn = String.format("%.4f,%.4f,%.4f,%.4f,%.4f", Double.parseDouble(f[2]), Double.parseDouble(f[3]),
					Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
			assertTrue(inputpar.contains(drawn), drawn + " is a line of inputpar.txt");
			assertTrue(Double.parseDouble(f[7]) > 0 && Double.parseDouble(f[8]) > 0, "beta and gamma of " + line);
		}
		assertEquals(agents, seen);
		// the reduce fed beta and gamma back through rrpp and MODFLOW into the year's archive
		assertEquals(24 * 9, HadoopRun.archived("1993_3.tgz", "1993_3/whsa.txt").size());
	}
}

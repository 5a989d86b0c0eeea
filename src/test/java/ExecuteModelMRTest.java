/*
 * Runs ExecuteModelMR through HadoopRun. With count 2 over 1993 and 1994, it must report the count
 * as complete and leave one archive per year holding whsa.txt and cpprofit.txt, plus bhpara.txt
 * for the first year. Over a year without inputs, it must exit nonzero and write no output part.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExecuteModelMRTest {

	@Test
	void runCount2ArchivesEachYearsOutputs() throws Exception {
		// Old archives are deleted so that the reads below only succeed on archives this run
		// wrote.
		Files.deleteIfExists(HadoopRun.DATA.resolve("1993_2.tgz"));
		Files.deleteIfExists(HadoopRun.DATA.resolve("1994_2.tgz"));
		Path dir = HadoopRun.directory("mr-model", List.of("2"));

		assertEquals(List.of("2\tcomplete"), HadoopRun.run(dir, "ExecuteModelMR", "input.txt", "out", "1993", "1994", "1"));
		for (int year = 1993; year <= 1994; year++) {
			assertEquals(24 * 9, HadoopRun.archived(year + "_2.tgz", year + "_2/whsa.txt").size());
			assertEquals(46, HadoopRun.archived(year + "_2.tgz", year + "_2/cpprofit.txt").size());
		}
		assertEquals(46, HadoopRun.archived("1993_2.tgz", "1993_2/bhpara.txt").size());
		// the fetched inputs are removed once every year is archived
		assertFalse(Files.exists(dir.resolve("utility")));
	}

	@Test
	void aRunThatFailsFailsTheJob() throws Exception {
		Path dir = HadoopRun.directory("mr-model-1996", List.of("2"));
		// the example holds no inputs for 1996
		assertNotEquals(0, HadoopRun.exit(dir, "ExecuteModelMR", "input.txt", "out", "1996", "1996", "1"));
		assertFalse(Files.exists(dir.resolve("out/part-00000")));
	}
}

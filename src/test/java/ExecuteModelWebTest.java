/*
 * Runs ExecuteModelWeb and checks, through DbConnectionTest.number, the rows it writes to the
 * example database for web job 1 over 1993 and 1994: water use and profit, lambda rows,
 * observation heads and the job's status, plus one archive per year. The first test then deletes
 * the scenario-1 rows from the four result tables. A year without inputs must end with a nonzero
 * exit and no output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static zenneTra.DbConnectionTest.number;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import zenneTra.DbConnection;

class ExecuteModelWebTest {

	@Test
	void webJob1RunsIntoTheDatabaseAndArchivesEachYear() throws Exception {
		Files.deleteIfExists(HadoopRun.DATA.resolve("1993_1.tgz"));
		Files.deleteIfExists(HadoopRun.DATA.resolve("1994_1.tgz"));
		Path dir = HadoopRun.directory("mr-web", List.of("1"));

		assertEquals(List.of("1\tcomplete"), HadoopRun.run(dir, "ExecuteModelWeb", "input.txt", "out", "1993", "1994", "1"));
		assertEquals(46 * 2, number("select count(*) from wateruseandprofit where scenario = 1"));
		// web job 1 covers Kansas and Nebraska only: their agents plan with its lambda
		assertEquals(38 * 2, number("select count(*) from bayespara where scenario = 1 and lambda = 1.25"));
		assertEquals(24 * 9 * 2, number("select count(*) from waterlevel where scenario = 1"));
		assertEquals(1, number("select count(*) from web_jobs where id = 1 and status = 'Completed'"));
		// archived asserts that tar exits with 0, so extracting the year's directory entry checks
		// that the archive exists and holds that directory.
		HadoopRun.archived("1993_1.tgz", "1993_1/");
		HadoopRun.archived("1994_1.tgz", "1994_1/");

		// leaves the example database with web job 115's rows only, as the viewer's gages read them
		try (Connection conn = DbConnection.getConnection()) {
			for (String table : new String[] {"bayespara", "cropinfo", "wateruseandprofit", "waterlevel"}) {
				conn.createStatement().execute("delete from " + table + " where scenario = 1");
			}
		}
	}

	@Test
	void aRunThatFailsFailsTheJob() throws Exception {
		Path dir = HadoopRun.directory("mr-web-1996", List.of("2"));
		// the example holds no inputs for 1996
		assertNotEquals(0, HadoopRun.exit(dir, "ExecuteModelWeb", "input.txt", "out", "1996", "1996", "1"));
		assertFalse(Files.exists(dir.resolve("out/part-00000")));
	}
}

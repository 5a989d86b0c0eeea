import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenneTra.DbConnectionTest.number;

import org.junit.jupiter.api.Test;

/** Web job 115 of the example database, in the example's working directory (see pom.xml). */
class ExecRRBWebTest {

	@Test
	void webJob115RunsThreeYearsIntoTheDatabase() throws Exception {
		ExecRRBWeb.startPrgmWeb(115, 1993, 1995);

		for (String table : new String[] {"bayespara", "cropinfo", "wateruseandprofit"}) {
			assertEquals(46 * 3, number("select count(*) from " + table + " where scenario = 115"), table);
		}
		// every agent planned with the job's own risk parameter lambda
		assertEquals(46 * 3, number("select count(*) from bayespara where scenario = 115 and lambda = 1.5"));
		assertEquals(46 * 3, number("select count(*) from cropinfo where scenario = 115 and lambda = 1.5"));
		assertEquals(0, number("select count(*) from wateruseandprofit where scenario = 115 and not profit <> 0"));
		assertEquals(24 * 9 * 3, number("select count(*) from waterlevel where scenario = 115"));
		// each year's heads go on from the last heads of the year before
		assertEquals(0, number("select count(*) from waterlevel a join waterlevel b on a.row = b.row and a.col = b.col"
				+ " and a.scenario = b.scenario and b.year = a.year + 1 where a.scenario = 115 and a.timestep = 24"
				+ " and b.timestep = 1 and abs(a.water_level - b.water_level) > 1e-6"));
		assertEquals(9 * 2, number("select count(*) from waterlevel a join waterlevel b on a.row = b.row and a.col = b.col"
				+ " and a.scenario = b.scenario and b.year = a.year + 1 where a.scenario = 115 and a.timestep = 24 and b.timestep = 1"));
		assertEquals(1, number("select count(*) from web_jobs where id = 115 and status = 'Completed'"));
	}
}

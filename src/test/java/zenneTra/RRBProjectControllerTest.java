/*
 * Checks RRBProjectController against the database: readAgentWaterTable must weight each cell's
 * levels by the agent's weights, and repeated gage queries must leave no extra 'rrb' sessions
 * open. Rows for agent and scenario 99 are inserted through execute and removed in a finally
 * block. The controller's private result series are read by reflection through series.
 */
package zenneTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenneTra.DbConnectionTest.number;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** What the viewer's gages fetch, from the example database once ExecRRBWeb has run. */
class RRBProjectControllerTest {

	/**
	 * Reads a private double[] field of the controller by name; an unknown name throws
	 * NoSuchFieldException, and a field of another type fails the cast.
	 */
	static double[] series(RRBProjectController controller, String name) throws Exception {
		Field field = RRBProjectController.class.getDeclaredField(name);
		field.setAccessible(true);
		return (double[]) field.get(controller);
	}

	/**
	 * Runs the statements in order on one connection and statement, both closed on exit; the first
	 * failing statement throws and skips the rest.
	 */
	static void execute(String... sql) throws Exception {
		try (Connection conn = DbConnection.getConnection(); Statement statement = conn.createStatement()) {
			for (String s : sql) {
				statement.execute(s);
			}
		}
	}

	@Test
	void anAgentsWaterTableWeighsEachCellsLevelAndTheQueriesCloseTheirConnections() throws Exception {
		// The year range is static state on the viewer, set here so that it spans the 1993 rows
		// inserted below.
		RRBProjectViewer.ys = 1993;
		RRBProjectViewer.ye = 1995;
		// agent 99 weighs two cells, listed from the last; their levels are listed from the first
		execute("delete from weight where agent = 99", "delete from waterlevel where scenario = 99",
				"insert into weight (agent, row, col, weight) values (99, 1, 2, 0.75), (99, 1, 1, 0.25)",
				"insert into waterlevel values (99, 1993, 1, 1, 1, 100, 200), (99, 1993, 1, 1, 2, 104, 204)");
		try {
			RRBProjectController controller = new RRBProjectController();
			controller.readAgentWaterTable(99);
			// as getCellWaterTable, the first series is the level and the second the optimised level
			assertEquals(0.25 * 100 + 0.75 * 104, series(controller, "monWatTab1")[0], 1e-9);
			assertEquals(0.25 * 200 + 0.75 * 204, series(controller, "monWatTab2")[0], 1e-9);
			controller.getCellWaterTable(1, 2);
			// A single cell gives its own level unweighted, 104 for (1,2), replacing the series
			// read before.
			assertEquals(104, series(controller, "monWatTab1")[0], 1e-9);

			// Counts the server's sessions for user rrb before the queries, so the check is
			// relative to connections already open.
			double connected = number("select count(*) from information_schema.processlist where user = 'rrb'");
			for (int i = 0; i < 3; i++) {
				controller.getStrLevel(80, 127);
				controller.getCellWaterTable(63, 217);
				controller.getWatUseProfit(20);
			}
			double after = number("select count(*) from information_schema.processlist where user = 'rrb'");
			// Closed sessions can stay in the process list for a moment, so this polls up to 20
			// times at 100 ms, about two seconds, before asserting.
			for (int i = 0; i < 20 && after > connected; i++) {
				Thread.sleep(100);
				after = number("select count(*) from information_schema.processlist where user = 'rrb'");
			}
			assertTrue(after <= connected, connected + " connections before, " + after + " after");
		} finally {
			execute("delete from weight where agent = 99", "delete from waterlevel where scenario = 99");
		}
	}
}

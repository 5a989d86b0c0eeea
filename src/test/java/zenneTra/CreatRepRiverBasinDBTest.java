/*
 * Drops rrb.actwateruse, runs CreatRepRiverBasinDB.main, and checks through the connection's
 * metadata that the table is back with exactly the columns ID, YEAR, AGENT and WATER_DEPTH, in
 * that order.
 */
package zenneTra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class CreatRepRiverBasinDBTest {

	@Test
	void mainCreatesTheWaterUseTable() throws Exception {
		try (Connection conn = DbConnection.getConnection()) {
			conn.createStatement().execute("drop table if exists rrb.actwateruse");
		}
		CreatRepRiverBasinDB.main(new String[0]);
		try (Connection conn = DbConnection.getConnection();
				ResultSet rs = conn.getMetaData().getColumns("rrb", null, "actwateruse", null)) {
			StringBuilder columns = new StringBuilder();
			while (rs.next()) {
				columns.append(rs.getString("COLUMN_NAME")).append(' ');
			}
			assertEquals("ID YEAR AGENT WATER_DEPTH ", columns.toString());
		}
	}
}

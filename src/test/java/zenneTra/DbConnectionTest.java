package zenneTra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Against the example database of utility/databaseInfo.properties. */
class DbConnectionTest {

	static String stdout(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	static double number(String sql) throws Exception {
		try (Connection conn = DbConnection.getConnection(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getDouble(1) : Double.NaN;
		}
	}

	@Test
	void mainConnectsWithTheSettingsFile() throws Exception {
		assertTrue(stdout(() -> DbConnection.main(new String[0])).contains("Connected to the database"));
		assertTrue(number("select count(*) from web_jobs where id = 115") == 1);
	}
}

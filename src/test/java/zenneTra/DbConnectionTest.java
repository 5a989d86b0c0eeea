package zenneTra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import Statistics.Printed;

/** Against the example database of utility/databaseInfo.properties. */
public class DbConnectionTest {

	/** The first column of the query's first row. */
	public static double number(String sql) throws Exception {
		try (Connection conn = DbConnection.getConnection(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getDouble(1) : Double.NaN;
		}
	}

	@Test
	void mainConnectsWithTheSettingsFile() throws Exception {
		Files.deleteIfExists(Path.of("filename.properties"));
		assertTrue(Printed.stdout(() -> DbConnection.main(new String[0])).contains("Connected to the database"));
		assertTrue(number("select count(*) from web_jobs where id = 115") == 1);
		// the settings, password included, stay in their own file
		assertFalse(Files.exists(Path.of("filename.properties")));
	}
}

package zenneTra;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DbConnection {
	
	public static final String JDBC_DRIVER_NAME = "com.mysql.jdbc.Driver";
	
	// specifies whether program should print detailed execution messages, including SQL exception stack traces
	public static boolean isDetailedMessage;
	
	/**
	 * Filled by getProperties; null until the file is read or when a key is missing.
	 */
	static String dbHost;		// Hostname
	static String dbPort;		// Port number
	static String schemaName;    // the schema name
	static String userName;       // the mysql username
	static String password;     // the mysql password
	
	// read database-related information from the properties file
	public static void getProperties(){
		
		Properties properties = new Properties();
		// Resolved against the working directory.
		try (FileInputStream in = new FileInputStream("utility/databaseInfo.properties")) {
			properties.load(in);
			
			dbHost = properties.getProperty("dbHost");
			dbPort = properties.getProperty("dbPort");
			schemaName = properties.getProperty("schemaName");  
			userName = properties.getProperty("userName");      
			password = properties.getProperty("password");
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	// get a new connection 
	public static Connection getConnection() {
		
		// The file is reread on every call.
		getProperties();
		
		Connection conn = null;
		try {
			// Loading the class lets the MySQL driver register with DriverManager.
			Class.forName(JDBC_DRIVER_NAME).newInstance(); 

			conn = DriverManager.getConnection("jdbc:mysql://" + dbHost + ":"
					+ dbPort + "/" + schemaName, userName, password);
			
			if (isDetailedMessage) {
				System.out.println("Connected to the database");
				System.out.println("Disconnected to the database");
			}

		} catch (SQLException sqe) { // all database-related exceptions
			System.out.println(sqe.getMessage());
			if (isDetailedMessage) {
				sqe.printStackTrace();
			}
		} catch (InstantiationException ie) {
				System.out.println(ie.getMessage());
				if (isDetailedMessage) {
					ie.printStackTrace();
		}
		} catch (IllegalAccessException iae) {
				System.out.println(iae.getMessage());
				if (isDetailedMessage) {
					iae.printStackTrace();
		}
		} catch (ClassNotFoundException cnfe) { // raised in the Class.forName statement
				System.out.println(cnfe.getMessage());
				if (isDetailedMessage) {
					cnfe.printStackTrace();
		}
		} 

		// Null when any step above failed; callers must check before use.
		return conn;
	}

	/**
	 * main method used only for testing the getConnection() method
	 */
	public static void main(String args[]) {

		isDetailedMessage = true;
		
		getProperties();
		
		getConnection();
	}

	// intended to delete the rows of the specified table; currently deletes nothing and returns false
	public static boolean deleteTableData(String tableName) {

		boolean isDeleted = false;
		
		// A null tableName throws here.
		if (tableName.isEmpty()) {
			tableName = "rawTwitterData";
		}

		
		return isDeleted;
	}

	public void insertStatement(){

	}
}

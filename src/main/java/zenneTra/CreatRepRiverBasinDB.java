package zenneTra;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class CreatRepRiverBasinDB {
	
	Statement createStmt;
	
	/**
	 * Static so main can close it; every instance shares and replaces it.
	 */
	static Connection conn;
	
	// Build database connection
	public void buildConnection(){
		// Must run before any table method, since they all use createStmt.
		try {
			conn = DbConnection.getConnection();
			// If getConnection returned null this throws, the exception is printed, and createStmt
			// stays null.
			createStmt = conn.createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Create table structure for Bayesian parameters
	public void tableForBayesianPara(){
		// Schema-qualified, so the table goes into rrb whatever schema the connection names.
		String tableName="rrb.bayesPara"; // create tables in MySQL
		// Ends in a comma so each column is followed by the next one or by PRIMARY KEY.
		String dataType=" DECIMAL(10, 4) NULL ,";
		String table="CREATE  TABLE " + tableName + "( "
				+ "id  INT(11) NOT NULL ," 
				+ "MeanPrecipitation" + dataType 
				+ "StdPrecipitation" + dataType 
				+ "ExpCornPrice" + dataType
				+ "VarCornPrice" + dataType
				+ "ExpSorghumPrice" + dataType
				+ "VarSorghumPrice" + dataType
				+ "ExpWheatPrice" + dataType
				+ "VarWheatPrice" + dataType
				+ "ExpSoybeanPrice" + dataType
				+ "VarSoybeanPrice" + dataType
				+ "PRIMARY KEY (`id`))"
				+ "ENGINE = MyISAM;";
		try {
			// There is no IF NOT EXISTS; on a rerun this throws and the error is printed.
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Create table structure for water use 
	public void tableForWateruseProfit(){
		String tableName="rrb.WaterUseandProfit"; // create tables in MySQL
		String dataType=" DECIMAL(10, 4) NULL ,";
		String table="CREATE TABLE " + tableName + "( "
				+ "ID  INT(11) NOT NULL ," 
				+ "Year INT(11) NOT NULL ," 
				+ "Wateruse" + dataType 
				+ "Profit" + dataType 
				+ "PRIMARY KEY (ID))"
				+ "ENGINE = MyISAM;";
		try {
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
		// Create table structure for water level in each cell
	public void tableForCellWaterLevel(){
		String tableName="rrb.WaterLevel"; // create tables in MySQL
		String dataType=" DECIMAL(10, 4) NULL ,";
		String table="CREATE TABLE " + tableName + "( "
				+ "ID  INT(11) NOT NULL ," 
				+ "Year INT(11) NOT NULL ," 
				+ "ROW INT(11) NOT NULL ," 
				+ "COL INT(11) NOT NULL ,"
				+ "WATER_LEVEL" + dataType 
				+ "PRIMARY KEY (ID))"
				+ "ENGINE = MyISAM;";
		try {
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Create table structure for stream cells
	public void tableForStreamCell(){
		String tableName="rrb.streamcell"; // create tables in MySQL
		String table="CREATE TABLE " + tableName + "( "
				+ "ID  INT(11) NOT NULL ," 
				+ "ROW INT(11) NOT NULL ," 
				+ "COL INT(11) NOT NULL ," 
				+ "PRIMARY KEY (ID))"
				+ "ENGINE = MyISAM;";
		try {
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	// Create table structure for water use of crops
	public void tableForCropInfo(){
		String tableName="rrb.cropinfo"; // create tables in MySQL
		String table="CREATE TABLE " + tableName + "( "
				+ "ID  INT(11) NOT NULL ," 
				+ "YEAR INT(11) NOT NULL ," 
				+ "AGENT INT(11) NOT NULL ," 
				+ "OPT VARCHAR(255) NOT NULL,"
				+ "WATER_CORN DOUBLE NOT NULL ,"
				+ "WATER_SORGHUM DOUBLE NOT NULL ,"
				+ "WATER_WHEAT DOUBLE NOT NULL ,"
				+ "WATER_SOYBEAN DOUBLE NOT NULL ,"
				+ "DRY_CORN DOUBLE NOT NULL ,"		
				+ "DRY_SORGHUM DOUBLE NOT NULL ,"
				+ "DRY_WHEAT DOUBLE NOT NULL ,"
				+ "DRY_SOYBEAN DOUBLE NOT NULL ,"	
				+ "IRRI_CORN DOUBLE NOT NULL ,"				
				+ "IRRI_SORGHUM DOUBLE NOT NULL ,"
				+ "IRRI_WHEAT DOUBLE NOT NULL ,"
				+ "IRRI_SOYBEAN DOUBLE NOT NULL ,"					
				+ "PRIMARY KEY (ID))"
				+ "ENGINE = MyISAM;";
		try {
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Create table structure for water use of each agent
	public void tableForWaterUse(){
		String tableName="rrb.actwateruse"; // create tables in MySQL
		String table="CREATE TABLE " + tableName + "( "
				+ "ID  INT(11) NOT NULL ," 
				+ "YEAR INT(11) NOT NULL ," 
				+ "AGENT INT(11) NOT NULL ," 
				+ "WATER_DEPTH DOUBLE NOT NULL ,"			
				+ "PRIMARY KEY (ID))"
				+ "ENGINE = MyISAM;";
		try {
			createStmt.executeUpdate(table);
			System.out.println("new table is created!");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	public static void main(String args[]){
		CreatRepRiverBasinDB createDB= new CreatRepRiverBasinDB();
		createDB.buildConnection();
		// Only the water-use table is built; call the other methods here to create theirs.
		createDB.tableForWaterUse();
	
		try {
			// Closes the shared connection; createStmt is not closed on its own.
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
}

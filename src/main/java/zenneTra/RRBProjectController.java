/*
 * Runs the simulation one year at a time and loads stored results for display. Each initiate
 * method follows the same order: prepare the year's input, run the county agent (plus the feedback
 * preprocessor and run_rrpp when setv is true), copy the year's files, call runmodflow and save
 * the outputs under a "year_key" string. The query methods read stream levels, aquifer water
 * levels and per-agent water use and profit from the database into fixed-size arrays. Those arrays
 * take their lengths from the year span read by RRBProjectViewer. getCellWaterTable and
 * readAgentWaterTable fill the same two arrays, so the later call's values stand.
 */
package zenneTra;

import Statistics.CountyAgentCloud;
import Statistics.FeedbackLoop4Cloud;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class RRBProjectController {
	/**
	 * Number of slots per year; used only to size TS.
	 */
	public static final int SP = 24; 
	/**
	 * Read once, when this class is first initialized; RRBProjectViewer.main reads ys and ye from
	 * utility/inputinfo before that. For ys 2000 and ye 2009, TP is 9.
	 */
	public static final int TP = RRBProjectViewer.ye - RRBProjectViewer.ys; 
	/**
	 * Length of each series array: SP slots for each of the TP+1 years, so 2000 to 2009 gives
	 * 10*24 = 240.
	 */
	public static final int TS = (TP+1)*SP; 
	/**
	 * Shared by every run of this controller; each initiate call asks it for the year's water use
	 * with the run's key.
	 */
	public CountyAgentCloud countyAgentCropProf = null;
	/**
	 * Filled by getStrLevel, with index 0 as the first year and time step in the table; the 1
	 * arrays take the WATER_LEVEL column and the 2 arrays the _OPT column.
	 */
	private double[] monStrlev1 = new double[TS];
	private double[] monStrlev2 = new double[TS];
	/**
	 * Filled by either readAgentWaterTable or getCellWaterTable, whichever ran last.
	 */
	private double[] monWatTab1 = new double[TS];
	private double[] monWatTab2 = new double[TS];
	/**
	 * One entry per year, filled by getWatUseProfit.
	 */
	private double[] anaWatuse1 = new double[TP+1];
	private double[] anaWatuse2 = new double[TP+1];
	private double[] anaProfit1 = new double[TP+1];
	private double[] anaProfit2 = new double[TP+1];
	
	/**
	 * Building the controller also loads the input files through ModFlowInput.inputfiles. Its
	 * first use runs the static initializer, so RRBProjectViewer's years must already be set.
	 */
	public RRBProjectController() {
		super();
		countyAgentCropProf = new CountyAgentCloud();
		ModFlowInput.inputfiles();
	}//constructor
	
	/**
	 * Same sequence as initiateController4Cloud with key fixed at 1, so year 2005 saves its
	 * outputs under 2005_1. An exception in any step skips the remaining steps of that year and
	 * passes to the caller.
	 */
	public void initiateController (int year_num, boolean opt, boolean setv)
			throws Exception {
		
		int key=1;
		String seqKey = year_num+"_"+key;
		ModFlowInput modflowInput = new ModFlowInput();
		ExecuteModFlow exeModflow = new ExecuteModFlow();
		
		modflowInput.prepareMODFLOWInput4Cloud(year_num, opt, key);		
		executeCountyAgent(year_num, key, opt, setv);
		if (setv) exeModflow.run_rrpp(year_num, seqKey);
		modflowInput.copyCurrentYearFilesToExecutableFolder4Cloud(year_num, opt,setv, key);
		exeModflow.runmodflow();
		modflowInput.saveModFlowOutputs4Cloud(year_num, opt, seqKey);
	}//initiate a run with the fixed key 1
	
	/**
	 * Runs one year for a caller-chosen key. The plain key goes to input preparation, the county
	 * agent and the copy step, while run_rrpp and the output save take the combined year_key
	 * string; run_rrpp follows the county agent step and runs only when setv is true.
	 */
	public void initiateController4Cloud (int year_num, boolean opt, boolean setv, int key)
			throws Exception {
		
		String seqKey = year_num+"_"+key;
		ModFlowInput modflowInput = new ModFlowInput();
		ExecuteModFlow exeModflow = new ExecuteModFlow();
		
		modflowInput.prepareMODFLOWInput4Cloud(year_num, opt, key);		
		executeCountyAgent(year_num, key, opt, setv);
		if (setv) exeModflow.run_rrpp(year_num, seqKey);
		modflowInput.copyCurrentYearFilesToExecutableFolder4Cloud(year_num, opt,setv, key);
		exeModflow.runmodflow();
		modflowInput.saveModFlowOutputs4Cloud(year_num, opt, seqKey);
	}//initiate a run for the given key
	
	/**
	 * Differs from initiateController4Cloud only in calling executeCountyAgentWeb.
	 */
	public void initiateController4CloudWeb (int year_num, boolean opt, boolean setv, int key)
			throws Exception {
		
		String seqKey = year_num+"_"+key;
		ModFlowInput modflowInput = new ModFlowInput();
		ExecuteModFlow exeModflow = new ExecuteModFlow();
		
		modflowInput.prepareMODFLOWInput4Cloud(year_num, opt, key);		
		executeCountyAgentWeb(year_num, key, opt, setv);
		if (setv) exeModflow.run_rrpp(year_num, seqKey);
		modflowInput.copyCurrentYearFilesToExecutableFolder4Cloud(year_num, opt,setv, key);
		exeModflow.runmodflow();
		modflowInput.saveModFlowOutputs4Cloud(year_num, opt, seqKey);
	}//initiate a run for the given key using the web county agent
	
	 /**
	  * Gets the year's water use from the county agent, then builds the preprocessor file for the
	  * same year and key only when setv is true.
	  */
	 public void executeCountyAgent(int year_num, int key, boolean opt, boolean setv)
	 		throws Exception {
		 countyAgentCropProf.getOptWatUse(year_num, key);
		 if (setv) {
		 FeedbackLoop4Cloud.getPreProcessorFile(year_num, key);
		 }//end if
	 }//execute county agent
	 
	 /**
	  * Same as executeCountyAgent but calls getOptWatUseWeb.
	  */
	 public void executeCountyAgentWeb(int year_num, int key, boolean opt, boolean setv)
		 		throws Exception {
			 countyAgentCropProf.getOptWatUseWeb(year_num, key);
			 if (setv) {
			 FeedbackLoop4Cloud.getPreProcessorFile(year_num, key);
			 }//end if
		 }//execute county agent
	 
	//fetch stream level data from database
	public void getStrLevel(int sRow, int sCol){
		ArrayList<Double> strLev1 = new ArrayList<Double>();
		ArrayList<Double> strLev2 = new ArrayList<Double>();
		
		Statement selectStmt = null;
		
		// The connection closes when the try block ends. A SQLException is only printed, which
		// leaves the lists empty, so the arrays keep their earlier values.
		try (Connection conn = DbConnection.getConnection()) {
			selectStmt = conn.createStatement();
			String selectQuery = "select WATER_LEVEL, WATER_LEVEL_OPT" + 
			                     " from streamlevel where ROW = "+sRow+ " and COL = "+sCol+
			                     " order by year, timestep;";
			ResultSet rs = selectStmt.executeQuery(selectQuery);
			while (rs.next()) {
				strLev1.add(rs.getDouble("WATER_LEVEL"));
				strLev2.add(rs.getDouble("WATER_LEVEL_OPT"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Copies in query order from index 0. Entries past the returned count keep values from
		// earlier calls, and the cell must give at most TS rows to fit the arrays.
		for (int j=0; j<strLev1.size(); j++) {
			monStrlev1[j] = strLev1.get(j);
			monStrlev2[j] = strLev2.get(j);
		}
	}//get Stream Level
	
	public void readAgentWaterTable(int agent) {

		ArrayList<Double> wgt = new ArrayList<Double>();
		Connection conn = null;
		Statement selectStmt = null;
		String selectQuery1 = "";
		String selectQuery2 = "";
		try {
			conn = DbConnection.getConnection();
			selectStmt = conn.createStatement();
			long startTime = System.currentTimeMillis();
			// Weights come back in row, col order, one per cell of the agent.
			selectQuery1 = "select WEIGHT from weight where agent = "+agent+" order by row, col;";
			ResultSet rs1 = selectStmt.executeQuery(selectQuery1);
			while(rs1.next()) {
				wgt.add(rs1.getDouble("WEIGHT"));
			}
			int k=0;
			selectQuery2 = "select waterlevel.water_level as watTab1, "+
			               "waterlevel.water_level_opt as watTab2 from weight, waterlevel"+ 
					       " where weight.agent = "+agent+" and weight.col = waterlevel.col"+
					       " and weight.row = waterlevel.row"+ 
					       " order by waterlevel.year, waterlevel.timestep, waterlevel.row, waterlevel.col;";
			// Each time step returns one row per weighted cell. Weights are paired with rows by
			// position j, so both queries list the cells by row and column.
			ResultSet rs2 = selectStmt.executeQuery(selectQuery2);
			int j=0;
			int size = wgt.size();
			double waterTable1 = 0.0;
			double waterTable2 = 0.0;
			// weighted sum over the agent's cells, one value per time step
			while(rs2.next()) {
				// A full group of size rows makes one time step, so the sum is stored at index k
				// and reset before this row starts the next group. With weights 0.5 and 0.5 and
				// levels 10 and 12, step 0 stores 11.
				if(j==size) {
					monWatTab1[k] = waterTable1;
					monWatTab2[k] = waterTable2;
					j=0;
					waterTable1 = 0.0;
					waterTable2 = 0.0;
					k++;
				}
				waterTable1 += rs2.getDouble("watTab1")*wgt.get(j); 
				waterTable2 += rs2.getDouble("watTab2")*wgt.get(j);

				j++;
			}
			// The loop stores a group only when the next one begins, so the last time step is
			// stored here. An agent with no weight rows gets no joined rows, so only index 0 is
			// written, as 0.0.
			monWatTab1[k] = waterTable1;
			monWatTab2[k] = waterTable2;
			k++;
			conn.close();
			// Elapsed time in whole seconds; integer division turns 1999 ms into 1.
			long endTime = (System.currentTimeMillis() - startTime)/1000;
			System.out.println("execution time for is "+endTime+"sec");
		}catch(SQLException e) {
			e.printStackTrace();
		} 
	}//read aquifer water table
	
	//fetch aquifer water level data from database
	public void getCellWaterTable(int row, int col){
		ArrayList<Double> watTab1 = new ArrayList<Double>();
		ArrayList<Double> watTab2 = new ArrayList<Double>();
		
		Statement selectStmt = null;
		
		// Reads one cell's own levels rather than an agent's weighted sum, into the same water
		// table arrays.
		try (Connection conn = DbConnection.getConnection()) {
			selectStmt = conn.createStatement();
			String selectQuery = "select WATER_LEVEL, WATER_LEVEL_OPT" + 
			                     " from waterlevel where ROW = "+row+ " and COL = "+col+
			                     " order by year, timestep;";
			ResultSet rs = selectStmt.executeQuery(selectQuery);
			while (rs.next()) {
				watTab1.add(rs.getDouble("WATER_LEVEL"));
				watTab2.add(rs.getDouble("WATER_LEVEL_OPT"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Same copy rule as getStrLevel: at most TS rows, filled from index 0.
		for (int j=0; j<watTab1.size(); j++) {
			monWatTab1[j] = watTab1.get(j);
			monWatTab2[j] = watTab2.get(j);
		}
		
	}
	
	/**
	 * Reads one row per year for the agent. The arrays hold TP+1 entries, so the table must give
	 * at most one row per year of the run.
	 */
	public void getWatUseProfit(int agent) {
		int count = 0;
		ArrayList<Double> watUse1 = new ArrayList<Double>();
		ArrayList<Double> watUse2 = new ArrayList<Double>();
		ArrayList<Double> cropProfit1 = new ArrayList<Double>();
		ArrayList<Double> cropProfit2 = new ArrayList<Double>();
		Statement selectStmt = null;
		try (Connection conn = DbConnection.getConnection()) {
			selectStmt = conn.createStatement();
			String selectQuery = "select WATERUSE, PROFIT, WATERUSE_OPT, PROFIT_OPT from wateruseandprofit"+
					" where AGENT = "+agent+" order by year;";
			ResultSet rs = selectStmt.executeQuery(selectQuery);
			while (rs.next()) {
				watUse1.add(rs.getDouble("WATERUSE"));
				cropProfit1.add(rs.getDouble("PROFIT"));
				watUse2.add(rs.getDouble("WATERUSE_OPT"));
				cropProfit2.add(rs.getDouble("PROFIT_OPT"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Index 0 is the earliest year returned; the 1 arrays get the base columns and the 2
		// arrays the _OPT columns.
		for (int i=0; i<watUse1.size(); i++) {
			anaWatuse1[i] = watUse1.get(i);
			anaWatuse2[i] = watUse2.get(i);
			anaProfit1[i] = cropProfit1.get(i);
			anaProfit2[i] = cropProfit2.get(i);
		}
	}
	
	
}//end main class

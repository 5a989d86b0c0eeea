/*
 * Copies one year-and-scenario run's results out of in-memory tables and MODFLOW head output into
 * text files under utility/<year>/<year>_<key>/, or into a database table. The behaviour-parameter
 * and crop-profit writers walk ReadInfo.agentIndex and look up ReadInfo maps. The water-table
 * readers split waterhead.txt into fixed line ranges, one per time step, and sample the
 * observation cells held in RRBProjectViewer.obsrow/obscol. They then trim the processed ranges
 * out of waterhead.txt. The observation arrays and the ReadInfo maps must be filled before these
 * methods run.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import zenneTra.DbConnection;
import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;
import zenneTra.WatTabStr;

public class ModFlowOutput4SA{
	
	/**
	 * Number of time steps in a head file; each chunk of lines becomes one time step numbered from
	 * 1.
	 */
	int chunks = 24;
	int totLine = 258216;// total number of lines, related to the number of time steps and observation wells
	
	
	/**
	 * Writes one line per agent to bhpara.txt: year, key, agent index and the first five behaviour
	 * parameters, each with five decimals.
	 */
	public void readBehavePara(int year, int key){
		
		int bhkey = 0;		
		String seqKey = year + "_" + key;
		ArrayList<Double> bhpara;
		
		String fileName1 = "utility/" + year + "/" + seqKey + "/bhpara.txt";
		File saFile = new File(fileName1);
		try {saFile.createNewFile();
		FileWriter fstream = new FileWriter(saFile);
		BufferedWriter bf = new BufferedWriter(fstream);
		
		for (int cnt=0; cnt<ReadInfo.agentIndex.length; cnt++){
			// The composite key combines year, agent index and scenario key, and must equal the
			// key under which ReadInfo.behavePara was filled. If no entry exists, get returns null
			// and the next line throws a NullPointerException, which the IOException handler does
			// not catch.
			bhkey = year*10000000 + ReadInfo.agentIndex[cnt]*100000 + key;
			bhpara = ReadInfo.behavePara.get(bhkey);
			bf.write(String.format("%5d %5d %5d %10.5f %10.5f %10.5f %10.5f %10.5f", year, key, ReadInfo.agentIndex[cnt], bhpara.get(0), bhpara.get(1), bhpara.get(2), bhpara.get(3), bhpara.get(4)));
			bf.newLine();
		}
		
		bf.flush();
		bf.close();		
		} 
		catch (IOException e){
			System.out.println("Unable to create the file. Please create it manually.");
			e.printStackTrace();
		}		
		
	}
	
	
	/**
	 * Same layout as readBehavePara, but takes the five crop profits from ReadInfo.agCropPf,
	 * written with two decimals.
	 */
	public void readCropProfit(int year, int key){
		
		int cpkey = 0;		
		String seqKey = year + "_" + key;
		ArrayList<Double> cpprofit;
		
		String fileName1 = "utility/" + year + "/" + seqKey + "/cpprofit.txt";
		File saFile = new File(fileName1);
		try {saFile.createNewFile();
		FileWriter fstream = new FileWriter(saFile);
		BufferedWriter bf = new BufferedWriter(fstream);
		
		for (int cnt=0; cnt<ReadInfo.agentIndex.length; cnt++){
			// Uses the same composite key formula as readBehavePara, so both files list the agents
			// in agentIndex order.
			cpkey = year*10000000 + ReadInfo.agentIndex[cnt]*100000 + key;
			cpprofit = ReadInfo.agCropPf.get(cpkey);
			bf.write(String.format("%5d %5d %5d %10.2f %10.2f %10.2f %10.2f %10.2f", year, key, ReadInfo.agentIndex[cnt], cpprofit.get(0), cpprofit.get(1), cpprofit.get(2), cpprofit.get(3), cpprofit.get(4)));
			bf.newLine();
		}
		
		bf.flush();
		bf.close();		
		} 
		catch (IOException e){
			System.out.println("Unable to create the file. Please create it manually.");
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * Throws SQLException only by signature; no database is touched here.
	 */
	public void readWaterTable(int year, int key) throws SQLException{
		
		// Define tasks to read the water table from the water table file.
		
	    String seqKey = year + "_" + key; // sequential number
		WatTabStr watTabStr = new WatTabStr();
	    long offsets[] = new long[chunks];
	    
	    int size = RRBProjectViewer.obsrow.length;
	    double[] watLevel;
	    
	    // Chunk starts grow by totLine/chunks = 258216/24 = 10759 lines, so offsets[1] = 10759 and
	    // offsets[23] = 247457.
	    for (int l = 1; l < chunks; l++){
	    	offsets[l] = offsets[l-1] + totLine/chunks;
	    }
	    
	    String fileName1 = "utility/" + year + "/" + seqKey + "/waterhead.txt";
	    String fileName2 = "utility/" + year + "/" + seqKey + "/whsa.txt";
	    		
	    File saFile = new File(fileName2);
		// If the year or sequence folder is missing, file creation fails and only the message and
		// stack trace are printed.
		try {saFile.createNewFile();
		
		FileWriter fstream = new FileWriter(saFile);
		BufferedWriter bf = new BufferedWriter(fstream);
	    
	    for (int n = 0; n < chunks; n++){
	    	long startLine = offsets[n];
	    	// The last chunk ends at totLine rather than at a computed offset, so it runs from
	    	// 247457 to 258216.
	    	long endLine = (n < (chunks-1))? offsets[n+1]: totLine;
	    	int timeStep = n + 1;
	    	// Returns one head value per observation cell for this line range; watLevel[k] matches
	    	// obsrow[k] and obscol[k].
	    	watLevel = watTabStr.readCellWaterTable(
	    			fileName1, startLine, endLine, RRBProjectViewer.obsrow,RRBProjectViewer.obscol,
	    			 size);
	    	
	    	for (int k = 0; k < size; k++){
	    		bf.write(String.format("%5d %5d %5d %13.7f", timeStep, RRBProjectViewer.obsrow[k], RRBProjectViewer.obscol[k], watLevel[k]));
	    		bf.newLine();
		    	}
	    }
	    
	    bf.flush();
	    bf.close();
	    
	    long startDel = offsets[1];
	    long endDel = offsets[chunks-1];
	    
	    removeLineFromFile(fileName1, startDel, endDel); //remove the already processed chunk lines from the input file after the result is written
	} 
	catch (IOException e)
	{
		System.out.println("Unable to create the file. Please create it manually.");
	    e.printStackTrace();
	}
	    
	}
	
	/**
	 * Same chunked read as readWaterTable, but stores the results in the waterlevel table instead
	 * of whsa.txt.
	 */
	public void readWaterTableWeb(int year, int key) throws SQLException{
		
		// Define tasks to read the water table from the water table file.
		
	    String seqKey = year + "_" + key; // sequential number
		WatTabStr watTabStr = new WatTabStr();
	    long offsets[] = new long[chunks];
	    
	    int size = RRBProjectViewer.obsrow.length;
	    double[] watLevel;
	    
	    for (int l = 1; l < chunks; l++){
	    	offsets[l] = offsets[l-1] + totLine/chunks;
	    }
	    
	    String fileName1 = "utility/" + year + "/" + seqKey + "/waterhead.txt";
	    Connection conn = DbConnection.getConnection();
		Statement insertStmt = conn.createStatement();
		// Clears earlier rows for this scenario and year first, so a rerun replaces its data
		// instead of adding duplicates.
		String deleteQuery = "delete from waterlevel where scenario = " + key + " and year = " + year + ";";
		insertStmt.execute( deleteQuery );
	    
	    for (int n = 0; n < chunks; n++){
	    	long startLine = offsets[n];
	    	long endLine = (n < (chunks-1))? offsets[n+1]: totLine;
	    	int timeStep = n + 1;
	    	watLevel = watTabStr.readCellWaterTable(
	    			fileName1, startLine, endLine, RRBProjectViewer.obsrow,RRBProjectViewer.obscol,
	    			 size);
	    	// Issues one INSERT per observation cell per time step through the shared Statement,
	    	// giving 24 × obsrow.length rows in total.
	    	for (int k = 0; k < size; k++){
		    	String insertQuery = "insert into waterlevel(Scenario, Year, TIMESTEP, ROW, COL, WATER_LEVEL) values(" +
									   key + "," + year +"," + timeStep + "," + RRBProjectViewer.obsrow[k] + "," + RRBProjectViewer.obscol[k] + "," + watLevel[k] + ");";
	    		insertStmt.execute( insertQuery );
		    	}
	    }
	    
	    conn.close();
	    
	    long startDel = offsets[1];
	    long endDel = offsets[chunks-1];
	    
	    removeLineFromFile(fileName1, startDel, endDel); //remove the already processed chunk lines from the input file after result is copied to database	
	    
	}
	
	 /**
	  * Marks the web_jobs row whose id equals key as Completed, using its own connection.
	  */
	 public static void updateWebJobStatus(int key) throws SQLException{
		Connection conn = DbConnection.getConnection();
		Statement updateStmt = conn.createStatement();

		String deleteQuery = "update web_jobs set status = 'Completed'" + 
								"where id = " + key + ";";
		updateStmt.execute( deleteQuery );
		conn.close();
	 }
	
	/**
	 * Rewrites a file without the lines numbered from startDel up to endDel - 1, counting from 1.
	 * It writes a .tmp file beside the original, deletes the original, then renames the .tmp file
	 * into its place.
	 */
	public void removeLineFromFile(String file, long startDel, long endDel) {
	    BufferedReader br = null;
	    PrintWriter pw = null;
	    int lineNumber = 0;
	    try {
			// current File:
			File inFile = new File(file);
			// A missing path or a directory prints a message and leaves everything unchanged.
			if (!inFile.isFile()) {
				System.out.println("Parameter is not an existing file");
				return;
		    }
			// Construct the new file that will later be renamed to the original filename:
			File tempFile = new File(inFile.getAbsolutePath() + ".tmp");
			br = new BufferedReader(new FileReader(file));
			pw = new PrintWriter(new FileWriter(tempFile));
			String line = null;
			// Read from the original file and write to the new
		    // unless the line number falls in the range to be removed.
			while ((line = br.readLine()) != null) {
				lineNumber++;
				if ( (lineNumber < startDel) || (lineNumber >= endDel) ) {
					pw.println(line);
					pw.flush();
				}
			}
			pw.close();
			br.close();
	
			// Delete the original file
			if (!inFile.delete()) {
				System.out.println("Could not delete file");
				return;
		    }
	
			// Rename the new file to the filename the original file had.
		    if (!tempFile.renameTo(inFile)){
		    	System.out.println("Could not rename file");
		    }
		} 
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	
}

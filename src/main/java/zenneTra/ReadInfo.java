/*
 * Loads the text inputs of a gridded groundwater and crop simulation into static arrays and maps
 * that the rest of the program shares, reads and writes per-agent parameter rows in the bayespara
 * table, and writes grid and agent values back to text files. Each reader splits its file into
 * whitespace-separated tokens, then either fills a row-by-col array in row-major order or groups
 * the tokens into fixed-width records keyed by agent or by cell. All state is static, so results
 * persist between calls, and init (or the constructor) empties only the per-run maps it names. The
 * static flag is used by every reader: it is set when a file has a first line and cleared after a
 * normal read, and readFromFile needs it to be false on entry so that collecting starts only at
 * its header line. Database methods get connections from DbConnection and take the scenario either
 * from RRBProjectViewer.scenario or from an explicit count argument.
 */
package zenneTra;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * Has no instance state; every field is static, so all callers share one set of grids and maps.
 */
public class ReadInfo {

	/**
	 * Readers set this to true once a file yields a first line and reset it to false after
	 * reading. readFromFile uses it as its "header seen" switch. On an I/O failure the reset is
	 * skipped, so a later readFromFile would collect from its first line.
	 */
	private static boolean flag = false;
	public final static int co = 8;
	public final static int ks = 20;
	public final static int ne = 31;
	/**
	 * Grid dimensions: row-by-col readers expect row * col = 165 * 326 = 53790 values and put
	 * token k at [k / col][k % col].
	 */
	public final static int row = 165;
	public final static int col = 326;
	public final static int agents = 46;
	public final static int counties = 46;
	public static int [][] cellIndex = new int [row][col];
	public static int [] countyIndex = new int[counties];	
	public static double[] agentDTG = new double[agents];
	
	public static double [][] sfl = new double [row][col];  // surface level of water table
	public static double [][] cca = new double [row][col]; // irrigated crop area of each cell
	public static double [][] ppt = new double [row][col]; // precipitation				
	public static double [][] agw = new double [row][col]; // groundwater irrigated area
	public static double [][] pmp = new double [row][col]; // pumping rate
	public static double [][] rcg = new double [row][col]; // groundwater recharge
	
	/**
	 * Filled by readPcp and readpotET, keyed by agent ID, and emptied by init.
	 */
	public static HashMap<Integer, Double> agentPcpMap = new HashMap<Integer, Double>();
	public static HashMap<Integer, Double> agentPetMap = new HashMap<Integer, Double>();

	
	
	public static ConcurrentHashMap<Integer, ArrayList<Double>> behavePara = new ConcurrentHashMap<Integer, ArrayList<Double>>();
	public static ConcurrentHashMap<Integer, ArrayList<Double>> priorCropInfo = new ConcurrentHashMap<Integer, ArrayList<Double>>();
	public static ConcurrentHashMap<Integer, ArrayList<Double>> priorPrecpInfo = new ConcurrentHashMap<Integer, ArrayList<Double>>();
	public static ConcurrentHashMap<Integer, ArrayList<Double>> agCropPf = new ConcurrentHashMap<Integer, ArrayList<Double>>();
	/**
	 * Filled by readAgBetaGamma, which sends each (agent, value) pair to one of these two maps
	 * according to its bg argument.
	 */
	public static ConcurrentHashMap<Integer, Double> agentBetaMap = new ConcurrentHashMap<Integer, Double>();
	public static ConcurrentHashMap<Integer, Double> agentGammaMap = new ConcurrentHashMap<Integer, Double>();
	
	/**
	 * Keyed by year * 100 + agent ID, as built in readWaterDepth.
	 */
	public static ConcurrentHashMap<Integer, Double> waterDepthMap = new ConcurrentHashMap<Integer, Double>();
	/**
	 * Has no initializer here. getPumpingRate writes into it and into monActPumpWellMap, so both
	 * must be assigned before that call.
	 */
	public static MultiValueMap pumpRateMap;
	/**
	 * Each MultiValueMap key collects its values in insertion order. Readers that put several
	 * values per key therefore build an ordered list, and reading the same key a second time
	 * appends to the list instead of replacing it.
	 */
	public static MultiValueMap cropAreaMap = new MultiValueMap();
	public static MultiValueMap cellETMap = new MultiValueMap();
	public static MultiKeyMap monActPumpWellMap;
	
	/**
	 * Both maps are keyed by a double that encodes the month and the cell; see readPMP.
	 */
	public static HashMap<Double, Double> parallelNewGWRcgMap = new HashMap<Double, Double>();
	public static HashMap<Double, Double> parallelNewPumpMap = new HashMap<Double, Double>();
	public static HashMap<Integer, Double> centroidElvMap = new HashMap<Integer, Double>();
	public static HashMap<Integer, Double> agWatPermitMap = new HashMap<Integer, Double> ();
	public static MultiValueMap etRatioMap = new MultiValueMap();// the ratio of ET due to irrigation
	public static MultiValueMap cellPositionMap = new MultiValueMap();
	/**
	 * headWeightMap, ctyAgentMap and ctyCellsMap are keyed by a cell's (row, col) pair.
	 */
	public static MultiKeyMap headWeightMap = new MultiKeyMap();
	public static MultiKeyMap ctyAgentMap = new MultiKeyMap();
	public static MultiKeyMap ctyCellsMap = new MultiKeyMap();
	public static MultiValueMap cropYieldMap = new MultiValueMap();
	
	/**
	 * Agent IDs in the order used by readPcp and writeMaptoFile. It has 46 entries and skips 34
	 * and 41, so position and ID differ after agent 33.
	 */
	public static final int [] agentIndex = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 35, 36, 37, 38, 39, 40, 42, 43, 44, 45, 46, 47,48};

	
	/**
	 * Package-private. It empties the same per-run maps as init and leaves the other static maps
	 * and the grid arrays untouched.
	 */
	ReadInfo()
	{
		flag = false;
		agentPcpMap = new HashMap<Integer, Double>();
		agentPetMap = new HashMap<Integer, Double>();
		agentBetaMap = new ConcurrentHashMap<Integer, Double>();
		agentGammaMap = new ConcurrentHashMap<Integer, Double>();
		parallelNewGWRcgMap = new HashMap<Double, Double>();
		parallelNewPumpMap = new HashMap<Double, Double>();
		cropAreaMap = new MultiValueMap();
		cellETMap = new MultiValueMap();
	}
	
	/**
	 * Replaces the per-run maps with empty ones so the next run's readers start fresh.
	 * waterDepthMap, the cell and county maps, cropYieldMap, etRatioMap and the grid arrays keep
	 * their contents, so later reads overwrite or append to them.
	 */
	public static void init()
	{
		flag = false;
		agentPcpMap= new HashMap<Integer, Double>();
		agentPetMap= new HashMap<Integer, Double>();
		agentBetaMap = new ConcurrentHashMap<Integer, Double>();
		agentGammaMap = new ConcurrentHashMap<Integer, Double>();
		parallelNewGWRcgMap = new HashMap<Double, Double>();
		parallelNewPumpMap = new HashMap<Double, Double>();
		cropAreaMap = new MultiValueMap();
		cellETMap = new MultiValueMap();

	}
	

	
	//read the water depth of each year and agent
	public static void readWaterDepth(String fileName) throws IOException {
		// Each line needs tab-separated year, agent and depth fields. Parse and I/O errors are not
		// caught here and reach the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
		String dataLine = br.readLine();
		while (dataLine != null) {
			String[] res = dataLine.split("\t");
			int yearID = Integer.parseInt(res[0]);
			int agtID = Integer.parseInt(res[1]);
			double watDp = Double.parseDouble(res[2]);
			// Packs year and agent into one int: year 7 with agent 12 gives 712. Agent IDs up to
			// 99 keep keys distinct within a year. A repeated pair overwrites the earlier depth.
			waterDepthMap.put(yearID * 100 + agtID, watDp);
			dataLine = br.readLine();
		}
		br.close();
	}

	//read cell weight of agent
	public static void readWeight(String fileName) {
		int count = 0; //line counter
		int [] headIndex = new int [2];
		String startLine = "     Row       Col     Agent      Weight";
		ArrayList<String> cellsPosition = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// Skips the first line as a header. All remaining lines go into one flat token list,
			// so a record may wrap across lines as long as the token count lines up.
			if (dataLine != null){ 
				flag = true;
				dataLine = br.readLine();
			}
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cellsPosition.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			String [] cellsPos = new String [cellsPosition.size()];
			cellsPos = cellsPosition.toArray(cellsPos);
			int numCols = 4;			
			// Tokens are regrouped into records of four: row, col, agent, weight. A trailing
			// partial record is dropped by the integer division.
			int numRows = cellsPos.length/numCols; //number of data rows
			double[][] cellsProArray = new double [numRows][numCols];
			
			for(int i = 0; i < numRows; i++)
			{
				for(int j = 0; j < numCols; j++)
				{
					cellsProArray[i][j] = Double.parseDouble(cellsPos[i * numCols + j]);   	
				}
				//put cell position intro MultiValueMap
				int key = (int)cellsProArray[i][2];
				// Example: the record 10 20 5 0.25 appends 10 and then 20 to agent 5's list in
				// cellPositionMap, so that list alternates row and col. It also sets
				// headWeightMap(10, 20) to 0.25, replacing any earlier weight for that cell.
				headIndex[0] = (int)cellsProArray[i][0];
				headIndex[1] = (int)cellsProArray[i][1];
				double weight = cellsProArray[i][3];
				cellPositionMap.put(key, headIndex[0]);
				cellPositionMap.put(key, headIndex[1]);
				headWeightMap.put(headIndex[0], headIndex[1], weight);

			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!" + ex.getMessage());
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
		
	//read agent precipitation from the first line of the input file, one value per agent in agentIndex order
	public static void readPcp(String fileName) {
		// i advances through agentIndex in step with the tokens. The first token goes to agent 1,
		// and the 34th token (index 33) goes to agent 35. More than 46 tokens would run past
		// agentIndex and throw.
		int i = 0;
		ArrayList<String> agentPcp = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			if (dataLine != null){ 
				StringTokenizer SDataLine = new StringTokenizer(dataLine);
				while (SDataLine.hasMoreElements()) {
					agentPcp.add(SDataLine.nextToken());
				}			
			}
			br.close();
			
			
			//store results in map
			Iterator iterator = agentPcp.iterator();
			while(iterator.hasNext()){
				double pcp = Double.parseDouble(iterator.next().toString());
				agentPcpMap.put(agentIndex[i], pcp);
				i++;
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist: " + fileName + " : " + ex.getMessage());
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}

	
	//read potential ET per agent
	public static void readpotET(String fileName) {
		
		int count = 0; //line counter
		ArrayList<String> potET = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// The first line is data, not a header, unlike readWeight and readElv.
			if (dataLine != null){ 
				flag = true;		
			}
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						potET.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			// Tokens are taken in (agent, value) pairs. An odd token count makes the second next()
			// throw NoSuchElementException, which is not caught here.
			Iterator iterator = potET.iterator();
			while(iterator.hasNext()){
				int key = Integer.parseInt(iterator.next().toString());
				double pet = Double.parseDouble(iterator.next().toString());
				agentPetMap.put(key, pet);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist: " + fileName + " : " + ex.getMessage());
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
		
	//read centroid elevation of each agent
	public static void readElv(String fileName) {
		int count = 0; //line counter
		String startLine = "    agent   elv. of Centroid[ft] ";
		ArrayList<String> centroidElv = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// Skips the first line as a header.
			if (dataLine != null){
				flag = true;
				dataLine = br.readLine();
			}
				
			while (dataLine != null) { 
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						centroidElv.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			// Pairs of agent ID and elevation. A repeated agent keeps its last value.
			Iterator iterator = centroidElv.iterator();
			while(iterator.hasNext()){
				int key = Integer.parseInt(iterator.next().toString());
				double elev = Double.parseDouble(iterator.next().toString());
				centroidElvMap.put(key, elev);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}

	
	//read crop yield per agent
	public static void readCropYield(String fileName) {
		
		int count = 0;
		String startLine = "     agent     corn       sorghum      wheat      soybean";
		ArrayList<String> cropYield = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// Skips the first line as a header.
			if (dataLine != null){
				flag = true;
				dataLine = br.readLine();
			}
				
			while (dataLine != null) {
				
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cropYield.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			String [] cropY = new String [cropYield.size()];
			cropY = cropYield.toArray(cropY);
			// Each record has five columns: the agent ID, then four values appended in column
			// order. cropYieldMap.get(agent) therefore lists the values in the file's column
			// order, and reading the file twice appends four more per agent.
			int numCols = 5;
			int numRows = cropY.length/numCols;
			double[][] cellsProArray = new double [numRows][numCols];
			for(int i = 0; i < numRows; i++)
			{
				for(int j = 0; j < numCols; j++)
				{
					cellsProArray[i][j] = Double.parseDouble(cropY[i * numCols + j]);
				}
				int key = (int)cellsProArray[i][0];
				cropYieldMap.put(key, cellsProArray[i][1]);
				cropYieldMap.put(key, cellsProArray[i][2]);
				cropYieldMap.put(key, cellsProArray[i][3]);
				cropYieldMap.put(key, cellsProArray[i][4]);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	
	//read ratio of ET due to irrigation
	public static void readETRatio(String fileName) {
		
		int count = 0;
		ArrayList<String> etRatioValue = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// No header line is skipped here.
			if (dataLine != null){
				flag = true;
			}
				
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						etRatioValue.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			String [] cropETRatio = new String [etRatioValue.size()];
			cropETRatio =etRatioValue.toArray(cropETRatio);
			// Each record has nine columns: a key, then eight ratios stored as an ordered list
			// under that key. A partial final record is dropped.
			int numCols = 9;
			int numRows = cropETRatio.length/numCols;
			double[][] cellsProArray = new double [numRows][numCols];
			for(int i = 0; i < numRows; i++)
			{
				for(int j = 0; j < numCols; j++)
				{
					cellsProArray[i][j] = Double.parseDouble(cropETRatio[i * numCols + j]);
				}
				int key = (int)cellsProArray[i][0];
				etRatioMap.put(key, cellsProArray[i][1]);
				etRatioMap.put(key, cellsProArray[i][2]);
				etRatioMap.put(key, cellsProArray[i][3]);
				etRatioMap.put(key, cellsProArray[i][4]);
				etRatioMap.put(key, cellsProArray[i][5]);
				etRatioMap.put(key, cellsProArray[i][6]);
				etRatioMap.put(key, cellsProArray[i][7]);
				etRatioMap.put(key, cellsProArray[i][8]);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
			
	//read cropped area information
	public static void readCropArea(String fileName) {
		
		int count = 0;
		String startLine = " ";
		ArrayList<String> cropAreaValue  = new ArrayList<String>();
		
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			// The whole file is data; no header line is skipped.
			if (dataLine != null){
				flag = true;
			}
				
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cropAreaValue.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			String [] cropAreage = new String [cropAreaValue.size()];
			cropAreage = cropAreaValue.toArray(cropAreage);
			// Each record has twelve columns: the key and eleven values kept in file order. init
			// empties cropAreaMap, so each run starts with fresh lists.
			int numCols = 12;
			int numRows = cropAreage.length/numCols;
			double[][] cellsProArray = new double [numRows][numCols];
			for(int i = 0; i < numRows; i++)
			{
				for(int j = 0; j < numCols; j++)
				{
					cellsProArray[i][j] = Double.parseDouble(cropAreage[i * numCols + j]);
				}
				int key = (int)cellsProArray[i][0];
				cropAreaMap.put(key, cellsProArray[i][1]);
				cropAreaMap.put(key, cellsProArray[i][2]);
				cropAreaMap.put(key, cellsProArray[i][3]);
				cropAreaMap.put(key, cellsProArray[i][4]);
				cropAreaMap.put(key, cellsProArray[i][5]);
				cropAreaMap.put(key, cellsProArray[i][6]);
				cropAreaMap.put(key, cellsProArray[i][7]);
				cropAreaMap.put(key, cellsProArray[i][8]);
				cropAreaMap.put(key, cellsProArray[i][9]);
				cropAreaMap.put(key, cellsProArray[i][10]);
				cropAreaMap.put(key, cellsProArray[i][11]);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	
	//read water table cell data following the given stress period header
	public static ArrayList<String> readFromFile(String fileName, int sta) {

		ArrayList<String> waterTable = new ArrayList<String>();
		String dataLine = "";
		String startLine = "";
		// sta 1 selects the first header text and any other value selects the second. The match in
		// the loop is exact, including every space.
		if(sta == 1)
		{
			startLine = "TS           1          SP           1           Layer           1";
		}
		else {
			startLine = "TS           2          SP          12           Layer           1";
		}
		int count = 0; //line counter
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));

			dataLine = br.readLine();
			// Stops at end of file or once more than 10760 data lines have been collected, so at
			// most 10761 lines after the header are read.
			while (dataLine != null && count <= 10760) {
				// When the header matches, the header line itself is skipped and collecting starts
				// on the next line. From then on every line is tokenized until the limit or end of
				// file. If the header never appears, the list comes back empty.
				if (dataLine.compareTo(startLine) == 0) {
					flag = true;
					dataLine = br.readLine();
				}
				if (flag) {

					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						waterTable.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			// On an I/O failure the method returns null and this reset does not run.
			flag = false;

			return waterTable;
		} catch (FileNotFoundException ex) {

		} catch (IOException ex) {

		}
		
		return null;
	}
	
	
	/**
	 * Reads the whole file, with no header, as row-major values into sfl. It needs at least row *
	 * col tokens; extra tokens are ignored.
	 */
	public static void readSLv(String fileName) {
		ArrayList<String> surfaceLevel = new ArrayList<String>();
		String dataLine = "";
		int count = 0;
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));

			dataLine = br.readLine();
			if (dataLine != null)
				flag = true;
			while (dataLine != null) {
				if (flag) {

					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						surfaceLevel.add(SDataLine.nextToken());
					}
					count++;
				}

				dataLine = br.readLine();
			}

			br.close();
			flag = false;
		} catch (FileNotFoundException ex) {
			System.err.println("Error: " + ex.getMessage());
		} catch (java.io.IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		
		// Runs even after a read error, on whatever tokens were collected. Fewer than 53790 tokens
		// throws ArrayIndexOutOfBoundsException.
		String [] sfLevel = new String [surfaceLevel.size()];
		sfLevel = surfaceLevel.toArray(sfLevel);
		for(int i = 0; i< row; i++)
		{
			for(int j = 0; j < col; j++)
			{
				// Example: token 657 lands in sfl[2][5], since 2 * 326 + 5 = 657.
				sfl[i][j] = Double.parseDouble(sfLevel[i * col + j]);
			}
		}

	}
	
	/**
	 * Fills cca the same way readSLv fills sfl: every line is tokenized, and value i * col + j is
	 * stored at [i][j].
	 */
	public static void cellIrrCropArea(String fileName) {
		ArrayList<String> cCropArea = new ArrayList<String>();
		String dataLine = "";
		int count = 0;
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			dataLine = br.readLine();
			if (dataLine != null){
				flag = true;
			}
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cCropArea.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;
	
		} catch (FileNotFoundException ex) {
			System.err.println("Error: " + ex.getMessage());
		} catch (java.io.IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		
		String [] cCrop = new String [cCropArea.size()];
		// toArray fills cCrop in place because it already has the list's size, so the return value
		// is not needed.
		cCropArea.toArray(cCrop);
		for(int i = 0; i< row; i++)
		{
			for(int j = 0; j < col; j++)
			{
				cca[i][j] = Double.parseDouble(cCrop[i * col + j]);
			}
		}
	}
	
	//read cell evapotranspiration 
	public static void cellCropET(String fileName) {
		// A scratch array reused for every record. Only its values, boxed on put, go into the map.
		double [] cet = new double [12];
		ArrayList<String> cCropET = new ArrayList<String>();
		String dataLine = "";
		int count = 0;
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			dataLine = br.readLine();
			if (dataLine != null){
				flag = true;
			}
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cCropET.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;
	
		} catch (FileNotFoundException ex) {
			System.err.println("Error: " + ex.getMessage());
		} catch (java.io.IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
				
		// Each record is 15 tokens: row, col, an agent number that is discarded, then 12 monthly
		// values. Any other count shifts every later record or ends in NoSuchElementException.
		Iterator iterator = cCropET.iterator();
		while(iterator.hasNext()){
			// The key is a two-element list [row, col]. List equality lets callers look it up with
			// a fresh list holding the same numbers. Each key collects its 12 values in file
			// order, and a repeated cell appends another 12.
			ArrayList<Integer> key = new ArrayList<Integer>();
			
			key.add(Integer.parseInt(iterator.next().toString()));// row 
			key.add(Integer.parseInt(iterator.next().toString()));//col
			iterator.next(); //agentNo
			
			for(int i = 0; i < 12; i++)
			{
				cet[i] = Double.parseDouble(iterator.next().toString());
				cellETMap.put(key, cet[i]);
			}
		}
	}
	
	/**
	 * Skips the first line as a header, then reads five-token records: row, col, agent ID, a value
	 * stored in ctyCellsMap, and a fifth column that is read and discarded.
	 */
	public static void readCtyCells(String fileName) {
		int count = 0; //line counter
		String startLine = "row\tcol  agentID\tcID   cells";
		ArrayList<String> ctyCellsPos = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			if (dataLine != null){
				flag = true;
				dataLine = br.readLine();
			}
				
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						ctyCellsPos.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			 
			Iterator iterator = ctyCellsPos.iterator();
			while(iterator.hasNext()){
				int m = Integer.parseInt(iterator.next().toString());
				int n = Integer.parseInt(iterator.next().toString());
				int ag = Integer.parseInt(iterator.next().toString());
				int val = Integer.parseInt(iterator.next().toString());
				
				// Both maps are keyed by (row, col). A repeated cell overwrites its earlier agent
				// and value.
				ctyAgentMap.put(m, n, ag);
				ctyCellsMap.put(m, n, val);
				iterator.next(); //skip last column
			}
		} catch (FileNotFoundException ex) {
			System.out.println("File doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
			
	/**
	 * Fills ppt row-major from all the file's tokens, the same way readSLv fills sfl. If the file
	 * is missing, the list stays empty and the fill loop then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void readCellPPT(String fileName) {
		ArrayList<String> cellPPT = new ArrayList<String>();
		String dataLine = "";
		int count = 0;
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			dataLine = br.readLine();
			if (dataLine != null)
				flag = true;
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cellPPT.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;

		} catch (FileNotFoundException ex) {
			System.err.println("Error: " + ex.getMessage());
		} catch (java.io.IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		String [] cPPT = new String [cellPPT.size()];
		cellPPT.toArray(cPPT);
		for(int i = 0; i< row; i++)
		{
			for(int j = 0; j < col; j++)
			{
				ppt[i][j] = Double.parseDouble(cPPT[i * col + j]);
			}
		}
	
	}
	
	/**
	 * Fills agw with the same row-major layout and failure behaviour as readCellPPT.
	 */
	public static void readGWIrrArea(String fileName) {
		ArrayList<String> cellAGW = new ArrayList<String>();
		String dataLine = "";
		int count = 0;
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			dataLine = br.readLine();
			if (dataLine != null)
				flag = true;
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						cellAGW.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;

		} catch (FileNotFoundException ex) {
			System.err.println("Error: " + ex.getMessage());
		} catch (java.io.IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		String [] cAGW = new String [cellAGW.size()];
		cellAGW.toArray(cAGW);
		for(int i = 0; i< row; i++)
		{
			for(int j = 0; j < col; j++)
			{
				agw[i][j] = Double.parseDouble(cAGW[i * col + j]);
			}
		}
	
	}
	
	/**
	 * Reads one month's grid into pmp and also stores each cell in parallelNewPumpMap under a
	 * month-and-cell key, so several months' grids can be held at once.
	 */
	public static void readPMP(String fileName, int mon) {
		
		int count = 0; //line counter
		ArrayList<String> pmpCells = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			String dataLine = br.readLine();
			if (dataLine != null)
				flag = true;
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						pmpCells.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;
			
			String [] pmpA = new String [pmpCells.size()];
			pmpCells.toArray(pmpA);
			
			for(int m = 0; m < row; m++)
			{
				for(int n = 0; n < col; n++)
				{
					pmp[m][n] = Double.parseDouble(pmpA[m * col + n]);
					// The integer part, (m + 1) * col + (n + 1), is unique per cell because n + 1
					// runs from 1 to col. The fraction holds the month, which stays below 1 for
					// months 0 to 99. Example: mon 3 and cell [0][0] give 0.03 + 326 + 1 = 327.03.
					// Lookups must build the double with this same expression to hit the key.
					double index = mon * 0.01 + (m + 1) * col + (n + 1);
					parallelNewPumpMap.put(index, pmp[m][n]);
				}
			}
		} catch (FileNotFoundException ex) {
			// A missing file leaves pmp and the map unchanged and only prints a message.
			System.out.println(fileName + " doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	/**
	 * Uses the same layout and key scheme as readPMP, writing into rcg and parallelNewGWRcgMap.
	 */
	public static void readRCG(String fileName, int mon) {
		
		int count = 0; //line counter
		ArrayList<String> rcgCells = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			if(br == null) {
				System.out.print("the file doesn't exist!");
				return;
			}
			String dataLine = br.readLine();
			if (dataLine != null)
				flag = true;
							
			if (flag) {
				while (dataLine != null) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements()) {
						rcgCells.add(SDataLine.nextToken());
					}
					count++;
					dataLine = br.readLine();
				}
			}
			br.close();
			flag = false;
			
			String [] rcgA = new String [rcgCells.size()];
			rcgCells.toArray(rcgA);
			
			for(int m = 0; m < row; m++)
			{
				for(int n = 0; n < col; n++)
				{
					rcg[m][n] = Double.parseDouble(rcgA[m * col + n]);
					double index = mon * 0.01 + (m + 1) * col + (n + 1);
					parallelNewGWRcgMap.put(index, rcg[m][n]);
				}
			}
		} catch (FileNotFoundException ex) {
			System.out.println(fileName + " doesn't exist!");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	//read agent water permit values
	public static void readWatPermit(String fileName) {
		
		int count = 0;
		ArrayList<String> wrtPmt = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			if(br == null) {
				System.out.print("the file doesn't exist!");
				return;
			}
			
			String dataLine = br.readLine();
			// Skips the first line as a header.
			if (dataLine != null){
				flag = true;
				dataLine = br.readLine();
			}
			
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);

					while (SDataLine.hasMoreElements()) {
						wrtPmt.add(SDataLine.nextToken());
					}
					count++;
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			// Pairs of agent number and permit value. A repeated agent keeps its last value.
			Iterator iterator = wrtPmt.iterator();
			while(iterator.hasNext()){
				int agNo = Integer.parseInt(iterator.next().toString());
				double depth = Double.parseDouble(iterator.next().toString());
				agWatPermitMap.put(agNo, depth);
			}
		} catch (FileNotFoundException ex) {
			System.out.println("error in reading File .rcg");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	/**
	 * Reads (agent, value) pairs with no header. bg == 1 stores them as beta values and any other
	 * bg as gamma values, so one method serves both files.
	 */
	public static void readAgBetaGamma(String fileName, int bg) {
		
		ArrayList<String> betaGamma = new ArrayList<String>();
		try {
			File inFile = new File(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
			
			String dataLine = br.readLine();
			if (dataLine != null){
				flag = true;
			}
			
			while (dataLine != null) {
				if (flag) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);

					while (SDataLine.hasMoreElements()) {
						betaGamma.add(SDataLine.nextToken());
					}
				}
				dataLine = br.readLine();
			}
			br.close();
			flag = false;
			
			String [] betga = new String[betaGamma.size()];
			betaGamma.toArray(betga);
			// Half the token count gives the number of pairs, so an odd trailing token is ignored.
			for(int i = 0; i < betga.length/2; i++)
			{
				int agNo = Integer.parseInt(betga[2 * i]);
				double bega = Double.parseDouble(betga[2 * i + 1]);
				if(bg == 1)
					agentBetaMap.put(agNo, bega);
				else
					agentGammaMap.put(agNo, bega);
			}
			
		} catch (FileNotFoundException ex) {
			System.out.println("error in reading File .rcg");
		} catch (IOException ex) {
			System.out.println("I/O erros!");
		}
	}
	
	/**
	 * Returns eight values from bayespara for one year, agent and the current
	 * RRBProjectViewer.scenario: expected price and variance for corn, sorghum, wheat and soybean,
	 * in that order.
	 */
	public static double[] readPriorCropInfoFromDB(int year, int agent)
	{
		double[] cropInfo = new double[8];
		try (Connection conn = DbConnection.getConnection()) {
			Statement selectStmt = conn.createStatement();
			String Query = "select distinct ExpCornPrice, VarCornPrice, ExpSorghumPrice, VarSorghumPrice, ExpWheatPrice, VarWheatPrice, ExpSoybeanPrice, VarSoybeanPrice from bayespara where year =" + year + " and Agent =" + agent + " and Scenario = " + RRBProjectViewer.scenario;
			ResultSet rs = selectStmt.executeQuery(Query);
			
			// If several distinct rows match, the last one read wins. With no matching row, or
			// after an SQLException, every entry stays 0.
			while(rs.next()) {
				cropInfo[0] = rs.getDouble(1);
				cropInfo[1] = rs.getDouble(2);
				cropInfo[2] = rs.getDouble(3);
				cropInfo[3] = rs.getDouble(4);
				cropInfo[4] = rs.getDouble(5);
				cropInfo[5] = rs.getDouble(6);
				cropInfo[6] = rs.getDouble(7);
				cropInfo[7] = rs.getDouble(8);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return cropInfo;
	}
	
	/**
	 * Runs the same query as the two-argument version, but takes the scenario from count and
	 * closes the connection explicitly after the rows are read.
	 */
	public static double[] readPriorCropInfoFromDB(int year, int agent, int count)
	{
		double[] cropInfo = new double[8];
		Connection conn = DbConnection.getConnection();
		
		try{
			Statement selectStmt = conn.createStatement();
			String Query = "select distinct ExpCornPrice, VarCornPrice, ExpSorghumPrice, VarSorghumPrice, ExpWheatPrice, VarWheatPrice, ExpSoybeanPrice, VarSoybeanPrice from bayespara where year =" + year + " and Agent =" + agent + " and Scenario = " + count;
			ResultSet rs = selectStmt.executeQuery(Query);
			
			while(rs.next()) {
				cropInfo[0] = rs.getDouble(1);
				cropInfo[1] = rs.getDouble(2);
				cropInfo[2] = rs.getDouble(3);
				cropInfo[3] = rs.getDouble(4);
				cropInfo[4] = rs.getDouble(5);
				cropInfo[5] = rs.getDouble(6);
				cropInfo[6] = rs.getDouble(7);
				cropInfo[7] = rs.getDouble(8);
			}
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return cropInfo;
	}
	
	/**
	 * Returns the mean and standard deviation of precipitation for the year, agent and current
	 * scenario. Both stay 0 when no row matches, and the last row wins if several do.
	 */
	public static double[] readPriorPrecpInfoFromDB(int year, int agent)
	{
		double[] precpInfo = new double[2];
		Connection conn = DbConnection.getConnection();
		
		try{
			Statement selectStmt = conn.createStatement();
			String Query = "select distinct MeanPrecipitation, StdPrecipitation from bayespara where year =" + year + " and Agent =" + agent + " and Scenario = " + RRBProjectViewer.scenario;
			ResultSet rs = selectStmt.executeQuery(Query);
			
			while(rs.next()) {
				precpInfo[0] = rs.getDouble(1);
				precpInfo[1] = rs.getDouble(2);
			}
			
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return precpInfo;
	}
	
	/**
	 * Same as the method above, but takes the scenario from count.
	 */
	public static double[] readPriorPrecpInfoFromDB(int year, int agent, int count)
	{
		double[] precpInfo = new double[2];
		Connection conn = DbConnection.getConnection();
		
		try{
			Statement selectStmt = conn.createStatement();
			String Query = "select distinct MeanPrecipitation, StdPrecipitation from bayespara where year =" + year + " and Agent =" + agent + " and Scenario = " + count;
			ResultSet rs = selectStmt.executeQuery(Query);
			
			while(rs.next()) {
				precpInfo[0] = rs.getDouble(1);
				precpInfo[1] = rs.getDouble(2);
			}
			
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return precpInfo;
	}
	
	/**
	 * The query sums the four water_x * irri_x products, always for scenario 0. The method returns
	 * the last row's total, or 0 when nothing matches or the query fails.
	 */
	public static double readTotalWaterUseFromDB(int year, int agent)
	{
		double wateruse = 0;
		try (Connection conn = DbConnection.getConnection()) {
			Statement selectStmt = conn.createStatement();
			String Query = "select water_corn * irri_corn + water_sorghum * irri_sorghum + water_wheat * irri_wheat + water_soybean * irri_soybean as waterusage from cropinfo where scenario = 0 and agent = " + agent + " and year = " + year + ";";
			ResultSet rs = selectStmt.executeQuery(Query);
			
			while(rs.next()) {
				wateruse = rs.getDouble(1);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return wateruse;
	}
	
	//write water table values to file, one grid row per line
	public static void writeToFileW(ArrayList<String> waterTable, String outputFile) {
	    int j = 0;
	    String[] waterHead = new String[waterTable.size()];
	    waterHead = waterTable.toArray(waterHead);
	    // Because the pattern has # before the point, values below 1 print without a leading zero;
	    // for example, 0.5 becomes .50000000000000. There are always 14 decimals.
	    DecimalFormat pformat = new DecimalFormat("#.00000000000000");
	    
	    try {
	        FileWriter fstream = new FileWriter(outputFile);
	        BufferedWriter bufw = new BufferedWriter(fstream);

	        for (int i = 0; i < waterHead.length; i++) {

	            // A newline goes before every col-th value, so each line holds col values; with
	            // col 326, index 326 starts line two. Every value is followed by a space,
	            // including the last one on a line.
	            if (i != 0 && i % col == 0) {
	                bufw.newLine();
	                bufw.write(pformat.format(Double.parseDouble(waterHead[i])) + " ");
	            } else
	                bufw.write(pformat.format(Double.parseDouble(waterHead[i])) + " ");
	        }
	        bufw.flush();
	        bufw.close();

	    } catch (Exception e) {
	        System.err.println("Error: " + e.getMessage());
	    }
	}

	
	//write selected stream level columns to file
	public void writeToFileS(ArrayList<String> streamLevel, String outputFile) {

		int i = 0;
		int colnum = 9;
		// toArray returns a new array of the list's full size when the one passed in is too small,
		// so lowFlow ends up holding every token.
		String [] lowFlow = new String[streamLevel.size()/colnum];
		lowFlow = streamLevel.toArray(lowFlow);
		try {
        FileWriter fstream = new FileWriter(outputFile);
        BufferedWriter bufw = new BufferedWriter(fstream);
        System.out.println(lowFlow.length/colnum);
        // Takes records of nine tokens and writes columns 0, 1, 2 and 8 of each, separated by five
        // spaces. A trailing partial record is skipped.
        for(i = 0; i < lowFlow.length/colnum; i++)
        {	
            bufw.write(lowFlow[i * colnum] + "     "+ lowFlow[i * colnum + 1]+ "     " + lowFlow[i * colnum + 2]+ "     " + lowFlow[i * colnum + 8] );

           bufw.newLine();
        }
        
        bufw.flush();
        bufw.close();

		} catch (Exception e) {
		System.err.println("Error: "+e.getMessage());
		}
	 }
	
	
	/**
	 * Writes one line per agent in agentIndex order: the ID right-aligned in 6 characters, then
	 * the map's value in 10 characters with 4 decimals. The map's own iteration order is not used.
	 */
	public static void writeMaptoFile(ConcurrentHashMap agentMap, String outputFile) {

		
		try {
        FileWriter fstream = new FileWriter(outputFile);
        BufferedWriter bufw = new BufferedWriter(fstream);
        
        for(int i = 0; i < agentIndex.length; i++)
        {
        	   bufw.write(String.format("%6d %10.4f", agentIndex[i], agentMap.get(agentIndex[i])));
        	   bufw.newLine();
        }
        
        bufw.flush();
        bufw.close();

		} catch (Exception e) {
		System.err.println("Error: "+e.getMessage());
		}
	 }

	/**
	 * Replaces the bayespara row for the current scenario, year and agent: the delete runs first,
	 * so repeated calls for the same key do not add duplicates. cpPost and cpStdPost need at least
	 * four entries, used for corn, sorghum, wheat and soybean in that order.
	 */
	public static void writeBayparaToDB(int year, int agentNo, double lambda, double[] cpPost, double[] cpStdPost, double PcpPost, double PcpStdPost, String agType) {
		try (Connection conn = DbConnection.getConnection()) {
			Statement insertStmt = conn.createStatement();
			
			String deleteQuery = "delete from bayespara where Scenario = " + RRBProjectViewer.scenario + " and Year = " + year +  " and Agent = " + agentNo + ";";
			insertStmt.execute(deleteQuery);
			
			// agent type is bound as a parameter
			String Query = "insert into bayespara(scenario, year, Agent, AgentType, Lambda, MeanPrecipitation, StdPrecipitation, ExpCornPrice, VarCornPrice, ExpSorghumPrice, VarSorghumPrice, ExpWheatPrice, VarWheatPrice, ExpSoybeanPrice, VarSoybeanPrice) values(" +
			RRBProjectViewer.scenario + ","+ year + "," + agentNo + "," + "?" + "," + lambda + "," + PcpPost + ","+ PcpStdPost + "," + cpPost[0] + "," + cpStdPost[0] + "," + cpPost[1] + "," + cpStdPost[1]+ "," +
			cpPost[2] + "," + cpStdPost[2] + "," + cpPost[3] + "," + cpStdPost[3] + ");" ;
			
			// Only agType is bound through the placeholder. The numeric values are concatenated
			// into the SQL text in their Java string form.
			PreparedStatement insertPs = conn.prepareStatement(Query);
			insertPs.setString(1, agType);
			insertPs.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Performs the same delete-then-insert as above, but takes the scenario from count and closes
	 * the connection explicitly after the insert.
	 */
	public static void writeBayparaToDB(int year, int agentNo, int count, double lambda, double[] cpPost, double[] cpStdPost, double PcpPost, double PcpStdPost, String agType) {
		Connection conn = DbConnection.getConnection();
		
		try{
			Statement insertStmt = conn.createStatement();
			
			String deleteQuery = "delete from bayespara where Scenario = " + count + " and Year = " + year +  " and Agent = " + agentNo + ";";
			insertStmt.execute(deleteQuery);
			
			// agent type is bound as a parameter
			String Query = "insert into bayespara(scenario, year, Agent, AgentType, Lambda, MeanPrecipitation, StdPrecipitation, ExpCornPrice, VarCornPrice, ExpSorghumPrice, VarSorghumPrice, ExpWheatPrice, VarWheatPrice, ExpSoybeanPrice, VarSoybeanPrice) values(" +
					count + ","+ year + "," + agentNo + "," + "?" + "," + lambda + "," + PcpPost + ","+ PcpStdPost + "," + cpPost[0] + "," + cpStdPost[0] + "," + cpPost[1] + "," + cpStdPost[1]+ "," +
					cpPost[2] + "," + cpStdPost[2] + "," + cpPost[3] + "," + cpStdPost[3] + ");" ;
			
			PreparedStatement insertPs = conn.prepareStatement(Query);
			insertPs.setString(1, agType);
			insertPs.execute();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		
	//read monthly well pumping rates; each month starts with a line giving its number of well lines
		public static void getPumpingRate(String fileName) {
			int mon = 0;
			int [] lineNum = new int[12];
			ArrayList<String> pumpingRate = new ArrayList<String>();
			
			try {
				File inFile = new File(fileName);
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
				
				String dataLine = br.readLine();
			
				// Skips the first line as a header.
				if (dataLine != null){
					flag = true;
					dataLine = br.readLine();
				}
				
				// Reads at most 12 month blocks. Example: a line whose first token is 3, followed
				// by three well lines, forms month 1's block. Only the first token of a count line
				// is read.
				while (dataLine != null && mon + 1<= 12) {
					
					if (flag) {
						
						StringTokenizer strDataLine = new StringTokenizer(dataLine);
						lineNum[mon] = Integer.parseInt(strDataLine.nextToken());
						
						for(int count = 0; count <lineNum[mon]; count++)
						{
							dataLine = br.readLine();
							StringTokenizer SDataLine = new StringTokenizer(dataLine);
							while (SDataLine.hasMoreElements()) {
								pumpingRate.add(SDataLine.nextToken());
							}
				
						}
						mon++;
						dataLine = br.readLine();
					}
				}
				br.close();
				flag = false;
				
				// The second pass walks the flat token list using the counts saved in lineNum.
				// Each well line must therefore hold exactly four tokens, or the months lose
				// alignment.
				mon = 0;
				Iterator iterator = pumpingRate.iterator();
				
				while(iterator.hasNext()){
					for(int i = 0; i < lineNum[mon]; i++)
					{
						// Builds the key [row, col] from the second and third tokens of the well
						// line; the first token is skipped.
						ArrayList<Integer> key = new ArrayList<Integer>();
						
						iterator.next(); //skip first column
						
						key.add(Integer.parseInt(iterator.next().toString()));//row 
						key.add(Integer.parseInt(iterator.next().toString()));//col
						
						//actual pumping rate
						double pmpRate = Double.parseDouble(iterator.next().toString());
						
						// pumpRateMap collects every month's rate for a cell in month order.
						// monActPumpWellMap keeps one rate per (row, col, month), with months
						// counted from 1.
						pumpRateMap.put(key, pmpRate);
						monActPumpWellMap.put(key.get(0), key.get(1), mon+1, pmpRate);
					}
					mon++;
				}
			} catch (FileNotFoundException ex) {
				System.out.println("File doesn't exist!");
			} catch (IOException ex) {
				System.out.println("I/O erros!");
			}
	}
}

/*
 * Runs one scenario of the RRBI model year by year from local files. It reads run settings from
 * the second line of utility/inputinfo and observation-point coordinates from utility/obs_pt,
 * storing both in static fields of RRBProjectViewer, then loads water depths. For each year from
 * start_year to end_year inclusive, it calls the controller and then the ModFlowOutput4SA readers.
 * In the last year it deletes two generated files and prints the elapsed seconds.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import zenneTra.ModFlowInput;
import zenneTra.RRBProjectController;
import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

/** class of Executing RRB model */
public class ExecRRB {
    /**
     * A single static controller is shared by every year of the loop and by every call of
     * startPrgm.
     */
    private static RRBProjectController controller = new RRBProjectController();

    /**
     * Executes the RRBI model for the given scenario and range of years.
     * 
     * @param key
     *            scenario index
     * @param start_year
     * @param end_year
     */
    public static void startPrgm(int key, int start_year, int end_year)
	    throws Exception {
	int counter = 0;

	// The start time is kept for the running-time report; the division by 1000 truncates, so 2599
	// ms prints as 2 Sec.
	long startTime = System.currentTimeMillis();

	ModFlowOutput4SA wathead4SA = new ModFlowOutput4SA();
	String fileName = "utility/inputinfo";

	/*
	 * Read input file
	 */
	File inFile = new File(fileName);
	BufferedReader br = new BufferedReader(new InputStreamReader(
	        new FileInputStream(inFile)));
	// The first line is skipped as a header. On the second line only fields 2, 3 and 4 (booleans)
	// and 6 (a string) are used; parseBoolean yields true only for "true" in any case, and
	// anything else gives false.
	String dataLine = br.readLine();
	dataLine = br.readLine();
	String[] res = dataLine.split(",");
	// The year range and scenario come from the arguments, not from the file.
	RRBProjectViewer.ys = start_year;
	RRBProjectViewer.ye = end_year;
	RRBProjectViewer.opt = Boolean.parseBoolean(res[2]);
	RRBProjectViewer.setv = Boolean.parseBoolean(res[3]);
	RRBProjectViewer.cali = Boolean.parseBoolean(res[4]);
	RRBProjectViewer.scenario = key;
	RRBProjectViewer.opr = res[6];
	br.close();

	fileName = "utility/obs_pt";
	inFile = new File(fileName);
	br = new BufferedReader(new InputStreamReader(new FileInputStream(
	        inFile)));
	dataLine = br.readLine();
	dataLine = br.readLine();
	// After the header, each line is "row,col"; counter indexes the parallel arrays obsrow and
	// obscol.
	while (dataLine != null) {
	    res = dataLine.split(",");
	    RRBProjectViewer.obsrow[counter] = Integer.parseInt(res[0]);
	    RRBProjectViewer.obscol[counter] = Integer.parseInt(res[1]);
	    counter++;
	    dataLine = br.readLine();
	}
	br.close();

	ReadInfo.readWaterDepth("utility/wat_pt.csv");

	/*
	 * Calls the controller to execute the RRBI model.
	 */
	for (int i = 0; i < RRBProjectViewer.ye - RRBProjectViewer.ys + 1; i++) {
	    // With 1993 to 2006 the loop runs 14 times, with year_num going from 1993 to 2006.
	    int year_num = RRBProjectViewer.ys + i;
	    System.out.println("year: " + year_num + " starts !!!");
	    try {
		/*
		 * Calls the RRBProjectController's controller method
		 */
		controller.initiateController4Cloud(year_num,
		        RRBProjectViewer.opt, RRBProjectViewer.setv, key);

		// Behaviour parameters are read only in the first simulated year.
		if (year_num == RRBProjectViewer.ys) {
		    wathead4SA.readBehavePara(year_num, key);
		}
		wathead4SA.readWaterTable(year_num, key);

		wathead4SA.readCropProfit(year_num, key);

	    } catch (IOException e1) {
		// An IOException ends only the current year's steps; the loop goes on, while other
		// exceptions leave startPrgm.
		System.err.println("Error: " + e1.getMessage());
	    }
	    System.out.println("year: " + year_num + " finished!!!");
	    /*
	     * Delete some generated files in the last year of simulation.
	     */
	    if (year_num == RRBProjectViewer.ye) {
		// The files are deleted from utility/<year>/<year>_<key>/, for example
		// utility/2006/2006_11/comb.str.
		String yearSeq = year_num + "_" + key;
		fileName = "utility/" + year_num + "/" + yearSeq + "/";
		ModFlowInput.deleteOutputFiles(fileName + "waterhead.txt");
		fileName = "utility/" + year_num + "/" + yearSeq + "/";
		ModFlowInput.deleteOutputFiles(fileName + "comb.str");
	    }
	}
	long endTime = (System.currentTimeMillis() - startTime) / 1000;
	System.out.println("Running Time:" + endTime + "Sec");
    }

    /* Main method */
    public static void main(String[] params) throws Exception {
	startPrgm(11, 1993, 2006);
    }
}

/*
 * Runs the RRBI model for a web job, using the same settings and observation-point loading as
 * ExecRRB. Each year it calls the web variant of the controller and reads the water table with
 * readWaterTableWeb. It does not read behaviour parameters, crop profit or water depth. After the
 * last year it cleans up the generated files, then reports the job status through
 * ModFlowOutput4SA.updateWebJobStatus(key) and the running time.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import zenneTra.ModFlowInput;
import zenneTra.RRBProjectController;
import zenneTra.RRBProjectViewer;

// Executes RRBI for a web job, reporting the running time and job status
public class ExecRRBWeb {
    /**
     * A single static controller is reused for every year and every call.
     */
    private static RRBProjectController controller = new RRBProjectController();

    /**
     * Same as ExecRRB.java, a few changes.
     * 
     * @param key
     * @param start_year
     * @param end_year
     */
    public static void startPrgmWeb(int key, int start_year, int end_year)
	    throws Exception {
	int counter = 0;

	long startTime = System.currentTimeMillis();

	ModFlowOutput4SA wathead4SA = new ModFlowOutput4SA();
	String fileName = "utility/inputinfo";

	File inFile = new File(fileName);
	BufferedReader br = new BufferedReader(new InputStreamReader(
	        new FileInputStream(inFile)));
	String dataLine = br.readLine();
	// The header line is skipped, and fields 2, 3, 4 and 6 of the second line set the viewer flags
	// and the operation string.
	dataLine = br.readLine();
	String[] res = dataLine.split(",");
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
	// Each line after the header holds one "row,col" observation point, stored at index counter.
	while (dataLine != null) {
	    res = dataLine.split(",");
	    RRBProjectViewer.obsrow[counter] = Integer.parseInt(res[0]);
	    RRBProjectViewer.obscol[counter] = Integer.parseInt(res[1]);
	    counter++;
	    dataLine = br.readLine();
	}
	br.close();

	for (int i = 0; i < RRBProjectViewer.ye - RRBProjectViewer.ys + 1; i++) {
	    int year_num = RRBProjectViewer.ys + i;
	    System.out.println("year: " + year_num + " starts !!!");
	    try {

		controller.initiateController4CloudWeb(year_num,
		        RRBProjectViewer.opt, RRBProjectViewer.setv, key);

		wathead4SA.readWaterTableWeb(year_num, key);

	    } catch (IOException e1) {
		System.err.println("Error: " + e1.getMessage());
	    }
	    System.out.println("year: " + year_num + " finished!!!");
	    // The cleanup path is utility/<year>/<year>_<key>/, for example
	    // utility/1995/1995_115/waterhead.txt.
	    if (year_num == RRBProjectViewer.ye) {
		String yearSeq = year_num + "_" + key;
		fileName = "utility/" + year_num + "/" + yearSeq + "/";
		ModFlowInput.deleteOutputFiles(fileName + "waterhead.txt");
		fileName = "utility/" + year_num + "/" + yearSeq + "/";
		ModFlowInput.deleteOutputFiles(fileName + "comb.str");
	    }
	}
	// The status update runs once, after every year has been processed.
	ModFlowOutput4SA.updateWebJobStatus(key);
	long endTime = (System.currentTimeMillis() - startTime) / 1000;
	System.out.println("Running Time:" + endTime + "Sec");
    }

    public static void main(String[] params) throws Exception {
	startPrgmWeb(115, 1993, 1995);
    }
}

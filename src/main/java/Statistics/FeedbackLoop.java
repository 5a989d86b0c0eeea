/*
 * Turns per-agent ratios into scaled groundwater input grids for the three states co, ks and ne.
 * updateAGW and updatePmp each divide a new total by an old one and store the ratio under this
 * instance's agent in ReadInfo's shared beta and gamma maps. The static getPreProcessorFile then
 * works through each state. It reads the .agwo grid, scales each matching cell by its agent's beta
 * and writes a .agw file. For periods 5 to 10 it reads the .pmpo and .rcgo data, scales them by
 * gamma and writes .pmp and .rcg files, deleting each input once read. The ratio methods must run
 * for every agent in a state's cells before the static method, which reads those maps.
 */
package Statistics;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;

import zenneTra.ModFlowInput;
import zenneTra.ReadInfo;

public class FeedbackLoop {
	 /**
	  * Key under which the ratio methods store beta and gamma in the shared ReadInfo maps.
	  */
	 private int agent;
	
	//Demand harmonization period
	private static final int beg = 5;
	/**
	 * With beg, bounds the inclusive period loop in getPreProcessorFile: periods 5 through 10, so
	 * six pmp/rcg file pairs per state.
	 */
	private static final int end = 10;
	private double optWat;
	

	/**
	 * Constructor
	 * 
	 * @param agent
	 * @param optWat
	 */
	public FeedbackLoop(int agent, double optWat){
		this.agent = agent;
		this.optWat = optWat;
	}
	

	/**
	 * Returns the ratio of new to old irrigation total and records it as this agent's beta, which
	 * later scales the agent's cells in the .agw grid; for old 200 and new 150, beta is 0.75. An
	 * old total of zero yields 1, leaving cells unscaled instead of dividing by zero.
	 */
	public double updateAGW(double oTotIrr, double nTotIrr) {
		double beta;
		
		// calculate beta
		if (oTotIrr != 0) {
			beta = nTotIrr/oTotIrr;
		}else{
			beta = 1;
		}
	    // put beta in agent
	    ReadInfo.agentBetaMap.put(agent, beta);
	    return beta;
	}

	/**
	 * Same scheme as updateAGW for water use: gamma is nWat/oWat, or 1 when oWat is zero, and is
	 * later applied to both pump and recharge values.
	 */
	public double updatePmp(double oWat, double nWat) {
		double gamma;
		
		// calculate gamma
		if (oWat != 0) {
			gamma = nWat/oWat;
		}else{
			gamma = 1;
		}
		// put gamma in agent
		ReadInfo.agentGammaMap.put(agent, gamma);
		
		return gamma;
	}
	
	
	/**
	 * Get Pre-processor file
	 */
	public static void getPreProcessorFile(int year_num) {
		// Counts values on the current output line; past 19 a line break is forced and it restarts
		// at 1, and each grid row also ends with its own break, so a 45-column row is written as
		// lines of 19, 19 and 7 values.
		int count = 1;
		int sID = 0;
		int stateID = 0;
		int agID = 0;
		double betaV = 0;
		double gammaV = 0;
		double newIrrA = 0;
		double[][] totAgw = new double[ReadInfo.row][ReadInfo.col];
		String state = "";
		String agwFile = "";
		DecimalFormat pfmt1 = new DecimalFormat("00");
		// pfmt2 writes whole numbers with a trailing point, such as 38., matching the "  0."
		// placeholder; pfmt3 keeps three decimals, and pfmt1 pads the period to two digits, so 5
		// becomes 05.
		DecimalFormat pfmt2 = new DecimalFormat("###.");
		DecimalFormat pfmt3 = new DecimalFormat("###.000");
		FileWriter fAGW;
		BufferedWriter bfAGW;
		try{
		// 1 = co, 2 = ks, 3 = ne
			for (int st = 1; st <= 3; st++) {
				switch (st) {
					case 1 : state = "co"; stateID = ReadInfo.co; break;
					case 2 : state = "ks"; stateID = ReadInfo.ks; break;
					case 3 : state = "ne"; stateID = ReadInfo.ne; break;
			    }  
				// Agg. agent's irrigation area
				agwFile = "utility" + "/" + year_num + "/" + state
						+ "/" + year_num + ".agwo";
				// The summed .agwo grid is consumed and its file deleted here; the .agw written
				// below replaces it.
				totGWIrrArea(agwFile, totAgw);
				ModFlowInput.deleteOutputFiles(agwFile);
				agwFile = "utility" + "/" + year_num + "/" + state
						+ "/" + year_num + ".agw";
				fAGW = new FileWriter(agwFile);
				bfAGW = new BufferedWriter(fAGW); 
				for (int m = 0; m < ReadInfo.row; m++) {
					for (int n = 0; n < ReadInfo.col; n++) {
						if (count > 19) {
							count = 1;
							bfAGW.newLine();
						}
	
					    // Cell maps are looked up 1-based while the loops run 0-based; a cell
					    // without both a county and an agent entry is written as zero.
					    Object stag1 = ReadInfo.ctyCellsMap.get(m+1, n+1);
					    Object stag2 = ReadInfo.ctyAgentMap.get(m+1, n+1);
						if (stag1 == "" || stag1 == null || stag2 == "" || stag2 == null){
							bfAGW.write("  0.");
							count++;
						}else {
							    // Read State ID from each cell
							    sID = Integer.parseInt(ReadInfo.ctyCellsMap.get(m+1, n+1).toString());
							    // Read Agent ID from each cell
					            agID = Integer.parseInt(ReadInfo.ctyAgentMap.get(m+1, n+1).toString());
								if (sID != 0){
									// Integer division drops the last three digits of the cell
									// code, so 20123 gives 20, which must equal stateID for the
									// cell to count in this state.
									sID = sID/1000;
									if (agID != 0 && sID == stateID) {
										// Needs a beta stored for this agent by updateAGW; the
										// scaled area is rounded to a whole number, and an exact
										// zero gets the placeholder instead.
										betaV = ReadInfo.agentBetaMap.get(agID);
										newIrrA = betaV*totAgw[m][n];
										if (newIrrA != 0){
										    bfAGW.write("  "+pfmt2.format(newIrrA)+"  ");
										}else{
										    bfAGW.write("  0.");
										}
									}else{
										bfAGW.write("  0.");
									}
								}else{
									bfAGW.write("  0.");
								}
								count++;
							}
					}
					count = 1;
					bfAGW.newLine();
				}
				bfAGW.flush();
				bfAGW.close();
			 
			    // Each period's .pmpo and .rcgo inputs are loaded into ReadInfo under period i and
			    // deleted before the scaled outputs are written.
			    for (int i = beg; i <= end; i++) {
					 String inputPMPFile = "utility" + "/" + year_num + "/" + state
										+ "/" + year_num + "." + pfmt1.format(i) 
										+ ".pmpo";
					 String inputRCGFile =  "utility" + "/" + year_num + "/" + state
										+ "/" + year_num + "." + pfmt1.format(i) 
										+ ".rcgo";
					 ReadInfo.readPMP(inputPMPFile, i);
					 ReadInfo.readRCG(inputRCGFile, i);
					 // Remove the original files once read
					 ModFlowInput.deleteOutputFiles(inputPMPFile);
					 ModFlowInput.deleteOutputFiles(inputRCGFile);
					 
					 String outputPMPFile = "utility" + "/" + year_num + "/" + state
							+ "/" + year_num + "." + pfmt1.format(i) 
							+ ".pmp";
					 String outputRCGFile = "utility" + "/" + year_num + "/" + state
							+ "/" + year_num + "." + pfmt1.format(i) 
							+ ".rcg";
					 FileWriter fPMP = new FileWriter(outputPMPFile);
					 BufferedWriter bfPMP = new BufferedWriter(fPMP);  
					 FileWriter fRCG = new FileWriter(outputRCGFile);
					 BufferedWriter bfRCG = new BufferedWriter(fRCG); 
					 for (int m = 0; m < ReadInfo.row; m++) {
							for (int n = 0; n < ReadInfo.col; n++) {
								if (count > 19) {
									count = 1;
									bfPMP.newLine();
									bfRCG.newLine();
								}
								Object stag1 = ReadInfo.ctyCellsMap.get(m+1,n+1);
							    Object stag2 = ReadInfo.ctyAgentMap.get(m+1,n+1);
								if (stag1 == "" || stag1 == null || stag2 == "" || stag2 == null){
									bfPMP.write("  0.");
									bfRCG.write("  0.");
									count++;
								}else {
								    // Read State ID from each cell
								    sID = Integer.parseInt(ReadInfo.ctyCellsMap.get(m+1,n+1).toString());
								    // Read Agent ID from each cell
						            agID = Integer.parseInt(ReadInfo.ctyAgentMap.get(m+1,n+1).toString());
						            if (sID != 0) {
						            	sID= sID/1000;
						            	if (agID != 0 && sID == stateID){
						            	    // Packs cell and period into one double key: cell
						            	    // number (m+1)*col+n+1 as integer part, period in
						            	    // hundredths, so with 100 columns, period 5, row 0,
						            	    // column 2 gives 103.05.
						            	    double index = i*0.01+(m+1)* ReadInfo.col + n+1;
						            	    Object pmpO = ReadInfo.parallelNewPumpMap.get(index);
							            	Object rcgO = ReadInfo.parallelNewGWRcgMap.get(index);
							            	if (pmpO == "" || pmpO == null || rcgO == "" || rcgO == null){
							            		bfPMP.write("  0.");
							            		bfRCG.write("  0.");
							            	}else{
							            		gammaV = ReadInfo.agentGammaMap.get(agID);
							            		double pmpR = gammaV*Double.parseDouble(ReadInfo.parallelNewPumpMap
							            						.get(index).toString()); 
							            		double rcgR = gammaV*Double.parseDouble(ReadInfo.parallelNewGWRcgMap
						            						.get(index).toString());
							            		// A NaN pump value writes zero into both files,
							            		// keeping the two grids aligned cell for cell.
							            		if (!Double.isNaN(pmpR)){
								            	   bfPMP.write("  "+pfmt3.format(pmpR)+"  ");            	  
								            	   bfRCG.write("  "+pfmt3.format(rcgR)+"  ");  
							            		}else{
							            		   bfPMP.write("  0.");  
							            		   bfRCG.write("  0.");  
							            		}
							            	}
						            	}else{
						            		bfPMP.write("  0.");
						            		bfRCG.write("  0.");
						            	}
						            }else{
					            		bfPMP.write("  0.");
					            		bfRCG.write("  0.");
					            	}
									count++;
								}
							}
							count = 1;
							bfPMP.newLine();
							bfRCG.newLine();
						} 
				  bfPMP.flush();
				  bfRCG.flush();
				  bfPMP.close();
				  bfRCG.close();
 				}
			}
		
	} catch (Exception e) {
		// Any failure abandons the remaining states and periods; only the message is printed and
		// the method returns normally.
		System.err.println("Error: " + e.getMessage());
	}
}
		

	/**
	 * Calls ReadInfo.readGWIrrArea on fileName, then adds ReadInfo.agw cell by cell into totAgw,
	 * which is changed in place and also returned; totAgw must be at least row by col.
	 */
	public static double[][] totGWIrrArea(String fileName, double[][] totAgw) {
		ReadInfo.readGWIrrArea(fileName);
		for(int m=0; m<ReadInfo.row; m++){
			for(int n=0; n<ReadInfo.col; n++){
				  totAgw[m][n] = totAgw[m][n] + ReadInfo.agw[m][n];
				}
			 }
		return totAgw;
	}
}

/*
 * Builds the same scaled groundwater grids for co, ks and ne, but each call works in its own
 * directory, utility/<year>/<year>_<key>/<state>/, so runs with different keys keep their files
 * apart. For each state, copyPreprocessorFile4Cloud first copies the files from
 * utility/93_06/<year>/<state>/ and renames the .agw, .pmp and .rcg copies to .agwo, .pmpo and
 * .rcgo. getPreProcessorFile then reads those copies, deletes them and writes new .agw, .pmp and
 * .rcg grids. The grids are scaled by the per-agent beta and gamma that updateAGW and updatePmp
 * store in ReadInfo's shared maps. So the ratio methods must run for the state's agents before the
 * static method.
 */
package Statistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;

import zenneTra.ModFlowInput;
import zenneTra.ReadInfo;

public class FeedbackLoop4Cloud {
	 /**
	  * Agent whose entries the ratio methods write into ReadInfo.agentBetaMap and agentGammaMap.
	  */
	 private int agent;
	
	//Demand harmonization period
	private static final int beg = 5;
	/**
	 * Upper end of the inclusive period range starting at beg, giving six pmp/rcg pairs per state
	 * and run.
	 */
	private static final int end = 10;
	private double optWat;
	

	/**
	 * Constructor
	 * 
	 * @param agent
	 * @param optWat
	 */
	public FeedbackLoop4Cloud(int agent, double optWat){
		this.agent = agent;
		this.optWat = optWat;
	}
	

	/**
	 * Beta is nTotIrr/oTotIrr, for example 90 over 60 gives 1.5, or 1 when the old total is zero;
	 * it is stored for this agent and multiplies the agent's cells in the .agw output.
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
	 * Gamma is nWat/oWat, or 1 when oWat is zero, so a zero baseline leaves pump and recharge
	 * values unchanged; it is stored for this agent and returned.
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
	public static void getPreProcessorFile(int year_num, int key) throws Exception{
		// Values written on the current line; at 20 a line break is inserted and counting
		// restarts, and each grid row also ends a line, so rows longer than 19 cells span several
		// lines.
		int count = 1;
		int sID = 0;
		int stateID = 0;
		int agID = 0;
		double betaV = 0;
		double gammaV = 0;
		double newIrrA = 0;
		// Per-cell irrigation area totals, filled by totGWIrrArea from each state's .agwo file.
		double[][] totAgw = new double[ReadInfo.row][ReadInfo.col];
		String state = "";
		String agwFile = "";
		
		DecimalFormat pfmt1 = new DecimalFormat("00");
		// pfmt2 rounds to a whole number followed by a point, such as 12.; pfmt3 keeps three
		// decimals; pfmt1 gives two-digit periods such as 05 and 10 in file names.
		DecimalFormat pfmt2 = new DecimalFormat("###.");
		DecimalFormat pfmt3 = new DecimalFormat("###.000");
		FileWriter fAGW;
		BufferedWriter bfAGW;
		
		// Run directory name, such as 2005_3 for year 2005 and key 3; every input and output path
		// below includes it.
		String yearSeq = year_num+"_"+key;
		try{
		// 1 = co, 2 = ks, 3 = ne
			for (int st = 1; st <= 3; st++) {
				switch (st) {
					case 1 : state = "co"; stateID = ReadInfo.co; break;
					case 2 : state = "ks"; stateID = ReadInfo.ks; break;
					case 3 : state = "ne"; stateID = ReadInfo.ne; break;
			    }  
				// Copy the preprocessor files into the run directory
				String oDirectory = "utility/93_06/"+ year_num +"/"+
									state+"/";
				String nDirectory = "utility"+"/"+ year_num +"/"+
									yearSeq+"/"+
									state+"/";
				// Must come before the reads below, since the copy supplies the .agwo, .pmpo and
				// .rcgo inputs in the run directory; both directory strings end with a slash
				// because file names are appended directly.
				copyPreprocessorFile4Cloud(oDirectory, nDirectory);
				
				
				// Agg. agent's irrigation area
				agwFile = "utility" + "/" + year_num + "/" + yearSeq+ 
						"/" + state + "/" + year_num + ".agwo";
						
				totGWIrrArea(agwFile, totAgw);
				// The .agwo copy is deleted once summed; the .agw written below takes its place in
				// the run directory.
				ModFlowInput.deleteOutputFiles(agwFile);
				agwFile = "utility" + "/" + year_num + "/" + yearSeq+ 
						"/" + state + "/" + year_num + ".agw";
				fAGW = new FileWriter(agwFile);
				bfAGW = new BufferedWriter(fAGW); 
				for (int m = 0; m < ReadInfo.row; m++) {
					for (int n = 0; n < ReadInfo.col; n++) {
						if (count > 19) {
							count = 1;
							bfAGW.newLine();
						}
	
					    // Map lookups use 1-based row and column while the loops are 0-based; a
					    // cell missing a county or agent entry yields zero.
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
									// Integer division removes three digits, so a cell code of
									// 31045 gives 31, compared with stateID.
									sID = sID/1000;
									if (agID != 0 && sID == stateID) {
										// Requires a beta from updateAGW for this agent; the
										// product is written rounded, or as the placeholder when
										// exactly zero.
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
			 
			    // Per period, the copied .pmpo and .rcgo files are read into ReadInfo's maps under
			    // index i, deleted, and replaced by scaled .pmp and .rcg files.
			    for (int i = beg; i <= end; i++) {
					 String inputPMPFile = "utility" + "/" + year_num + "/" + yearSeq
							 			  + "/" + state + "/" + year_num + "." + pfmt1.format(i) 
										  + ".pmpo";
					 String inputRCGFile =  "utility" + "/" + year_num + "/" + yearSeq
							 			  + "/" + state + "/" + year_num + "." + pfmt1.format(i) 
										  + ".rcgo";
					 ReadInfo.readPMP(inputPMPFile, i);
					 ReadInfo.readRCG(inputRCGFile, i);
					 
					 // Remove the original files once read
					 ModFlowInput.deleteOutputFiles(inputPMPFile);
					 ModFlowInput.deleteOutputFiles(inputRCGFile);
					 
					 String outputPMPFile = "utility" + "/" + year_num + "/" + yearSeq
							 				+ "/" + state + "/" + year_num + "." + pfmt1.format(i) 
											+ ".pmp";
					 String outputRCGFile = "utility" + "/" + year_num + "/" + yearSeq
							 				+ "/" + state + "/" + year_num + "." + pfmt1.format(i) 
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
						            	    // The key joins cell and period in one double, cell
						            	    // number in the integer part and period in hundredths:
						            	    // with 50 columns, period 10, row 1, column 0 gives
						            	    // 101.1; lookups match only identical doubles.
						            	    double index = i*0.01+(m+1)* ReadInfo.col + n+1;
						            	    Object pmpO = ReadInfo.parallelNewPumpMap.get(index);
							            	Object rcgO = ReadInfo.parallelNewGWRcgMap.get(index);
							            	if (pmpO == "" || pmpO == null || rcgO == "" || rcgO == null){
							            		bfPMP.write("  0.");
							            		bfRCG.write("  0.");
							            	}else{
							            		// Both values for the cell use the same agent gamma,
							            		// which updatePmp must have stored.
							            		gammaV = ReadInfo.agentGammaMap.get(agID);
							            		double pmpR = gammaV*Double.parseDouble(ReadInfo.parallelNewPumpMap
							            						.get(index).toString()); 
							            		double rcgR = gammaV*Double.parseDouble(ReadInfo.parallelNewGWRcgMap
						            						.get(index).toString());
							            		// When the pump value is NaN both grids get zero for
							            		// the cell, keeping the files aligned.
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
		// Failures inside the loops, including those from the copy step, end here instead of
		// reaching the caller; later states are skipped.
		System.err.println("Error: " + e.getMessage());
	}
}
		

	/**
	 * Runs ReadInfo.readGWIrrArea on fileName and adds ReadInfo.agw into totAgw cell by cell; the
	 * same array is updated in place and returned.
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
	
	/**
	 * Copies the preprocessor files from oDirectory to nDirectory; the copied
	 * AGW, PMP and RCG files get an extra "o" appended to their names.
	 * 
	 * @throws Exception
	 */
	public static void copyPreprocessorFile4Cloud(String oDirectory, String nDirectory) throws Exception{
		// The eight extensions copied for each state; only .agw, .pmp and .rcg copies are renamed
		// afterwards.
		String[] fExe = {".asw", ".mi", ".rcs", ".aco", ".rcc", 
				         ".agw", ".pmp", ".rcg"};
		File file, newFile;
		for(int i=0; i<fExe.length; i++){
			ModFlowInput.GenericExtFilter filter = new ModFlowInput.GenericExtFilter(fExe[i]);

		    File folder = new File(oDirectory);
		    // Lists the entries of oDirectory accepted by the extension filter; each regular file
		    // is copied under the same name into nDirectory.
		    File[] listOfFiles = folder.listFiles(filter);
		    if (listOfFiles.length != 0){
		    	for (int j = 0; j < listOfFiles.length; j++) {
		    		if (listOfFiles[j].isFile()) {
		    			String srFile = oDirectory+listOfFiles[j].getName();
		    			String dtFile = nDirectory+listOfFiles[j].getName();
		    			ModFlowInput.copyFile(srFile, dtFile);
		    			// AGW, PMP, RCG files change the names
		    			if (fExe[i] == ".agw" || fExe[i] == ".pmp" || fExe[i] == ".rcg"){
		    				String newFileN = dtFile+"o";
		    				file = new File(dtFile);
		    				newFile = new File(newFileN);
		    				// An existing target is deleted first because File.renameTo may fail
		    				// when the destination exists; a failed rename is only printed and
		    				// copying continues.
		    				if (newFile.exists()){
		    					ModFlowInput.deleteOutputFiles(newFileN);
		    				}
		    				
		    				boolean success = file.renameTo(newFile); 	       
		    				if (!success) { 		          
		    					System.out.println("File was not successfully renamed!"); 		       
		    				} 
		    			}
		    			
		    		} else if (listOfFiles[j].isDirectory()) {
		    				// Subdirectories are not copied; only their names are printed.
		    				System.out.println("Directory "+listOfFiles[j].getName());
		    		}
		    	}
		    }
		}
	}
}

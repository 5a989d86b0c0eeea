package Statistics;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zenneTra.DbConnection;
import zenneTra.ModFlowInput;
import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

/** A programmer-defined agent. Responsible for choosing irrigation water use amount
 *  for each irrigated cell and irrigation choice for each dryland cells. maximize
 *  total revenue for each agent/county */

public class CountyAgent implements AgentType {
	
	// per-agent parameters
	String[] agentType;
	double[] lambda;
	double[] bfactor;
	
	public static final int TSpan = 14; // total time span, 14y(1993-2006)
	public static final int ini_year = 1993; //simulation starting year
	public static final int crops = 4; // number of crops

	/**
	 * Per-crop arrays follow the column order used in cropinfo: corn, sorghum, wheat, soybean.
	 */
	static final double[] TC = {0.0800, 0.0800, 0.0600, 0.06}; //technical cost
	static final double[] Fi = {84.72,  84.11,  74.92, 87.95}; // fixed investment
	static final double[] Fk = {78.21,  79.47,  69.06, 81.82}; // fixed variable cost
	static final double[] kc = {0.64, 0.6, 0.52, 0.60};  //crop coefficient
	static final double[] CPPrior = {2.06, 1.88, 3.24, 5.55};  //crop price
	static final double[][] CP = {{2.49,2.31,3.27,6.40}, {2.26,2.13,3.46,5.47}, {3.25,3.18,4.54,6.72}, 
		{3.56,2.34,4.76,6.72}, {2.44,2.21,3.37,6.48},{1.93,1.65,2.64,4.93},{1.83,1.58,2.48,    4.63}, 
		{1.85,1.88,2.61,4.54}, {1.98,1.93,2.78,4.38}, {2.31,2.31,3.57, 5.52}, {2.41,2.39,3.40, 7.35}, 
		{2.06,1.78,3.40,5.74}, {2.01,1.85,3.43,5.66}, {3.05,3.30,4.27,6.42}}; //crop price by year (14y)
	static final double[] CPStd = {0.55, 0.51, 0.70, 0.93};          // crop price std
	/**
	 * Indexed by the agent's position j (0 to 45), not by its agent number.
	 */
	static final double[] PcpPrior = {20.06, 18.71, 17.56, 23.71, 21.05, 18.4, 15.92, 17.61, 18.03, 
		24.89, 26.59, 20.48, 18.1, 20.81, 21.79, 24.1, 22.82, 17.76, 15.91, 18.52, 
		22.94, 25.03, 26.91, 19.9, 22.23, 22.19, 20.89, 21.21, 22.25, 19.9, 18.73,
		20.24, 21.05, 18.81, 16.57, 17.43, 19.29, 19.02, 13.97, 21.39, 21.24, 19.17,
		22.43, 19.32, 17.38, 15.44}; // prior precipitation mean for each of the 46 agents
	static final double[] PcpStd = {4.05, 4.24, 3.85, 5.96, 4.90, 3.85, 3.43, 3.78, 3.83, 5.90, 6.49, 4.39,
		3.81, 4.47, 4.72, 6.23, 5.13, 3.91, 3.43, 4.00, 5.12, 5.93, 6.25, 4.60, 5.52, 4.77, 4.77, 4.98, 
		5.22, 4.79, 4.35, 4.63, 4.90, 3.95, 3.97, 4.09, 4.86, 4.70, 3.65, 5.51, 4.98, 4.44, 5.51, 4.45,
		4.25, 3.91}; // precipitation variation
	final double B = 0.90; // irrigation efficiency

	// Test parameters
	public final double s1 = 1.0;                              // a normal water supply
	public final double s2 = 1.0;                              // no attention to allotment

	public CountyAgent(){

		// Per-agent arrays are indexed by position j in ReadInfo.agentIndex.
		agentType = new String[ReadInfo.agents]; // 46 agents

		lambda = new double[ReadInfo.agents]; // risk aversion

		bfactor = new double[ReadInfo.agents]; // bias correction factor

	}

	/**
	 * Call this function to get the optimal water use for each year and this function is used for a 
	 * simple case version
	 * 
	 * results: agent irrigated area and irrigation depth 
	 * 		   for each crop in each agent
	 *         agent profit for each crop in each agent
	 *
	 */
	
	public void getOptWatUse(int year_num, boolean opt) throws IOException {


		int agentNo = 0;
		String fileName = "";
		String fileName1 = "";
		String fileName2 = "";
		String fileName3 = "";
		String fileName4 = "";

		if (opt){ // optimal irrigation


			fileName = "RRCA/RRCA/"+"opt/"+year_num+"/watuseprofit."+year_num; 
			fileName1 = "RRCA/RRCA/"+ "opt/"+year_num+"/agAreaR."+year_num;
			fileName2 = "RRCA/RRCA/"+ "opt/"+year_num+"/agWatR."+year_num;
			
			// Belief parameters are set only in the starting year and kept in the fields, so later
			// years reuse them only when this same instance handles every year. The loop indexes
			// by position j, while boldAgent is matched against the agent number.
			if (year_num == RRBProjectViewer.ys){
				//read agent water use belief parameters
				for (int j=0;j<ReadInfo.agents;j++){
					agentNo = ReadInfo.agentIndex[j];
					agentType[j] = "cautious";
					lambda[j] = cAgent_crop_lambda;
					bfactor[j] = 1.0;
						for (int ag: boldAgent){ // agents who are more bold
							if (agentNo==ag){
								agentType[j] = "bold";
								lambda[j] = bAgent_crop_lambda;
								bfactor[j] = 1.0; 
								break;
							}
						}
					}
				}
			} else{ // non-optimal irrigation	
			
				fileName = "RRCA/RRCA/"+"nonopt/"+year_num+"/watuseprofit."+year_num;
				fileName1 = "RRCA/RRCA/"+ "nonopt/"+year_num+"/agAreaR."+year_num;
				fileName2 = "RRCA/RRCA/"+ "nonopt/"+year_num+"/agWatR."+year_num;

			}

			// One writer is shared by every task; lines are written under a lock so each agent's
			// line stays whole.
			FileWriter fstream = new FileWriter(fileName);
			BufferedWriter bf = new BufferedWriter(fstream);

			/*
			 *  read precip and potential ET observations
			 *  fileName3 = precip; fileName4 = potential ET 
			 */
			fileName3 = "utility/"+year_num+"/a"+year_num+".pcp";
			fileName4 = "utility/"+year_num+"/agentPET_"+year_num+".evt";
			
			ReadInfo.readPcp(fileName3);
			ReadInfo.readpotET(fileName4);

		    int processorCount = Runtime.getRuntime().availableProcessors();
		    // The pool is sized to the processor count but is used only when opr is "hpc". With
		    // "seq", each task runs on the calling thread.
		    ExecutorService exec = Executors.newFixedThreadPool(processorCount);

			for ( int j=0; j < ReadInfo.agents; j++) {
				agentNo = ReadInfo.agentIndex[j];	
				
				if("seq".equals(RRBProjectViewer.opr)) {
					CountyAgentTask countyA = new CountyAgentTask(year_num,j, agentNo, bf);
					countyA.run();
				}else if ("hpc".equals(RRBProjectViewer.opr)){

				  exec.execute(new CountyAgentTask(year_num,j, agentNo, bf));

				}
			}
			// The writer is flushed and closed only after the pool wait, because tasks write to
			// it.
			exec.shutdown();
			try {
				exec.awaitTermination(200, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			bf.flush();
			bf.close();
			// The area and water maps are written only after all agents have run.
			ReadInfo.writeMaptoFile(ReadInfo.agentBetaMap, fileName1); 
			ReadInfo.writeMaptoFile(ReadInfo.agentGammaMap, fileName2);
	}  
	
	// runnable class implements individual tasks on the agent loop for multiprocessor
	class CountyAgentTask implements Runnable
    {
        private int year_num;
        private int j;
        private int agentNo;
        private BufferedWriter bf;
        public CountyAgentTask(int year_num, int j, int agentNo, BufferedWriter bf)
        {
            this.year_num=year_num;
            this.j=j;
            this.agentNo = agentNo;
            this.bf = bf;
        }
        @Override
        public void run() {

			double ret = 0.0; // reference crop ET
			double iw = 0.0; 
			double obsPcp = 0.0;
			double[] acpr = new double[crops]; // agriculture crop price received
			double[] cropInfo = new double[2*crops]; // array contains crop price means and std information	
			double PcpPost = 0.0;
			double PcpStdPost = 0.0;
			double[] cpPost = new double[crops]; // crop price means
			double[] cpStdPost = new double[crops]; // crop price std
			double[] khPost = new double[crops]; 
			double[] nuPost = new double[crops];
			double[] mupr = new double[crops]; // crop price prior means
			double[] sigmapr = new double[crops]; // crop price prior std
			double[] bayePara = new double[4];                    // Bayesian updating parameters
			boolean wFlag = true;
			
			// Reference ET is taken as 0.8 of the agent's potential ET.
			ret = ReadInfo.agentPetMap.get(agentNo)*0.8;
			obsPcp = ReadInfo.agentPcpMap.get(agentNo);
			// Prices are looked up by years since 1993, so year_num must fall within the 14 rows
			// of CP.
			acpr = CP[year_num - ini_year];// crop prices received
			
			Connection conn = null;
			Statement selectStmt = null;
		    try{
			    conn = DbConnection.getConnection();
			    selectStmt = conn.createStatement();

		        String selectQuery = new StringBuilder("select water_depth from actgwusearea ")
		        		.append("where agent = ").append(agentNo)
		        		.append(" and year = ").append(year_num)
		        		.append(" ;").toString();
	       
		        // If several rows match, the last one wins; if none match, iw stays 0.
		        ResultSet rs = selectStmt.executeQuery(selectQuery);
		        while(rs.next()){
		        			iw = rs.getDouble(1);
		        		}
		        conn.close();
		      }catch(Exception e){System.out.println("Error: read water depth!");} 
		    
			if (RRBProjectViewer.opt){ // if simulate optimal irrigation situation

				// After the first year the prior is the posterior written to the database for the
				// previous year; in the first year cpPost and PcpPost stay zero, and the getIni
				// methods use the built-in priors instead.
				int lastYear = year_num - 1;
				if (year_num > ini_year){
					cropInfo = ReadInfo.readPriorCropInfoFromDB(lastYear, agentNo); //read crop price stats means and std
					
					for(int i=0; i< CountyAgent.crops; i++ ) {
						
						cpPost[i] = cropInfo[2*i];
						cpStdPost[i] = cropInfo[2*i+1];
						
					}
					
					PcpPost = ReadInfo.readPriorPrecpInfoFromDB(lastYear, agentNo)[0]; //read precipitation and std
					PcpStdPost = ReadInfo.readPriorPrecpInfoFromDB(lastYear, agentNo)[1]; //read precipitation and std

				}
				
				// bayePara holds kappa, mean, degrees of freedom and std at indices 0 to 3. cpPost
				// and cpStdPost are overwritten with the new mean and std, so this year's
				// posterior is what gets written below.
				for(int i=0; i< CountyAgent.crops; i++ ) {
					bayePara = getIniParameter(year_num, acpr[i], i, cpPost, cpStdPost, agentType[j]); 
					
					khPost[i] = bayePara[0];
					mupr[i] = bayePara[1];
					cpPost[i] = bayePara[1];
					nuPost[i] = bayePara[2];
					sigmapr[i] = bayePara[3];
					cpStdPost[i] = bayePara[3];
				}
	
				bayePara = getPcpIniParameter(year_num, obsPcp, j, PcpPost, PcpStdPost, agentType[j]);
				
				PcpPost = bayePara[1];
				double nmup = bayePara[1]; // updated precipitation mean
				double nnup = bayePara[2]; // updated degree of freedom, same as nu
				double nkp = bayePara[0]; // updated kappa
				double npsig = bayePara[3]; // updated std
				PcpStdPost = bayePara[3]; // updated std
				
				try {
					if (RRBProjectViewer.cali){
						double Qobs = ReadInfo.readTotalWaterUseFromDB(year_num, agentNo);
						// In calibration, wFlag goes in as false and optVal[0] replaces lambda[j].
						// The flag returned by the annealer decides whether the final call writes
						// its outputs.
						wFlag = false;
						SAnnealing sa = new SAnnealing(year_num, agentNo, j, lambda[j],acpr, mupr, 
								sigmapr, nnup,nkp,nmup,npsig,ret,iw,obsPcp,Qobs,wFlag,bf); 
						sa.opti();
						double[] optVal = sa.getOptimalVal();
						wFlag = sa.getWFlag();
						getAgentOptUtility(year_num,agentNo,optVal[0],bfactor[j],acpr,mupr,sigmapr,nnup,nkp,nmup,npsig,ret,iw,obsPcp, 
								RRBProjectViewer.opt,agentType[j],wFlag, bf); // use wFlag to indicate whether totwatuse is to be outputted
					} else{
						getAgentOptUtility(year_num,agentNo,lambda[j],bfactor[j],acpr,mupr,sigmapr,nnup,nkp,nmup,npsig,ret,iw,obsPcp, 
								RRBProjectViewer.opt,agentType[j],wFlag, bf); // use wFlag to indicate whether totwatuse is to be outputted
					}

				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				// The row written here is read back next year as the prior.
				ReadInfo.writeBayparaToDB(year_num, agentNo, lambda[j], cpPost, cpStdPost, PcpPost, PcpStdPost, agentType[j]);

			}else{ 
				try {
					getAgentProfit(year_num,agentNo,ret,iw,obsPcp,acpr, RRBProjectViewer.opt, bf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }
	
	/**
	 * Only the exact string "cautious" chooses the slower-learning prior, with a larger kappa and
	 * fewer degrees of freedom; any other type gets the other branch. The first year uses the
	 * built-in price prior, later years the passed posterior.
	 */
	public double[] getIniParameter(int year_num, double obs, int i, double[] cpPost, double[] cpStdPost, String agType){

		int nh = 1; // hyperparameter equivalent sample weights
		double kh0,nnuh0;
		
		if (agType.equals("cautious")){
			kh0 = cAgent_crop_kpa; // less believable in new info
			nnuh0 = cAgent_crop_nu;
		} else{
			kh0 = bAgent_crop_kpa; // more believable in new info
			nnuh0 = bAgent_crop_nu;
		}
		
		double CP0;
		double CP0std;
		if (year_num == ini_year){
			CP0 = CPPrior[i];
			CP0std = CPStd[i];
		} else{
			CP0 = cpPost[i];
			CP0std = cpStdPost[i];
		}
		
		StatPara statPara = new StatPara(obs);
		statPara.assignPrior(kh0, nnuh0, CP0, CP0std, nh);
		return statPara.getUpdate();
		
	}

	/**
	 * Same as the price update, but with a prior weight of 5 and a per-agent precipitation prior
	 * indexed by position j.
	 */
	public double[] getPcpIniParameter(int year_num, double obs, int j, double PcpPost, double PcpStdPost, String agType){

		int nh = 5; 
		double kp0,nnup0;
		
		if (agType.equals("cautious")){
			kp0 = cAgent_pre_ka;
			nnup0 = cAgent_pre_nu;
		}else{
			kp0 = bAgent_pre_ka;
			nnup0 = bAgent_pre_nu;
		}

		double Pcp0;
		double Pcp0std;
		if (year_num == ini_year){
			Pcp0 = PcpPrior[j];
			Pcp0std = PcpStd[j];
		} else{
			Pcp0 = PcpPost;
			Pcp0std = PcpStdPost;
		}
		
		StatPara statPara = new StatPara(obs);
		statPara.assignPrior(kp0, nnup0, Pcp0, Pcp0std, nh);
		return statPara.getUpdate();
		
	}
	
	/**
	 * Optimizes areas, then depths, for one agent, and returns total water use. When wFlag is set,
	 * it also stores results and feeds them back.
	 */
	public double getAgentOptUtility(int year_num, int agentNo, double lambda,double bfact, double[] acpr,
			double[] mupr, double[] sigmapr, double nnup,double nkp,double nmup,double npsig,double ret, double iw, double obsPcp, 
			boolean opt, String agType, boolean wFlag, BufferedWriter bf) throws IOException {

			int pCrops = 0; // number of planted crops
			// obsPcp is in inches; 25.4 converts it to mm.
			double tr = obsPcp*25.4; // seasonal precipitation in mm
			double totWatuse = 0.0;
			ArrayList<Double> varList; // arraylist to contain all crop related parameters

			double[] tca = new double[crops]; // total crop area
			double[] ntca = new double[crops]; // new total crop area
			double[] ica = new double[crops]; // irrigated crop area
			double[] nica = new double[crops]; // irrigated crop area
			double[] dca = new double[crops]; // dryland crop area

			double[] mCropY = new double[crops]; // crop yields in mean
			double[] dCropY = new double[crops]; // dryland crop yields
			double[] cw = new double[crops]; //irrigation cost
			double[] ratio = new double[crops]; // dryland to mean yield ratio
			double[] ET = new double[crops]; // crop potential ET
			double[] crop_profit = new double[crops]; // crop profit from each crop

			/***************************************************************************/
			// NASS/PMP model joint falling back process

			ArrayList<Double> ca = (ArrayList<Double>)ReadInfo.cropAreaMap.get(agentNo); //read a agent crop area
			Double[] cArray = new Double[ca.size()];
			ca.toArray(cArray);

				for (int i=0; i < crops; i++){
					// Each crop-area list packs total areas at indices crops-1 to 2*crops-2 and
					// irrigated areas right after. With 4 crops, crop 0 reads total area from
					// index 3 and irrigated area from index 7, so the list needs at least 11
					// entries.
					tca[i] = cArray[i+crops-1]; // total crop area
					ica[i] =cArray[i+2*crops-1];
					dca[i] = tca[i] - ica[i];

					nica[i] = 1*ica[i];
					ntca[i] = nica[i] + dca[i]; //total water use area
				}

			cw = getAgentEnergyCost(agentNo,ica,ntca,cw); //get agent level cost from read agent crop irrigation area
			mCropY = getAgentCropYield(agentNo, mCropY); // mean crop yields
			ET = getET(agentNo,ET); 
			ratio = getRatio(agentNo,ratio);

			for (int k =0; k<crops; k++){
				dCropY[k] = mCropY[k]*ratio[k]; // ratio calculated from same year
			}

			/*************************************************************************
			 * 
			 * Initial values: a quarter of irrigated and dryland areas
			 **************************************************************************/
			double[] iniVal = new double[2*crops];

			// Initial guess for the area solver: a quarter of each irrigated and dryland area.
			for (int i=0; i< crops; i++){
				iniVal[i] = 0.25*nica[i];
				iniVal[i+crops] = 0.25*dca[i];
			}

			double aveoptwat = 0.0;
			double aprofit = 0.0;
			double ETo = 0.0;
			double ETc = 0.0;
			double[] ER = new double[crops]; 

			/**************************************************************************
			 * 
			 * ER[i] = Fn(E,crop ET, TE)
			 **************************************************************************/
			varList = new ArrayList<Double>();

			double tr0 = tr;
			for(int i=0; i< crops; i++){

				// Each crop caps the season's rain at its own crop ET.
				tr = tr0;
				if (tr>kc[i]*ret){
					tr = kc[i]*ret;
				}
				ETo = ret;
				ETc = kc[i]*ETo;

				// Seasonal rain is spread over 5 months. Above 12 mm per month the
				// effective-rainfall formula applies, and the result is capped by both rain and
				// crop ET. At or below 12 mm per month, all rain counts as effective.
				if (tr/5.0 > 12){  
					double ERm = Math.max(0.0,(1.253*Math.pow(tr/5.0, 0.824)-2.935)*Math.pow(10,0.001*ETc/5.0)*5.0);
					ER[i] = Math.min(Math.min(ERm,tr),ETc); //because ER is 5 months
				}else{
					ER[i] = tr;
				}
				ER[i] = ER[i]/25.4; //transfers from mm to inch

				// rainfed crop yield under water deficit
				if (!(ETc==0)){
					// Yield drops 1.05 times the relative water deficit. Example: ER covers 80% of
					// ETc, so yield is 1 - 1.05*0.2 = 0.79 of the mean.
					double rainfedCropY = mCropY[i]*(1-1.05*(1-ER[i]*25.4/ETc));
					if (rainfedCropY <0) rainfedCropY = mCropY[i];
					// The dryland yield is only ever lowered here, never raised.
					if (rainfedCropY < dCropY[i]){
						dCropY[i] = rainfedCropY;			
					}
				}

				varList.add(TC[i]);
				varList.add(cw[i]);
				varList.add(Fi[i]);
				varList.add(Fk[i]);

				varList.add(mCropY[i]); 
				varList.add(dCropY[i]);

				varList.add(kc[i]);
				varList.add(mupr[i]);
				varList.add(sigmapr[i]);
				
				varList.add(ret);
				varList.add(B); //irrigation efficiency
				varList.add(nnup);
				varList.add(nkp);
				varList.add(nmup);
				varList.add(npsig);
				varList.add(lambda);

			}

			/*****************************************************************************
			 * 
			 * Sampling from a baysian probability function (M posteriori)
			 *****************************************************************************/

			int crp = 0, count = 0;

			// varList holds 16 values per crop, in the order they were added. This reshape turns
			// it into one row per crop, so the add order above is the column order the optimizers
			// see.
			double[][] listOfVariables = new double[crops][varList.size()/crops];

			for(double vars : varList){
				listOfVariables[crp][count] = vars;
				if(count < (varList.size()/crops)-1){
					count++;
				}else{	
					count = 0;
					crp++;
				}
			}
			
			System.out.println("agent:" + agentNo);
			
			double[] expCropYield = new double[crops]; // crop yield
			double[] expSquareCropYield = new double[crops]; // crop yield^2
			double[] varCY = new double[crops]; // crop yield variation 
			double[] expIrrgDepth = new double[crops]; // expected irrigation water depth 
			double[] samples = new double[3]; // temporary combined crop growth model parameter array

			for (int j = 0; j<crops; j++){ 

				ModelSampling samp = new ModelSampling(mCropY[j], dCropY[j], kc[j], ret, B, nnup, nkp, nmup, npsig);

				samples = samp.getSamples();
				// Only the sampled depth is scaled by the bias factor; the yield moments are not.
				expIrrgDepth[j] = samples[0]*bfact; //bias corrected expected irrigation water
				expCropYield[j] = samples[1]; // expected yield
				expSquareCropYield[j] = samples[2]; // expectation of square of yield
				// Variance is E[Y²] - E[Y]²; abs keeps it non-negative.
				varCY[j] = Math.abs(expSquareCropYield[j] - Math.pow(expCropYield[j], 2.0));
			}
			
			double availWater = 0.0;
			double totArableArea = 0.0;
			for(int i=0;i<ica.length;i++){
				// Available water is the observed depth times the total irrigated area.
				availWater += 1.0*iw*ica[i];
				totArableArea += ntca[i];
			}

			AgentPlantedArea agentPlantedArea = new AgentPlantedArea(crops,totArableArea,availWater,listOfVariables, 
				expCropYield, expSquareCropYield, varCY,expIrrgDepth,iniVal);

			double[] plantedCropArea;
			
			// Both the NLP calls and the writes to bf lock this CountyAgent, so tasks in the pool
			// run one optimization at a time.
			synchronized (this){
			agentPlantedArea.OptimizeNLP();
			plantedCropArea = agentPlantedArea.getState();				
			agentPlantedArea.dispose();
			}
			
			System.out.format("X=%s%n", AgentPlantedArea.FORMAT(plantedCropArea));
			
			// startPoint and the solver state share one layout: depths at 0 to 3, irrigated areas
			// at 4 to 7, dryland areas at 8 to 11. Exact zeros are raised to 0.01 so no start
			// value is exactly zero.
			double[] startPoint = new double[crops*3];
			double newTotArableArea = 0.0;
			
			System.arraycopy(expIrrgDepth, 0, startPoint, 0, crops);
			System.arraycopy(plantedCropArea, 0, startPoint, crops, 2*crops);
			
			for(int i=0; i<startPoint.length; i++){
				if(startPoint[i]==0.0){
					startPoint[i]=0.01;
				}
			}

			for(int i=0; i<plantedCropArea.length; i++){
				newTotArableArea += plantedCropArea[i];
			}
			
			AgentWaterUseArea agentWaterUseArea = new AgentWaterUseArea(crops,plantedCropArea,newTotArableArea, 
				iw,availWater,ER,listOfVariables,startPoint);
			
			double[] optwat1;

			synchronized (this){
			agentWaterUseArea.OptimizeNLP();
			optwat1 = agentWaterUseArea.getState();	
			agentWaterUseArea.dispose();
			}

			// A NaN depth ends the whole JVM with exit status 0.
			for(int i=0; i<crops; i++){
				if(Double.isNaN(optwat1[i])){
					System.out.println("optimal water use is not a number!");
					System.exit(0);
				}
				// Crops whose irrigated area is under 0.1 get no irrigation depth.
				if(optwat1[i+crops]<0.1){
					optwat1[i] = 0.0;
				}
			}
			
			System.out.format("X=%s%n", AgentWaterUseArea.FORMAT(optwat1));
			
			// pCrops counts only crops with a depth above 0.01. Example: depths 10, 0, 5, 0 give
			// aveoptwat = 15 / 2 = 7.5.
			pCrops = crops;
			for (int i=0; i<crops; i++){
				if (optwat1[i] <= 0.01) {
					pCrops--;
					optwat1[i] = 0.0; // clear negative solution, eliminate unreasonable numbers
				}
				if (optwat1[i+crops] <= 0.01) optwat1[i+crops] = 0.0;
				if (optwat1[i+2*crops] <= 0.01) optwat1[i+2*crops] = 0.0;
				aveoptwat += optwat1[i]; // average water use amount 
			}
			
			for(int i=0;i<crops;i++){
				// totWatuse is the sum of depth times irrigated area. It is returned even when
				// wFlag is false and nothing is written.
				totWatuse += optwat1[i]*optwat1[crops+i];
			}
			
			// With wFlag false, the database row, the feedback update, the output line and the
			// pause are all skipped.
			if(wFlag){

			double []CY = new double[crops];

			for(int i =0; i < crops; i++){
				
				// The full requirement is (kc*ret/25.4 - ER)/B inches; below it, yield climbs from
				// dryland toward the mean. Example: B*depth at half the net need gives 1 -
				// 0.5^(10/9) ≈ 0.537 of the yield gap.
				if(optwat1[i]<(kc[i]*ret/25.4-ER[i])/B){
					CY[i] = dCropY[i]+(mCropY[i]-dCropY[i])*(1-Math.pow((1-B*optwat1[i]/(kc[i]*ret/25.4-ER[i])),10.0/9.0) ); 
				}else{
					CY[i] = mCropY[i];
				}	
				// TC is charged per unit of yield, cw per inch of water, and Fi or Fk per acre.
				crop_profit[i] = optwat1[i+crops]*(acpr[i]*CY[i] - TC[i]*CY[i] - cw[i]*optwat1[i] - Fi[i]) 
				+ optwat1[i+2*crops]*(dCropY[i]*acpr[i] - TC[i]*dCropY[i] -Fk[i]); 
				aprofit += crop_profit[i];
			}

/**************************************************************************************************************
 * Write across crops for the same agent for one year
 **************************************************************************************************************/
				Connection conn = null;
				Statement insertStmt = null;		
				try{
					conn = DbConnection.getConnection();
					insertStmt = conn.createStatement();
					String insertQuery = new StringBuilder("insert into cropinfo(scenario, year, opt, agent, agentType,")
							.append(" lambda, er_corn, er_sorghum, er_wheat, er_soybean,")
							.append(" exp_water_corn, exp_water_sorghum, exp_water_wheat, exp_water_soybean,")
							.append(" ir_cy_corn, ir_cy_sorghum, ir_cy_wheat, ir_cy_soybean,")
							.append(" d_cy_corn, d_cy_sorghum, d_cy_wheat, d_cy_soybean,")
							.append(" water_corn, water_sorghum, water_wheat, water_soybean, ")
							.append(" irri_corn, irri_sorghum, irri_wheat, irri_soybean, ")
							.append(" dry_corn, dry_sorghum, dry_wheat, dry_soybean")
							.append(") values(").append(RRBProjectViewer.scenario)
							.append(",").append(year_num)
							.append(",").append("'").append(opt)
							.append("'").append(",").append(agentNo)
							.append(",").append("'").append(agType)
							.append("'").append(",").append(lambda)
							.append(",").append(ER[0]).append(",").append(ER[1]) // er
							.append(",").append(ER[2]).append(",").append(ER[3])
							.append(",").append(expIrrgDepth[0]).append(",").append(expIrrgDepth[1]) // expected irrigation depth
							.append(",").append(expIrrgDepth[2]).append(",").append(expIrrgDepth[3])
							.append(",").append(CY[0]).append(",").append(CY[1]) // irrigated crop yield
							.append(",").append(CY[2]).append(",").append(CY[3])
							.append(",").append(dCropY[0]).append(",").append(dCropY[1]) // dryland crop yield
							.append(",").append(dCropY[2]).append(",").append(dCropY[3])
							.append(",").append(optwat1[0]).append(",").append(optwat1[1]) // water use
							.append(",").append(optwat1[2]).append(",").append(optwat1[3])
							.append(",").append(optwat1[4]).append(",").append(optwat1[5]) // irrigated land
							.append(",").append(optwat1[6]).append(",").append(optwat1[7])
							.append(",").append(optwat1[8]).append(",").append(optwat1[9]) // dry land
							.append(",").append(optwat1[10]).append(",").append(optwat1[11])
							.append(");").toString();
					insertStmt.execute(insertQuery);
					conn.close();
				}catch(Exception e){System.out.println("Error: read stream output file!");} 

			if(pCrops!=0){ 
				aveoptwat /= pCrops;
			} else{
				aveoptwat = 0.0; // agent have no crops planted
			}

			FeedbackLoop feedback = new FeedbackLoop(agentNo,aveoptwat); // start a feedback loop
			
			double oTotIrr=0.0;
			double nTotIrr=0.0;
			double aveWat=0.0;
			double totWat=0.0;
			double orgWat=0.0;
			
			// i runs from 4 to 7, so optwat1[i] is an irrigated area and optwat1[i-4] is its
			// depth.
			for(int i=4;i<8;i++){
				oTotIrr += ica[i-4]; // original total irrigation area
				nTotIrr += optwat1[i]; // new total irrigation area under optimal solution water use plan
				totWat += optwat1[i-4]*optwat1[i]; //total optimal water use
				orgWat += ica[i-4]*iw;
			}
			
			// With no irrigated area left, the average falls back to the observed depth iw.
			if(nTotIrr!=0.0){
				aveWat = totWat/nTotIrr;//average water use
			} else{
				aveWat = 1.0*iw;
			}
			
			feedback.updateAGW(oTotIrr,nTotIrr);
			feedback.updatePmp(orgWat,totWat);
			
			synchronized(this){
				bf.write(String.format("%6d %6d %10.3f %15.2f %15.2f %15.2f %15.2f %15.2f",agentNo,year_num,aveoptwat,crop_profit[0],crop_profit[1],
						crop_profit[2],crop_profit[3],aprofit));	
	
				bf.newLine();
			}
			
			try {
				// Each agent pauses 600 ms after writing its output.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				System.out.println("take a rest!");
				e.printStackTrace();
			}
			
				}
			return totWatuse;
	}


	/**
	 * Baseline run: each irrigated crop keeps the observed depth iw on its current areas, with no
	 * optimization. Synchronized on this instance, so calls do not overlap.
	 */
	public synchronized void getAgentProfit(int year_num, int agentNo, double ret, double iw, double obsPcp, double[] acpr, boolean opt, 
			BufferedWriter bf) throws IOException {

			
			int pCrops = 0; // number of planted crops
			double tr = obsPcp*25.4; // seasonal precipitation in mm

			String agType = "undefined";

			double[] tca = new double[crops]; // total crop area
			double[] ntca = new double[crops]; // new total crop area
			double[] ica = new double[crops]; // irrigated crop area
			double[] nica = new double[crops]; // irrigated crop area
			double[] dca = new double[crops]; // dryland crop area

			double[] mCropY = new double[crops]; // crop yields in mean
			double[] dCropY = new double[crops]; // dryland crop yields
			double[] cw = new double[crops]; //irrigation cost
			double[] ratio = new double[crops]; // dryland to mean yield ratio
			double[] ET = new double[crops]; // crop potential ET
			double[] crop_profit = new double[crops]; // crop profit from each crop


			/***************************************************************************/
			// NASS/PMP model joint falling back process

			ArrayList<Double> ca = (ArrayList<Double>)ReadInfo.cropAreaMap.get(agentNo); //read a agent crop area
			Double[] cArray = new Double[ca.size()];
			ca.toArray(cArray);

				for (int i=0; i < crops; i++){
					tca[i] = cArray[i+crops-1];
					ica[i] =cArray[i+2*crops-1];
					dca[i] = tca[i] - ica[i];

					nica[i] = 1*ica[i]; //increase area is correlated to initial irrigation area			
					ntca[i] = nica[i] + dca[i]; //total water use area
				}
			

			cw = getAgentEnergyCost(agentNo,ica,ntca,cw); //get agent level cost from read agent crop irrigation area

				mCropY = getAgentCropYield(agentNo, mCropY); // mean crop yields
			ET = getET(agentNo,ET);		
			ratio = getRatio(agentNo,ratio); 

			for (int k =0; k<crops; k++){
				dCropY[k] = mCropY[k]*ratio[k]; // ratio calculated from same year
			}

			/*************************************************************************
			 * 
			 * Static irrigation: current water depth on the current areas
			 **************************************************************************/
			double[] iniVal = new double[3*crops];
			
			for(int i=0;i<crops;i++){
				
				// Crops with no irrigated area get depth 0 and are left out of pCrops.
				if(nica[i]!=0){
					iniVal[i] = 1.0*iw; // static irrigation
				}else{
					iniVal[i] = 0.0;
				}
				iniVal[i+crops] = nica[i];
				iniVal[i+2*crops] = dca[i];
			}
			
			double aveoptwat = 0.0;
			double aprofit = 0.0;
			double ETo = 0.0;
			double ETc = 0.0;
			double[] ER = new double[crops]; 

			/**************************************************************************
			 * 
			 * ER[i] = Fn(E,crop ET, TE)
			 **************************************************************************/
			double tr0 = tr;
			for(int i=0; i< crops; i++){

				// Each crop caps the season's rain at its own crop ET.
				tr = tr0;
				if (tr>kc[i]*ret){
					tr = kc[i]*ret;
				}
				ETo = ret;
				ETc = kc[i]*ETo;

				if (tr/5.0 > 12){
					double ERm = Math.max(0.0,(1.253*Math.pow(tr/5.0, 0.824)-2.935)*Math.pow(10,0.001*ETc/5.0)*5.0);
					ER[i] = Math.min(Math.min(ERm,tr),ETc); //because ER is 5 months
				}else{
					ER[i] = tr;
				}
				ER[i] = ER[i]/25.4; 

				// rainfed crop yield under water deficit
				if (!(ETc==0)){
					double rainfedCropY = mCropY[i]*(1-1.05*(1-ER[i]*25.4/ETc));
					if (rainfedCropY <0) rainfedCropY = mCropY[i];
					if (rainfedCropY < dCropY[i]){
						dCropY[i] = rainfedCropY;			
					}
				}
			}

			pCrops = crops;
			for (int i=0; i<crops; i++){
				if (iniVal[i] ==0) pCrops--;
				aveoptwat += iniVal[i]; // average water use amount 

			}
			if(pCrops!=0){ 
				aveoptwat /= pCrops;
			} else{
				aveoptwat = 0.0; // agent have no crops planted
			}

			double []CY = new double[crops];

			for(int i =0; i < crops; i++){

				if(iniVal[i]<(kc[i]*ret/25.4-ER[i])/B){ 
					CY[i] = dCropY[i]+(mCropY[i]-dCropY[i])*(1-Math.pow((1-B*iniVal[i]/(kc[i]*ret/25.4-ER[i])),10.0/9.0) );
				}else{
					CY[i] = mCropY[i];
				}	

				crop_profit[i] = iniVal[i+crops]*(acpr[i]*CY[i] - TC[i]*CY[i] - cw[i]*iniVal[i] - Fi[i]) 
				+ iniVal[i+2*crops]*(dCropY[i]*acpr[i] - TC[i]*dCropY[i] - Fk[i]); 
				aprofit += crop_profit[i];
			}

/**************************************************************************************************************
 * Write across crops for the same agent for one year
 **************************************************************************************************************/
				Connection conn = null;
				Statement insertStmt = null;		
				try{
					conn = DbConnection.getConnection();
					insertStmt = conn.createStatement();
					String insertQuery = new StringBuilder("insert into cropinfo(scenario, year, opt, agent, agentType,")
							.append(" lambda, er_corn, er_sorghum, er_wheat, er_soybean,")
							.append(" exp_water_corn, exp_water_sorghum, exp_water_wheat, exp_water_soybean,")
							.append(" ir_cy_corn, ir_cy_sorghum, ir_cy_wheat, ir_cy_soybean,")
							.append(" d_cy_corn, d_cy_sorghum, d_cy_wheat, d_cy_soybean,")
							.append(" water_corn, water_sorghum, water_wheat, water_soybean, ")
							.append(" irri_corn, irri_sorghum, irri_wheat, irri_soybean, ")
							.append(" dry_corn, dry_sorghum, dry_wheat, dry_soybean")
							.append(") values(").append(RRBProjectViewer.scenario)
							.append(",").append(year_num)
							.append(",").append("'").append(opt)
							.append("'").append(",").append(agentNo)
							.append(",").append("'").append(agType)
							.append("'").append(",").append(0.0)
							.append(",").append(ER[0]).append(",").append(ER[1])
							.append(",").append(ER[2]).append(",").append(ER[3])
							.append(",").append(0.0).append(",").append(0.0)
							.append(",").append(0.0).append(",").append(0.0)
							.append(",").append(CY[0]).append(",").append(CY[1])
							.append(",").append(CY[2]).append(",").append(CY[3])
							.append(",").append(dCropY[0]).append(",").append(dCropY[1]) // dryland crop yield
							.append(",").append(dCropY[2]).append(",").append(dCropY[3])
							.append(",").append(iniVal[0]).append(",").append(iniVal[1])
							.append(",").append(iniVal[2]).append(",").append(iniVal[3])
							.append(",").append(iniVal[4]).append(",").append(iniVal[5])
							.append(",").append(iniVal[6]).append(",").append(iniVal[7])
							.append(",").append(iniVal[8]).append(",").append(iniVal[9])
							.append(",").append(iniVal[10]).append(",").append(iniVal[11])
							.append(");").toString();
					insertStmt.execute(insertQuery);
					conn.close();
				}catch(Exception e){System.out.println("Error: read stream output file!");} 

					
			FeedbackLoop feedback = new FeedbackLoop(agentNo,aveoptwat); // start a feedback loop
			double nTotIrr=0.0;
			
			for(int i=4;i<8;i++){
				nTotIrr += iniVal[i+crops]; // summed area passed to the feedback loop
			}
			
			
			feedback.updateAGW(nTotIrr/1,nTotIrr);
			feedback.updatePmp(iw,1.0*iw);

				bf.write(String.format("%6d %6d %10.3f %15.2f %15.2f %15.2f %15.2f %15.2f",agentNo,year_num,aveoptwat,crop_profit[0],crop_profit[1],
						crop_profit[2],crop_profit[3],aprofit));	

				bf.newLine();


				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					System.out.println("take a rest!");
					e.printStackTrace();
				}

	}

	/**
	 * Cost per inch of water for each crop. Crops with no irrigated area get a flat 8.5.
	 */
	public double[] getAgentEnergyCost(int agent, double[] ica, double[] ntca, double[] cw){

		int cellNum = 0; // cell number
		int pivot = 1; // pivot flag
		double fc = 2.86; // fuel cost, $/gallon
		double ec = 5.0; // equipment cost
		double lh = 5.0; // labor hours per acre
		double cl = 10.0; // cost of labor per hour

		double pmp = 1000.0; // pump rate in gal/min
		double pressure = 0.0;
		double DtGW = ModFlowInput.centroidDTGMap.get(agent);// depth to groundwater in feet
		// With a depth of zero, no pressure head is added.
		if (DtGW != 0){
			pressure = 45.0; // 45 psi
		}


		for(int i=0;i<crops;i++){
			// Example: DtGW = 100 and ntca = 100. The head is 203.95 ft, and cw ≈ 6.471 + 0.333 +
			// 0.374 - 0.489 + 2.914 ≈ 9.60. If ntca is 0, the labor term makes cw infinite.
			if(ica[i]!=0 && pmp!=0){
				// pressure converted to feet of head at 2.31 ft per psi
				cw[i] = (43560*7.48/(720*pmp))*fc*ec + (lh*cl)/((3-1.5*pivot)*ntca[i])+ 0.000009*Math.pow(DtGW+pressure*2.310,2)- 0.0024*(DtGW+pressure*2.310)+2.9137; 
				if (Double.isInfinite(cw[i])){
					System.out.println("agent:"+agent+" crop i: "+i+1+" is infinit");
				}
			}else{
					cw[i] = 8.5;
			}
		}
		return cw;

	}

	/**
	 * Copies every value in the list, so the list must hold no more than crops entries, in crop
	 * order.
	 */
	public double[] getAgentCropYield(int agent, double[] mCropY){
		int count = 0;
		ArrayList<Double> cy = (ArrayList<Double>)ReadInfo.cropYieldMap.get(agent);
		for(double yield : cy){
			mCropY[count] = yield;
			count++;
		}
		return mCropY;
	}

	/**
	 * The first crops entries of the per-agent list are ET values.
	 */
	public double[] getET(int agent, double[] ET){
		ArrayList<Double> etRatio = (ArrayList<Double>)ReadInfo.etRatioMap.get(agent);
		Double[] etr = new Double[etRatio.size()];
		etRatio.toArray(etr);

		for (int i=0; i<crops;i++){
			ET[i] = etr[i];
		}

		return ET;
	}

	/**
	 * The next crops entries, after the ET values, are the dryland-to-mean yield ratios; the list
	 * needs 2*crops entries.
	 */
	public double[] getRatio(int agent, double[] ratio){
		ArrayList<Double> etRatio = (ArrayList<Double>)ReadInfo.etRatioMap.get(agent);
		Double[] etr = new Double[etRatio.size()];
		etRatio.toArray(etr);

		for (int i=0; i<crops;i++){
			ratio[i] = etr[i+crops]; //ratio dim = 2*crops
		}

		return ratio;
	}
	


}

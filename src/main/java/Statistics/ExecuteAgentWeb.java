/*
 * Runs one agent's yearly decision as a thread. run reads the agent's scaled reference ET,
 * observed precipitation, actual crop prices and water depth. When RRBProjectViewer.opt is set, it
 * updates crop-price and precipitation parameters with Bayesian updates. These start from
 * CPPrior/PcpPrior in the initial year and from last year's posteriors in the database otherwise.
 * getAgentOptUtility then samples expected irrigation depth and yield, optimizes planted area and
 * then water use and area, computes yield and profit, rewrites the database rows and feeds the
 * area and water changes to FeedbackLoop4Cloud. The new posteriors are saved for next year's read.
 */
package Statistics;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import zenneTra.DbConnection;
import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

/**
 * Unqualified names such as crops, ini_year, CP, CPPrior, kc, TC, Fi, Fk and B are not declared
 * here, so they come from the CountyAgent hierarchy.
 */
public class ExecuteAgentWeb extends CountyAgent implements Runnable{
	
	private int year_num ;
	/**
	 * j is not assigned in this class, so it keeps its default 0 when run passes it on, which
	 * selects PcpPrior[0] and PcpStd[0].
	 */
	private int j ;
	private int agentNo ;
	/**
	 * Scenario number; it keys every database read, delete and insert together with agent and
	 * year.
	 */
	private int count ;
	
	
	private double  ckpa;
	private double  cnu;
	private double  pka ;
	private double  pnu ;
	private double  alambda ;
	/**
	 * Set by getAgentOptUtility from the feedback loop; they stay 0.0 when run skips optimization
	 * because opt is false.
	 */
	private double  beta = 0.0;
	private double  gamma = 0.0;
	
	
		
	/**
	 * ckpa and cnu seed the crop-price prior (kappa and nu), and pka and pnu seed the
	 * precipitation prior.
	 */
	public ExecuteAgentWeb(int year_num, int agentNo, double ckpa, double cnu, double pka, double pnu, double alambda, int count) {

		this.year_num = year_num;
		this.agentNo = agentNo;
		this.ckpa = ckpa;
		this.cnu = cnu;
		this.pka = pka;
		this.pnu = pnu;
		this.alambda = alambda;
		this.count = count;
		
		
	}

	
	
	

	@Override
	public void run() {
		
		ArrayList<Double> priceVal = new ArrayList<Double>();
		ArrayList<Double> precpVal = new ArrayList<Double>();
		ArrayList<Double> bayeParaArray = new ArrayList<Double>();
		ArrayList<Double> precpArray = new ArrayList<Double>();
		
		double ret = 0, iw = 0.0, obsPcp = 0.0;	
		double[] acpr;
		double[] cropInfo = new double[8];
		double PcpPost = 0.0;
		double PcpStdPost = 0.0;
		double [] cpPost = new double[crops];
		double [] cpStdPost = new double[crops];		
		double [] khPost = new double[crops];
		double [] nuPost = new double[crops];
		double [] mupr = new double[crops];
		double [] sigmapr = new double[crops];		
		double [] bayePara; //[kh,mu,nnu,sig];
		boolean wFlag = true; 
		
		// Both map lookups unbox their result, so an agent missing from either map throws here.
		ret = ReadInfo.agentPetMap.get(agentNo) * 0.8;
		obsPcp= ReadInfo.agentPcpMap.get(agentNo);
		// Picks the price row by years since ini_year, so year_num must be at least ini_year; for
		// example, ini_year+2 reads row 2.
		acpr = CP[year_num - ini_year];
		
			
		/* read water depth from actgwusearea */
		Connection conn = null;
		Statement selectStmt = null;
		try {
		conn = DbConnection.getConnection();
		selectStmt = conn.createStatement();
		
				
		// If several rows match, the loop keeps the last depth. With no row or any exception, iw
		// stays 0.0 and the run continues.
		String selectQuery = "select water_depth from actgwusearea where agent = "+agentNo+" and year = "+year_num+" ;";
		ResultSet rs = selectStmt.executeQuery(selectQuery);			
		while (rs.next()) { 
		      iw = rs.getDouble(1); 		      
		 }
		
		conn.close();
		
		}catch(Exception e) {	
			System.out.println("Error: read water depth!");
		}
		
		/* If climate is variable, needs Bayesian update at beginning of each year. */
		
		if(RRBProjectViewer.opt){//climate variable
			
			int lastYear = year_num-1;
			
			// In the initial year the posterior arrays stay zero, which is harmless because
			// getIniParameter then reads CPPrior instead.
			if(year_num > ini_year){
				
				//Read prior crop info from database
				cropInfo = ReadInfo.readPriorCropInfoFromDB(lastYear, agentNo, count);
				// cropInfo holds mean/std pairs per crop, so crop 1 reads cropInfo[2] and
				// cropInfo[3].
				for(int i=0; i<crops; i++){
					cpPost[i] = cropInfo[2*i];
					cpStdPost[i] = cropInfo[2*i+1];
				};//for i in 1:4
				
				//Read prior total precip from database
				PcpPost = ReadInfo.readPriorPrecpInfoFromDB(lastYear, agentNo, count)[0];
				PcpStdPost = ReadInfo.readPriorPrecpInfoFromDB(lastYear, agentNo, count)[1];				
			}
			
			// Each bayePara is laid out as [kappa, mu, nu, sigma]. mu and sigma act both as the
			// price belief passed to optimization and as the posterior saved below.
			for (int i= 0; i<crops;i++){			
				//update crop info with posterior parameters
				bayePara = getIniParameter(year_num, acpr[i], i, cpPost, cpStdPost); 
				khPost[i] = bayePara[0];	
				mupr[i] = bayePara[1];
				cpPost[i] = bayePara[1];
				nuPost[i] = bayePara[2];
				sigmapr[i] = bayePara[3];
				cpStdPost[i] = bayePara[3];
				priceVal.add(cpPost[i]);
				priceVal.add(cpStdPost[i]);
			};
			double nmup = 0.0;
			double nnup = 0.0; 
			double nkp = 0.0; 
			double npsig = 0.0;
			// The precipitation update uses this year's observed precipitation. Its four outputs
			// become the nnup, nkp, nmup and npsig arguments of the optimization.
			bayePara = getPcpIniParameter(year_num, obsPcp, j, PcpPost, PcpStdPost);
			PcpPost = bayePara[1];
			nmup = bayePara[1];
			nnup = bayePara[2];
			nkp = bayePara[0];
			npsig = bayePara[3];
			PcpStdPost = bayePara[3];
			precpVal.add(PcpPost);
			precpVal.add(PcpStdPost);
								
			try {
				getAgentOptUtility( year_num, agentNo, count, alambda, 
								    acpr, mupr, sigmapr, nnup, nkp, nmup, npsig,
								    ret, iw,obsPcp,RRBProjectViewer.opt);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			// Runs even if the optimization threw IOException, so next year's readPrior calls
			// still find this year's posteriors.
			ReadInfo.writeBayparaToDB(year_num,agentNo,count,alambda,cpPost,cpStdPost,PcpPost,PcpStdPost,"undefined");
			
		};//opt	
		
				
	}
	
	
	/**
	 * Takes the prior mean/std from CPPrior and CPStd in the initial year, else from the passed
	 * posterior arrays. It then combines that prior with one observation (nh = 1) through StatPara
	 * and returns its [kappa, mu, nu, sigma] update.
	 */
	public double[] getIniParameter(int year_num, double obs, int i, double[] cpPost, double[] cpStdPost){
				
		int nh = 1;		
		double kh0,nnuh0,CP0,CP0std;	
		
		kh0 = ckpa;			
		nnuh0 = cnu;
		
		if (year_num == ini_year){
			CP0 = CPPrior[i];
			CP0std = CPStd[i];
		}else{
			CP0 = cpPost[i];	
			CP0std = cpStdPost[i];		
		};
		
		StatPara statPara = new StatPara(obs);
		statPara.assignPrior(kh0,nnuh0, CP0,CP0std, nh);
		return statPara.getUpdate();
	
	}
	
	/**
	 * Works like getIniParameter for precipitation, but with nh = 5 and a single scalar posterior
	 * instead of per-crop arrays.
	 */
	public double[] getPcpIniParameter(int year_num, double obs, int j, double PcpPost, double PcpStdPost){
				
		int nh = 5;		
		double kp0,nnup0,Pcp0,Pcp0std;	
		
		kp0 = pka;//precp parameters			
		nnup0 = pnu;
		
		if (year_num == ini_year){
			Pcp0 = PcpPrior[j];
			Pcp0std = PcpStd[j];
		}else{
			Pcp0 = PcpPost;	
			Pcp0std = PcpStdPost;		
		};
		
		StatPara statPara = new StatPara(obs);
		statPara.assignPrior(kp0,nnup0, Pcp0,Pcp0std, nh);
		return statPara.getUpdate();
	
	}
	
	
	/**
	 * Returns total water use, the sum of depth × irrigated area. As side effects it rewrites the
	 * cropinfo and wateruseandprofit rows and sets beta and gamma.
	 */
	public double getAgentOptUtility( int year_num, int agentNo, int count, double lambda, 
			double[] acpr, //actual crop price, known
			double[] mupr, //crop price prior, posterior for other years
			double[] sigmapr,		//crop price prior stddev, posterior for other years		
			double nnup, //no. of observations, precipitation
			double nkp,	//param kappa, precipitation
			double nmup, // sample mean of the obs	
			double npsig, // sample precision of the obs	
			double ret,	//ref et
			double iw,	//initial water depth
			double obsPcp, //observed total precipitation (inches => millimeter)
			
			boolean opt) throws IOException{
				
		int pCrops = 0;
		// Converts inches to millimetres; for example, 20 in becomes 508 mm.
		double tr = obsPcp*25.4;		
		double totWatuse = 0.0;		
		
		double [] tca = new double[crops];
		double [] ntca = new double[crops];
		double [] ica = new double[crops];
		double [] nica = new double[crops];
		double [] dca = new double[crops];
		double [] mCropY = new double[crops];		
		double [] dCropY = new double[crops];
		double [] cw = new double[crops];
		double [] ratio = new double[crops]; 
		double [] ET = new double[crops];
		double [] crop_profit = new double[crops];
		
		ArrayList<Double> ca = (ArrayList<Double>)ReadInfo.cropAreaMap.get(agentNo);
		Double[] cArray = new Double[ca.size()];
	    ca.toArray(cArray);
	    
		
				
		for(int i = 0; i<crops; i++){
			// In the crop-area list, slots 3–6 hold total area and slots 7–10 irrigated area. Dry
			// area is their difference, so a total of 100 with 60 irrigated gives 40 dry.
			tca[i] = cArray[i+3];			
			ica[i] = cArray[i+7];			
			dca[i] = tca[i]-ica[i];			
			
			// The factor 1.0 leaves irrigated area unchanged, so ntca equals tca.
			nica[i] = 1.0*ica[i]; //optimal irrigated area
			ntca[i] = nica[i] + dca[i]; //optimal total area
			
	     }		
			//countyEnergyCost
		cw = getAgentEnergyCost(agentNo,ica,ntca,cw);
		
		//agentCropYield
		mCropY = getAgentCropYield(agentNo, mCropY);
		
		ET = getET(agentNo,ET);	
		ratio = getRatio(agentNo,ratio);
		

		for(int k=0;k<crops;k++){
			// The dry yield starts as max yield scaled by ratio and may be lowered below to the
			// rainfed yield.
			dCropY[k]= mCropY[k] * ratio[k];
		}
					
		

		// The upper half is indexed with i+4, which matches 2*crops only when crops is 4. The
		// start guess is a quarter of each area, so 60 irrigated acres start at 15.
		double [] iniVal = new double[2*crops];
		for(int i =0; i<crops; i++){
			iniVal[i] = 0.25*nica[i];
			iniVal[i+4] = 0.25*dca[i];
		}
		double aveoptwat = 0.0;
		double aprofit = 0.0;
		
		double ETo = 0.0,ETc = 0.0, ERm = 0.0;
		double [] ER = new double[crops];
		
		ArrayList<Double> varsEachCrp = new ArrayList<Double>();

		
		double tr0 = tr;
		for(int i=0;i<crops;i++){
			
			// Each crop caps the season's rain at its own crop ET.
			tr = tr0;
			// Rain is capped at crop ET. For example, kc 1.2 and ret 500 cap it at 600 mm.
			if(tr>kc[i]*ret){
				tr=kc[i]*ret;
			} //if current difference > 0, let tr = kc*ret
						
			ETo = ret;
			ETc = kc[i] *ETo;
			
			// Effective rainfall applies a formula only when rain per period (tr/5) exceeds 12 mm.
			// For tr = 100 and ETc = 500, ERm ≈ (1.253·20^0.824 − 2.935)·10^0.1·5 ≈ 74.6, and the
			// min keeps 74.6 mm.
			if(tr/5.0>12.0){
				
				ERm = Math.max(0,(1.253*Math.pow(tr/5.0, 0.824)-2.935)*Math.pow(10,0.001*ETc/5.0)*5.0);				
				ER[i] = Math.min(Math.min(ERm, tr),ETc);				
			}else{
				ER[i]=tr;
			};
			
			// ER is stored in inches for the later formulas and the database row.
			ER[i]=ER[i]/25.4;			
			
			//current rainfed crop yield
			if (ETc != 0 ) {
			// Yield falls by 1.05 times the ET shortfall; ER meeting 80% of ETc gives 0.79 ×
			// mCropY. A negative result is reset to mCropY, and the lower of this and the ratio
			// yield is kept.
			double rainfedCropY = mCropY[i]*(1-1.05*(1-ER[i]*25.4/ETc));
			if(rainfedCropY<0){
				rainfedCropY = mCropY[i];
			};
			
			if(rainfedCropY<dCropY[i]){
				dCropY[i]=rainfedCropY;
			};
			};
			
			// Each crop adds 16 values in the order a..p, and the optimizers read the rows built
			// below in that column order.
			varsEachCrp.add(TC[i]);//a(i)
			varsEachCrp.add(cw[i]);//b(i)
			varsEachCrp.add(Fi[i]);//c(i)
			varsEachCrp.add(Fk[i]);//d(i)
			varsEachCrp.add(mCropY[i]);//e(i)	
			varsEachCrp.add(dCropY[i]);//f(i)	
			varsEachCrp.add(kc[i]);//g(i)	
			varsEachCrp.add(mupr[i]);//h(i)	
			varsEachCrp.add(sigmapr[i]);//i(i)
			varsEachCrp.add(ret);//j
			varsEachCrp.add(B);//k
			varsEachCrp.add(nnup);//l			
			varsEachCrp.add(nkp);//m
			varsEachCrp.add(nmup);//n
			varsEachCrp.add(npsig);//o
			varsEachCrp.add(lambda);//p
		}//for each crop i=1:4 
		
		int crp = 0;
		int varcount = 0;
		//split the flat variable list into one row per crop
		double[][] listOfVariables = new double[crops][varsEachCrp.size()/crops];
		for(Double vars:varsEachCrp){
			listOfVariables[crp][varcount]=vars;
			if(varcount<varsEachCrp.size()/crops - 1){
				varcount = varcount + 1;
			}else{
				crp = crp+1;
				varcount = 0;
			}
		}
				
		
		System.out.println("agent:"+agentNo);
		
		double[] expCropYield = new double[crops];	//initial guess				
		double[] expSquareCropYield = new double[crops];
		double[] varCY = new double[crops];
		double[] expIrrgDepth = new double[crops];
		double[] samples = new double[3];
		
		for(int j=0; j<crops; j++){	
			// The samples are expected irrigation depth, expected yield and expected squared
			// yield. Variance is E[Y²] − E[Y]², and abs() drops a negative rounding result. If the
			// call is interrupted, samples keeps the previous crop's values.
			ModelSampling samp= new ModelSampling(mCropY[j], dCropY[j], kc[j], ret, B, nnup, nkp, nmup, npsig);
			
			try {
				samples = samp.parallelGetSamples();
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			expIrrgDepth[j]=samples[0];
			expCropYield[j]=samples[1];			
			expSquareCropYield[j]=samples[2];			
			varCY[j] = Math.abs(expSquareCropYield[j]-Math.pow(expCropYield[j],2));
		};
		
				
		//Step I: Optimize for Planted Area	
		
		double availWater = 0.0;;
		double totArableArea = 0.0;	
			
		// Available water is depth times total irrigated area; for example, iw 1.5 over 200 acres
		// gives 300.
		for(int i=0; i<ica.length; i++){			
			availWater += 1* iw * ica[i];
			totArableArea +=ntca[i];			
		};//for
		
		double[] plantedCropArea;
					
		// Both optimizations lock ReadInfo.agentPetMap, so agent threads run them one at a time.
		synchronized(ReadInfo.agentPetMap){//synchronized	
			
			AgentPlantedArea agentPlantedArea = new AgentPlantedArea(crops, totArableArea, availWater,listOfVariables,
				expCropYield,expSquareCropYield,varCY,expIrrgDepth, iniVal);
		
			agentPlantedArea.OptimizeNLP();
			plantedCropArea = agentPlantedArea.getState();		
		};
		
		
		// The start point holds 4 depths followed by the 8 planted-area values, irrigated then
		// dry.
		double[] startPoint = new double[12];
		double newTotArableArea = 0.0;
		
		//Step II: optimizing water use & irrigation area
		System.arraycopy(expIrrgDepth,0,startPoint,0,4);
		System.arraycopy(plantedCropArea,0,startPoint,4,8);
		
		// Zeros become 0.01 so the optimizer never starts at an exact zero.
		for(int i=0; i<startPoint.length;i++){ //avoid dividing zero
			if(startPoint[i]==0.0){
				startPoint[i] = 0.01;
			}
		}
		
		for(int i=0; i<plantedCropArea.length;i++){
			newTotArableArea = newTotArableArea + plantedCropArea[i]; //plantedCropArea, iniVal: w,a & fd
		};
		
		double [] optwat;
			
		synchronized(ReadInfo.agentPetMap){//synchronized		
		AgentWaterUseArea agentWaterUseArea 
		  = new AgentWaterUseArea(crops,plantedCropArea,newTotArableArea,iw,availWater,ER,
				  							listOfVariables,
				  							startPoint);
						
		agentWaterUseArea.OptimizeNLP();
		optwat = agentWaterUseArea.getState();
		};
		// optwat holds depths in 0–3, irrigated areas in 4–7 and dry areas in 8–11. A NaN depth
		// ends the JVM. A depth is zeroed when its irrigated area is under 0.1.
		for(int i=0;i<crops;i++){
			if(Double.isNaN(optwat[i])){
				System.out.println("optimal water use is not a number!");
				System.exit(0);
			}
			if(optwat[i+4]<0.1){
				optwat[i]=0.0;//fd<0.1, the observed fa=0
			}						
		}
						
		// pCrops counts crops whose depth exceeds 0.01. Values at or below 0.01 become 0, and
		// aveoptwat sums the remaining depths.
		pCrops = crops;
			//get crops with area > 0
			for(int i=0; i<crops;i++){
				if (optwat[i]<= 0.01){
					pCrops = pCrops-1;
					optwat[i]=0.0;
				}
										
				if (optwat[i+4]<=0.01){
					optwat[i+4]=0.0;
				}
				
				if (optwat[i+8]<=0.01){
					optwat[i+8]=0.0;
				}				
				aveoptwat = aveoptwat + optwat[i];
								
			}			
		
							
			totWatuse = optwat[0]*optwat[4]+optwat[1]*optwat[5]+optwat[2]*optwat[6]+optwat[3]*optwat[7];
			
			double CY[]=new double[crops];
			
			for(int i =0; i <crops; i++){
				// Below the full requirement, yield moves from dCropY at zero depth up to mCropY
				// when the depth reaches ((kc*ret/25.4) - ER)/B.
				if(optwat[i]<((kc[i]*ret/25.4)-ER[i])/B){
					// With R = (kc·ret/25.4 − ER)/B as the full-requirement depth, depth 0 makes
					// the power term 1 so CY = dCropY, and depth R makes it 0 so CY = mCropY.
					CY[i] = dCropY[i]+(mCropY[i]-dCropY[i])*(1-Math.pow((1-B*optwat[i]/((kc[i]*ret/25.4)-ER[i])),(4.0/3.6)));									
				}else{
					CY[i] = mCropY[i];
				};//if available water is not enough
				
				// Irrigated area earns (price − TC) × yield minus pumping cost and Fi. Dry area
				// earns (price − TC) × dry yield minus Fk.
				crop_profit[i]= optwat[i+4]*(acpr[i]*CY[i]-TC[i]*CY[i]-cw[i]*optwat[i]-Fi[i])
							+optwat[i+8]*(dCropY[i]*acpr[i]-TC[i]*dCropY[i]-Fk[i]);
				aprofit+=crop_profit[i];
			
			}
			
			//output			
			Connection conn = null;
			Statement insertStmt = null;
			try {
				conn = DbConnection.getConnection();
				insertStmt = conn.createStatement();	
				
				// Deleting first makes a rerun replace, not duplicate, the row for this scenario,
				// year and agent. Any failure only prints a message.
				String deleteQueryI = "delete from cropinfo where Scenario = "+count+" and Year = "+year_num+" and Agent = "+ agentNo+";";
				insertStmt.execute(deleteQueryI);
				
				String insertQueryI = "insert into cropinfo(scenario, year, opt, agent, agentType, lambda, er_corn, er_sorghum, er_wheat, er_soybean,"+
						                                    " exp_water_corn, exp_water_sorghum, exp_water_wheat, exp_water_soybean, "+
						                                    "ir_cy_corn, ir_cy_sorghum, ir_cy_wheat, ir_cy_soybean, d_cy_corn, d_cy_sorghum, d_cy_wheat, d_cy_soybean, "+
						                                    "water_corn, water_sorghum, water_wheat, water_soybean,  "+
						                                	"irri_corn, irri_sorghum, irri_wheat, irri_soybean,  "+
						                                	"dry_corn, dry_sorghum, dry_wheat, dry_soybean) values("+
						                                	count + "," +year_num+","+"'"+opt+"'"+","+agentNo+","+ "'"+"undefined"+"'"+","+
						                                	lambda+","+
						                                	ER[0] +","+ER[1] +","+ER[2] +","+ER[3] +","+ 								                                	
						                                	expIrrgDepth[0] +","+expIrrgDepth[1] +","+expIrrgDepth[2] +","+expIrrgDepth[3]+","+
						                                	CY[0] +","+CY[1] +","+CY[2] +","+CY[3]+","+
						                                	dCropY[0] +","+dCropY[1] +","+dCropY[2] +","+dCropY[3]+","+
						                                		                                	
						                                	optwat[0] +","+optwat[1] +","+optwat[2] +","+optwat[3]+","+					                                	
						                                	optwat[4] +","+optwat[5] +","+optwat[6] +","+optwat[7]+","+
						                                	optwat[8] +","+optwat[9] +","+optwat[10] +","+optwat[11]+");";
				
				insertStmt.execute(insertQueryI);
				
				String deleteQueryII = "delete from wateruseandprofit where Scenario = "+count+" and Year = "+year_num+" and Agent = "+ agentNo+";";
				insertStmt.execute(deleteQueryII);
				
				
				// The wateruse column receives aveoptwat while it still holds the summed depths,
				// before the averaging below.
				String insertQueryII = "insert into wateruseandprofit(scenario, agent, year, wateruse, corn, sorghum, wheat, soybean, profit) values ("+
										count+","+agentNo+","+year_num+","+aveoptwat+","+crop_profit[0]+","+crop_profit[1]+","+crop_profit[2]+","+crop_profit[3]+","+aprofit+");";
				insertStmt.execute(insertQueryII);
				conn.close();
				

			}catch(Exception e) {	
				System.out.println("Error: read stream output file!");
			}			
			
			/*Average water use over planted crops*/
			if (pCrops !=0){
			// Average over planted crops only; for example, a sum of 3.0 over 2 crops gives 1.5.
			aveoptwat = aveoptwat/pCrops;
			}
			else {
				aveoptwat = 0.0;
			}
			
			FeedbackLoop4Cloud feedback = new FeedbackLoop4Cloud(agentNo,aveoptwat);
			
			double oTotIrr = 0.0;
			double nTotIrr = 0.0;
			double aveWat = 0.0;
			double totWat = 0.0;
			double orgWat = 0.0;
			
			// Slots 4–7 pair each crop's new irrigated area with its depth in slots 0–3. The
			// original totals use ica and iw.
			for(int i =4; i<8 ; i++){
				oTotIrr += ica[i-4];
				nTotIrr += optwat[i];
				totWat += optwat[i-4]*optwat[i];
				orgWat += ica[i-4]*iw;
			}
			
			if (nTotIrr !=0){
			aveWat = totWat/nTotIrr;
			}else
			{aveWat = iw;}
						
			// beta comes from the change in irrigated area and gamma from the change in water
			// volume; getBeta and getGamma expose them.
			beta = feedback.updateAGW(oTotIrr, nTotIrr);
						
			gamma = feedback.updatePmp(orgWat,totWat);
		
			return totWatuse;
			
	}
	
	//get the feedback by accessing function beta and gamma
	public double getBeta(){
		// Returns the value from the last getAgentOptUtility call, or 0.0 if none has run.
		return beta;
	}
	
	public double getGamma(){
		return gamma;
	}
	
	
	

}

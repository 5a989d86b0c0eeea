package Statistics;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

public class ExecuteAgent extends CountyAgent implements Runnable{	
	private int year_num;
	private int j;
	private int agentNo;
	private int count;
	private double ckpa;
	private double cnu;
	private double pka;
	private double pnu;
	private double alambda;
	private double beta=0.0;
	private double gamma=0.0;


	public ExecuteAgent(int year_num, int agentNo, double ckpa, double cnu, double pka, double pnu, double alambda,int count){
		this.year_num = year_num;
		this.agentNo = agentNo;
		this.ckpa = ckpa; 
		this.cnu = cnu;
		this.pka =pka; 
		this.pnu = pnu;
		this.alambda = alambda;
		this.count=count;
		
	}
	
	public void run(){
		ArrayList<Double> priceVal = new ArrayList<Double>();
		ArrayList<Double> precpVal = new ArrayList<Double>();
		ArrayList<Double> cropPrior = new ArrayList<Double>();
		ArrayList<Double> precPrior = new ArrayList<Double>();
		double ret=0.0;
		double iw=0.0;

		double obsPcp = 0.0;
		
		
		double acpr[];
		double cropInfo[] = new double[8];
		double PcpPost = 0.0;
		double PcpStdPost = 0.0;
		double[] cpPost = new double [crops];
		double[] cpStdPost = new double [crops];
		double[] khPost= new double [crops];
		double[] nuPost = new double [crops];
		
		double[] mupr = new double [crops];
		double[] sigmapr = new double [crops];
		double[] bayePara;
		boolean wFlag =true;
		ret = ReadInfo.agentPetMap.get(agentNo) * 0.8; //PET
		obsPcp = ReadInfo.agentPcpMap.get(agentNo);
		// CP is indexed from 1993, so year_num must be at least 1993.
		acpr = CP[year_num - ini_year];
		Connection conn = null;
		Statement selectStmt = null;
		try {
			// Water depth is keyed by year*100 + agentNo. For example, year 1994 and agent 7 give
			// 199407, so agentNo must stay below 100. If the key is missing, the error is only
			// printed and iw stays 0.0.
			iw= ReadInfo.waterDepthMap.get(year_num*100 + agentNo);
		} catch(Exception e){
			System.out.println("Error: read water depth!");
		}

		// When opt is false, nothing is computed or stored, and beta and gamma stay 0.0.
		if (RRBProjectViewer.opt){
		
			int lastYear = year_num -1;	
			if (year_num > ini_year){
				// This key must be built exactly as the key stored at the end of run(), with the
				// previous year. Otherwise last year's posterior is not found, and get returns
				// null.
				int oldkey = lastYear*10000000 + agentNo*100000 + count;

				
				cropPrior = ReadInfo.priorCropInfo.get(oldkey);
				

				// stored as mean/std pairs per crop
				for (int i =0; i < cropPrior.size()*0.5; i++){
					
					cpPost[i] = cropPrior.get(i*2);
					cpStdPost[i] = cropPrior.get(i*2+1);
				}
			
				precPrior = ReadInfo.priorPrecpInfo.get(oldkey);
				
				PcpPost = precPrior.get(0);
				PcpStdPost = precPrior.get(1);
				
				
			}
			
			// Each crop's posterior mean and std replace the prior in cpPost and cpStdPost. They
			// are also appended as pairs, in crop order, which is the layout read back next year.
			for (int i =0; i < crops; i++){

					// Result layout used here: [0] kappa, [1] mean, [2] nu, [3] std.
					bayePara = getIniParameter(year_num, acpr[i], i, cpPost, cpStdPost);
					khPost[i] = bayePara[0];
					mupr[i] = bayePara[1];
					cpPost[i] = bayePara[1];
					nuPost[i] = bayePara[2];
					sigmapr[i] = bayePara[3];
					cpStdPost[i] = bayePara[3];
					priceVal.add(cpPost[i]);
					priceVal.add(cpStdPost[i]);	
			}
					bayePara = getPcpIniParameter(year_num, obsPcp, j, PcpPost,PcpStdPost);
					PcpPost = bayePara[1];
					double nmup = bayePara[1];
					double nnup = bayePara[2];
					double nkp = bayePara[0];
					double npsig = bayePara[3];
					PcpStdPost = bayePara[3];
					precpVal.add(PcpPost);
					precpVal.add(PcpStdPost);
					try{
						getAgentOptUtility(year_num, agentNo,count, alambda, acpr, mupr, sigmapr, nnup, nkp, nmup, npsig, ret, iw, obsPcp, RRBProjectViewer.opt);
					}  catch (IOException e) {
						e.printStackTrace();
					}	
					
					int pricekey = year_num*10000000 + agentNo*100000 + count;
					ReadInfo.priorCropInfo.put(pricekey, priceVal);
					ReadInfo.priorPrecpInfo.put(pricekey, precpVal);
		
		}
	
	}


	public double[]  getIniParameter (int year_num, double obs, int i, double [] cpPost, double [] cpStdPost){
		int nh = 1;
		double kh0 = ckpa;
		double nnuh0 = cnu;
		double CP0;
		double CP0std;
		
		// Only the first year starts from the fixed prior tables. Every later year starts from the
		// previous year's posterior that the caller passes in.
		if (year_num == ini_year){
			CP0 = CPPrior[i];
			CP0std = CPStd[i];
		} else {
			CP0 =  cpPost[i];
			CP0std = cpStdPost[i];
		
		} 

		StatPara statPara = new StatPara(obs);
		statPara.assignPrior(kh0, nnuh0 ,CP0, CP0std,nh);
		return statPara.getUpdate();
		
	}
	
	public double[]  getPcpIniParameter (int year_num, double obs, int j, double PcpPost, double PcpStdPost){
		int nh = 5;
		double kp0 = pka;
		double nnup0 = pnu;
		double Pcp0;
		double Pcp0std;
		
		if (year_num == ini_year){
			Pcp0 = PcpPrior[j];
			Pcp0std = PcpStd[j];
		} else {
			Pcp0 = PcpPost;
			Pcp0std = PcpStdPost;
			} 
			
			

			StatPara statPara = new StatPara(obs);
			statPara.assignPrior(kp0, nnup0,Pcp0, Pcp0std,nh);
			return statPara.getUpdate();
	}
	@SuppressWarnings({ "unchecked" })
	public double getAgentOptUtility(int year_num, int agentNo, int count, double lambda, double acpr[],
			double mupr[], double sigmapr[], double nnup, double nkp, double nmup, double npsig, double ret, double iw, double obsPcp, 
			boolean opt)
					throws IOException {
		final int numberOfCrops = crops;
		int pCrops = 0;
		// tr is converted from inches to mm here, and ER is converted back to inches below.
		double tr =obsPcp*25.4;  //precipitation in mm
		double totWatuse=0.0;
		double[] tca = new double[numberOfCrops];//total cropped arable area
		double[] ntca = new double[numberOfCrops];// discounted total cropped arable area
		double[] ica = new double[numberOfCrops];//irrigated area
		double[] nica = new double[numberOfCrops];//discounted area
		double[] dca = new double[numberOfCrops];//drylan cropping area
		double[] mCropY = new double[numberOfCrops];//model simulated crop yield
		double[] dCropY = new double[numberOfCrops];//crop yield used in the optimization

		double[] cw = new double[numberOfCrops];
		double[] ratio = new double[numberOfCrops];
		double[] ET = new double[numberOfCrops];
		double[] crop_profit = new double[numberOfCrops];
		
		ArrayList<Double> ca = (ArrayList<Double>)ReadInfo.cropAreaMap.get(agentNo);
		Double[] cArray = new Double[ca.size()];
		ca.toArray(cArray);
		//rank :agentNo, totalFarmArea,totWatuse, cca[0],..,cca[3],ica[0],...,ica[3]
		for (int i = 0; i < numberOfCrops; i++){
			// cArray layout: index 3..6 holds cropped area and 7..10 holds irrigated area, per
			// crop.
			tca[i]=cArray[(i+3)];//cropped area includes irrigated and rainfed area
			ica[i] = cArray[(i+3+numberOfCrops)];//irrigated area
			dca[i] = tca[i] - ica[i];
			nica[i] = 1.0*ica[i]; //max irrigated area in the NLP optimization
			ntca[i] = nica[i] + dca[i];

		}
		cw=getAgentEnergyCost(agentNo,ica, ntca,cw);
		mCropY = getAgentCropYield(agentNo,mCropY); //maximum crop yield
		ET = getET(agentNo, ET); 
		ratio = getRatio(agentNo, ratio);
		for (int k =0; k < numberOfCrops; k++){
			dCropY[k] = mCropY[k]*ratio[k]; //crop yields for dry land
		}
		double iniVal[] =new double[2*numberOfCrops];
	//It is a guess initial value for the NLP optimization of planted crop area; the first four are irrigated areas; and the second four are drylands.						
		for (int i =0; i < numberOfCrops; i++){
			// The starting guess is a quarter of each irrigated and dryland area.
			iniVal[i]=0.25*nica[i];
			iniVal[i+4]=0.25*dca[i];
		}
		// variables that needs further calculations
		double aveoptwat=0.0;
		double aprofit=0.0;
		double ETo = 0.0;//potential et
		double ETc = 0.0;//actural et
		double[] ER = new double[numberOfCrops];//effective rainfall
		ArrayList<Double> varList = new ArrayList<Double>();
	//Varify effective rainfall, crop potential evapotranspiration, crop yield, crop and energy cost,  and cropping areas.
		double tr0 = tr;
		for (int i =0; i < numberOfCrops; i++){
			// Each crop caps the season's rain at its own crop ET.
			tr = tr0;
			if (tr > kc[i]*ret){ 
				tr = kc[i]*ret;
			}
				ETo = ret; 
				ETc = kc[i]*ETo;
				// At or below this threshold, all rainfall counts as effective. Above it, ER is
				// never negative and never exceeds tr or ETc.
				if(tr/5>12.0)
				{
				double ERm=Math.max(0, (1.253*Math.pow(tr/5.0,0.824)-2.935)*Math.pow(10,(0.001*ETc/5.0))*5.0);
				ER[i]= Math.min(Math.min(ERm,tr), ETc);
				}
				else
				{
				ER[i]=tr;
				}
				ER[i]=ER[i]/25.4; 	

			//crop yield for dryland
			if (ETc != 0.0){
			// A negative result falls back to mCropY. dCropY keeps the smaller of the ratio-based
			// and rainfall-based yields.
			double rainfedCropY = mCropY[i]  * (1 - 1.05*(1 - ER[i] * 25.4 /ETc));
			if (rainfedCropY < 0.0){
				rainfedCropY = mCropY[i];
			}
			if (rainfedCropY < dCropY[i]){
				dCropY[i] = rainfedCropY;
				}
			}
			// Each crop adds 16 values in this fixed order. The 64 entries are reshaped below into
			// a 4 x 16 array, one row per crop, and the optimizers read them by position.
			varList.add(TC[i]);
			varList.add(cw[i]);//energy cost for each crop
			varList.add(Fi[i]);
			varList.add(Fk[i]);
			varList.add(mCropY[i]);
			varList.add(dCropY[i]);
			varList.add(kc[i]);
			varList.add(mupr[i]);//mean of prior crop price distribution
			varList.add(sigmapr[i]);//sigma of prior crop price distribution
			varList.add(ret);//PET
			varList.add(B);	//discounted water use for the irrigation water application function
			varList.add(nnup);// updated number of observations for precipitation
			varList.add(nkp);//updated control parameter for precipitation
			varList.add(nmup);// updated mean precipitation
			varList.add(npsig);//updated sigma precipitation
			varList.add(lambda);//Scale parameter lambda


		}
							int crp = 0;
							int varcount = 0;
							double[][] listOfVariables = new double[numberOfCrops][varList.size() / numberOfCrops];
							for (double vars : varList) {
								listOfVariables[crp][varcount] = vars;
								if (varcount < (varList.size() / numberOfCrops) - 1) {
									varcount++;
								} else {
									crp++;
									varcount = 0;
		
								}
							}		
							System.out.println("agent:"+agentNo);
							
							//Expected irrigation depth and crop yield moments from sampling
							double[] expCropYield = new double[numberOfCrops];
							double[] expSquareCropYield = new double[numberOfCrops];
							double[] varCY = new double[numberOfCrops];
							double[] expIrrgDepth = new double [numberOfCrops]; //expected irrigation depth
							double[] samples = new double[3];
							
							for (int j=0;j<numberOfCrops;j++)
							{
							
							ModelSampling samp=new ModelSampling( mCropY[j],  dCropY[j],  kc[j],  ret,  B,  // discounted water use for the irrigation water application function of the crop;
											 nnup, nkp, nmup,  npsig); //water use for the crop under different rainfall samples

								try {
									samples =samp.parallelGetSamples();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								expIrrgDepth[j]=samples[0];
								expCropYield[j]= samples[1];
								expSquareCropYield[j]= samples[2];
								// abs keeps the sampled variance E[Y^2] - E[Y]^2 from going
								// slightly negative.
								varCY[j] = Math.abs(expSquareCropYield[j]- Math.pow(expCropYield[j], 2) );
					
							}
								
								//crop planting optimization model
								double availWater=0.0;
								double totArableArea=0.0;
								for (int i =0; i < ica.length; i++){
									availWater = availWater + 1.0 *iw*ica[i]	;									
									totArableArea += ntca[i];
								}	
							
				
								double[] plantedCropArea;
								// All agent threads lock the same static map, so only one NLP
								// optimization runs at a time.
								synchronized (ReadInfo.agentPetMap){
									AgentPlantedArea agentPlantedArea = 
											new AgentPlantedArea(numberOfCrops, totArableArea, availWater,listOfVariables, 
													expCropYield, expSquareCropYield, varCY, expIrrgDepth, iniVal);
									
									agentPlantedArea.OptimizeNLP();
									//retrieving the State from the NLP model
									plantedCropArea=agentPlantedArea.getState();
								}
								//Next steps use plantedCropArea to drive the crop water use using NLP
								
								double [] startPoint = new double[12];
								// Layout: 0..3 irrigation depth, 4..7 irrigated area, 8..11
								// dryland area. optwat uses the same layout.
								System.arraycopy(expIrrgDepth, 0, startPoint, 0, 4);
								System.arraycopy(plantedCropArea, 0, startPoint, 4,8);
								for(int i=0;i<startPoint.length;i++){
									// The starting point gets 0.01 instead of exact zeros.
									if (startPoint[i]==0.0)
										startPoint[i]=0.01;
								}
								
								double newTotArableArea=0.0;
								for (int i =0; i < plantedCropArea.length; i++){

									newTotArableArea += plantedCropArea[i];
								}	
								
								double[] optwat;
								
								synchronized (ReadInfo.agentPetMap){

									AgentWaterUseArea agentWaterUseArea =
											new AgentWaterUseArea(numberOfCrops, plantedCropArea, newTotArableArea,iw, availWater,ER,
													listOfVariables, startPoint);
									agentWaterUseArea.OptimizeNLP();
									optwat = agentWaterUseArea.getState();
								}

								
								for (int i =0; i < numberOfCrops; i++){
									if(Double.isNaN(optwat[i]) ){ //optimal water use is not a number
										System.out.println("optimal water use is not a number!");
										// This ends the whole JVM, including every other agent
										// thread.
										System.exit(0);
									} 
									// A crop whose irrigated area is below 0.1 gets no irrigation
									// depth.
									if (optwat[i+4]<0.1)
										optwat[i]=0.0;	
								}	
									// pCrops counts only crops that still irrigate, so aveoptwat
									// averages over them.
									pCrops = numberOfCrops;
									for (int i =0; i < numberOfCrops; i++){
										if (optwat[i] <=0.01){
											pCrops--;
											optwat[i]=0.0;
										}
										if(optwat[i+4]<=0.01){
											optwat[i+4]=0.0;
										}
										if(optwat[i+8]<=0.01){
											optwat[i+8]=0.0;
										}
									aveoptwat=aveoptwat+optwat[i];					
									}
									
									// Total water use is the sum of depth times irrigated area.
									totWatuse = optwat[0]*optwat[4] + optwat[1]*optwat[5] + 
												optwat[2]*optwat[6] + optwat[3]*optwat[7];
									
									int pfkey = year_num*10000000+agentNo*100000+count;
									
									double[] CY=new double [numberOfCrops]; //the adjusted crop yield based on optimal water use (optimal water application rate*optimal irrigated area) and ET
							
									for (int i =0; i < numberOfCrops; i++){

										 ArrayList<Double> cppf =new ArrayList<Double>();
										 // Below the full requirement, yield moves from dCropY
										 // toward mCropY. With optwat 0 it gives dCropY. At the
										 // requirement divided by 0.9, the power term is 0 and it
										 // gives mCropY.
										 if (optwat[i] < (kc[i]*ret/25.4-ER[i])/B){
											 CY[i]=dCropY[i]+(mCropY[i]-dCropY[i])*(1.0-Math.pow(1.0-B*optwat[i]/(kc[i]*ret/25.4-ER[i]), 1.0/B));
									        }
									        else{
									        	CY[i]=mCropY[i];
									        }
										
										// The first term is profit on irrigated area and the
										// second is profit on dryland area.
										crop_profit[i]= optwat[i+4]*(acpr[i]*CY[i]-TC[i]*CY[i]-cw[i]*optwat[i]-Fi[i])
														 +optwat[i+8]*(dCropY[i]*acpr[i]-TC[i]*dCropY[i]- Fk[i]);
									
										aprofit += crop_profit[i];
										// The list is rebuilt and stored under the same key on
										// each pass. Only the last pass leaves all four crop
										// profits and the full total.
										cppf.add(crop_profit[0]);
										cppf.add(crop_profit[1]);
										cppf.add(crop_profit[2]);
										cppf.add(crop_profit[3]);
										cppf.add(aprofit);
										ReadInfo.agCropPf.put(pfkey, cppf);
									}
									
									
									if (pCrops != 0)
										aveoptwat=aveoptwat/pCrops;
									else{
										aveoptwat=0.0;
									}
									FeedbackLoop4Cloud ag = new FeedbackLoop4Cloud(agentNo, aveoptwat);


									double oTotIrr =0.0;
									double nTotIrr =0.0;
									double aveWat = 0.0;
									double totWat = 0.0;
									double orgWat =0.0;
									for (int j=4; j < 8; j++){
										
										oTotIrr +=ica[j-4];
										nTotIrr += optwat[j];	
										totWat += optwat[j-4]*optwat[j];
										orgWat +=ica[j-4]*iw;
									}
								if (nTotIrr != 0){
									aveWat = totWat/nTotIrr;
								} else {
									// With no irrigated area left, the average falls back to the
									// original water depth.
									aveWat = iw;
								}
									// beta and gamma are set only here. They stay 0.0 until an
									// optimizing run completes.
									beta = ag.updateAGW(oTotIrr,nTotIrr); //update the agricultural water use
									gamma = ag.updatePmp(orgWat, totWat);

			return totWatuse;
		
							}
	public double getBeta(){
		return this.beta;
	}
	
	public double getGamma(){
		return this.gamma;
	}
					
	}

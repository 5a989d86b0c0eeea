/*
 * Estimates the mean irrigation depth and the mean and mean square of crop yield by nested Monte
 * Carlo sampling. Each outer iteration draws normally distributed annual precipitation and
 * converts it to effective rainfall in millimetres. Where crop demand exceeds that rainfall, the
 * draw is weighted by ratioTargetToProposeDist and eqn is averaged over uniformly drawn irrigation
 * depths. getSamples runs the iterations in order, while parallelGetSamples splits them across
 * SamplingTask runnables that add into the same instance sums under a lock. Both reset those sums
 * and fill and return the shared cropInfo array, so calls on one instance must not overlap.
 */
package Statistics;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.special.Gamma;

public class ModelSampling {

	// --- sampling settings and accumulated results ---
	static int prepSampleSize;
	/**
	 * Number of outer iterations; it is static, so changing it affects every instance, and both
	 * samplers divide their accumulated totals by it.
	 */
	static int niter = 100;
	/**
	 * Irrigation depths drawn per precipitation sample.
	 */
	static int irrgSampleSize = 100;
	/**
	 * Running totals over outer iterations; each iteration adds its own average, and the final
	 * averages divide these by niter.
	 */
	double sum_aveIrrgDepth = 0.00;
	double sum_aveCropYield = 0.00;
	double sum_varCropYield = 0.00;
	double aveIrrgDepth = 0.00;
	double aveCropYield = 0.00;
	double varCropYield = 0.00;
	
	// storage
	double[] cropInfo = new double[3];
	//--------------------
	
	// crop parameters;
	// average maximum yield
	double ym; 
	// average dry land yield
	double yd;
	// crop coefficient for water requirement
	double kc;
	// potential ET
	double PET;
	// water (irrigation)stress coefficent
	double beta;
	// nu and scale p of t distribution
	double nnup; double nkp;
	// std. dev. and mean of annual precipitation (inch)
	double sigma; double mu;
	
	
	//---------------------------
	ModelSampling(double Ym, double Yd,
				double Kc, double PET, double Beta,
				double Nnup, double Nkp,
				double MU, double SIGMA) {
		
		ym = Ym;
		yd = Yd;
		kc = Kc;
		this.PET = PET;
		beta = Beta;
		nnup = Nnup;
		nkp = Nkp;
		mu = MU;
		sigma = SIGMA;
		// prepSampleSize is static, so constructing any instance resets it to 100 for all
		// instances.
		prepSampleSize = 100;

	}
	
	/*
	 * Irrigation water depth and annual precipitation are sampled independently.
	 * Each precipitation sample is weighted by the ratio of the target to the
	 * proposal distribution, irrigation depths are averaged, and crop yield and
	 * its variance are obtained by Monte Carlo integration.
	 * A full iteration: sampling annual precipitation*sampling irrigation deficit 
	 * f (aveIrrgDepth, ACP(N))
	 * 
	 * */
	public double[] parallelGetSamples() throws InterruptedException {
		
		int processorCount = 8;
		// Eight threads run ten tasks, so two tasks wait in the queue until a thread is free.
		ExecutorService threadPool = Executors.newFixedThreadPool(processorCount);
		// Resetting first keeps a previous call on this instance out of the new averages.
		sum_aveIrrgDepth = sum_aveCropYield = sum_varCropYield = 0.00;
		
		int noTasks = 10;
		for (int i = 0; i < noTasks; i++) {
			// Integer bounds split niter into contiguous ranges: with niter 100 and 10 tasks, task
			// 3 covers iterations 30 to 39, and every task gets this instance's cropInfo as its
			// results array.
			threadPool.execute(new SamplingTask(i*niter/noTasks, (i + 1) * niter/noTasks, cropInfo));
		}
		
        // shutdown refuses new tasks but lets queued ones run, which awaitTermination then waits
        // for.
        threadPool.shutdown();
        // cropInfo is returned once every task has finished.
        threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        return cropInfo;

		
	}

	/**
	 * Runs outer iterations from the inclusive bound to the exclusive bound with the same
	 * per-iteration steps as getSamples, then writes averages of the shared totals into results.
	 */
	class SamplingTask implements Runnable {
		private final int from;
		private final int to;
		private final double[] results;
		
		public SamplingTask(int from, int to, double[] results) {
			this.from = from;
			this.to = to;
			this.results = results;
		}
		
		@Override
		public void run() {
			
			Random r1;
	        Random r2;
	        
	        double TR = 0.00, ER = 0.00, ETo = 0.00, ETc = 0.00;
			
	        for (int i = from; i < to; i++) {
	        	int newPrepSampleSize = prepSampleSize;
	        	int actPrepSampleSize = 0;
				double sum_I1 = 0.00;
				double sum_I2 = 0.00;
				double sum_weight = 0.00;
				double sum_depth = 0.00;
				
				double[] I1 = new double[newPrepSampleSize]; 
				double[] I2 = new double[newPrepSampleSize];
				double[] annualPrep = new double[newPrepSampleSize];
				double[] irrgDepth = new double[newPrepSampleSize];
				double[] weight = new double[newPrepSampleSize];
	        	
	        	int countPrep = 0;
				double sumPrep = 0.00;
				
		        // perform random trial of iteration number
		        r1 = new Random(1316600600 + i);
	        	// r1 is seeded from the iteration index, so iteration i draws the same
	        	// precipitation values here and in getSamples, whichever thread runs it.
	        	for (int k = 0; k < newPrepSampleSize; ++k) {
					/*
					 * Irrigation depth sampling starts here
					 */
	        		
	        		// normally distributed annual precipitation
					annualPrep[k] = mu + r1.nextGaussian() * sigma;
					ArrayList<Double> irrgDepthArray = new ArrayList<Double>();
					
					// Non-positive precipitation gets zero weight and is left out of
					// actPrepSampleSize, so it does not lower the average depth.
					if (annualPrep[k] > 0) {
						// if monthly precipitation is greater than 12.
						// we have constraint on precipitation which should be less than PET.
						TR = annualPrep[k] * 25.4;
						ETo = PET; 
						ETc = kc * ETo;
						// TR is in millimetres; above 12 per fifth the curve reduces it to
						// effective rainfall, capped by TR and by demand ETc. Example with main's
						// inputs and 20 inches: TR 508, ETc 907.516, ERm about 406.5, so ER is
						// 406.5 mm and er about 16.0 inches.
						if (TR/5.00 > 12) {
							double ERm = Math.max(0.00, (1.253 * Math.pow(TR/5.00, 0.824) - 2.935) * Math.pow(10, 0.001*ETc/5.00) * 5.00); 
							ER = Math.min(Math.min(ERm, TR), ETc);
						}
						else 
							ER = TR;
						
						//---------- start sampling ----------
						double er = ER/25.4;
						
						// A deficit exists only when demand exceeds effective rainfall; otherwise
						// depth and weight are 0, but the sample still counts toward
						// actPrepSampleSize.
						if ((kc * ETo) > ER) {
							weight[k] = ratioTargetToProposeDist(er);
							
							// A skipped sample bypasses all the sums and counters below.
							if (weight[k] == 0 && er <= 0) {
								System.out.println("error in gamma function!");
								irrgDepth[k] = 0;
								continue;
							}
							// Deficit in inches divided by beta; in the example (907.516 -
							// 406.5)/(25.4*0.75) gives about 26.3.
							double maxID = ((kc * ETo) - ER)/(25.4*beta);
							double sum_irr = 0;
							double irrdepth = 0;
							
							// r2 is reseeded with the same constant for every sample, so each
							// sample scales the same integer sequence by its own maxID.
							r2 = new Random(1316600616);
							for (int j = 0; j < irrgSampleSize; ++j) {
								if (maxID >= 0) {
									// The 0.00001 threshold keeps the bound passed to nextInt at
									// 100 or more, since nextInt rejects a bound that is not
									// positive.
									if (maxID < 0.00001) {
										irrdepth = 0;
									}
									else {
										// it is randomly sampled as a uniform distribution around averaged deficit irrigation. Precision: 1/10000000
										irrdepth = r2.nextInt((int) Math.floor(maxID*10000000)) / 10000000.00 + maxID/2.00;
										if (irrdepth <= 0) {
											irrdepth = 0;
										}
									}
								}
								else {
									System.out.println("irrigation depth can't be negative");
									break; 
								}
								sum_irr += irrdepth;
								
								// Only nonzero depths are kept, so a tiny maxID leaves
								// irrgDepthArray empty and the sample contributes no yield terms.
								if (irrdepth != 0 ) {
									irrgDepthArray.add(irrdepth);
								}
							}
							
							if (irrgDepthArray.size() != 0) {
								// Zero depths add nothing to sum_irr, so this is the mean of the
								// kept depths.
								irrgDepth[k] = sum_irr / (irrgDepthArray.size());
							}
							else {
								irrgDepth[k] = 0.00;
							}
							
							if (Double.isNaN(irrgDepth[k])) {
								System.out.println("error in irrigation depth!");
								continue;
							}
						}
						else {
							irrgDepth[k] = 0;
							weight[k] = 0.00;
						}
						
						int len = irrgDepthArray.size();
						double s1 = 0.00; double s2 = 0.00;   
						if (len > 0) {
							double[] w1 = new double[len];
							double[] w2 = new double[len];
							// start MC integration: Crop yield and crop yield variance
							for (int l = 0; l < len; l++) {  
								// Dividing by len makes s1 the plain mean of eqn over kept depths
								// and s2 the mean of its square; multiplying by weight[k] below
								// gives this sample's importance-weighted terms.
								w1[l] = (1./len) * eqn(er, irrgDepthArray.get(l));
								w2[l] = (1./len) * Math.pow(eqn(er, irrgDepthArray.get(l)),2);
								
								if (Double.isNaN(w1[l])) {
									System.out.println("w1 is not a number!");
									w1[l]=0.00;
									w2[l]=0.00;
								}
							}
							
							// sum 
							for ( int n = 0; n < w1.length; n++) {
								s1 += w1[n];
								s2 += w2[n];
							}
				
							I1[k] = weight[k]*s1; 
							I2[k] = weight[k]*s2;
						}
						sum_I1 += I1[k];
						sum_I2 += I2[k];
						sum_weight += weight[k];
						sum_depth += irrgDepth[k];
						actPrepSampleSize += 1;
						
					}
					else {//weight[k]==0
						weight[k] = 0.00;
						I1[k] = 0;
						I2[k] = 0;
						sum_I1 += I1[k];
						sum_I2 += I2[k];
						sum_weight += weight[k];
					}
					sumPrep += annualPrep[k];
				}
					
	        	// The tasks share the sums and the results; each adds and writes under one lock,
	        	// so the task that writes last has every sum in its averages.
	        	synchronized (ModelSampling.this) {
	        	// sum_depth/actPrepSampleSize is this iteration's mean depth over counted samples.
	        	if (actPrepSampleSize > 0) {
	        		sum_aveIrrgDepth += sum_depth/actPrepSampleSize;
	        	}
	        	
				// sum_aveIrrgDepth is the running total across iterations, so the dry-land value
				// yd is used only while no weight has accumulated here and no earlier iteration
				// has produced a depth.
				if ((sum_weight == 0) && (sum_aveIrrgDepth == 0)) {
					sum_aveCropYield += yd;
					sum_varCropYield += yd*yd;
				}
				else {
					// Self-normalised importance estimate: dividing by the summed weights makes
					// the constant c of the proposal cancel.
					sum_aveCropYield += sum_I1/sum_weight;
					sum_varCropYield += sum_I2/sum_weight;
				}
	        	}
	        }
					
	        synchronized (ModelSampling.this) {
	        //-------------------------------
			aveIrrgDepth = sum_aveIrrgDepth / niter;
			aveCropYield = sum_aveCropYield / niter;
			varCropYield = sum_varCropYield / niter;
					
			results[0] = aveIrrgDepth;
            results[1] = aveCropYield;
            results[2] = varCropYield;
	        }
            
			// System.exit stops the whole JVM with status 0, including other tasks and the waiting
			// caller.
			if ( Double.isNaN(aveIrrgDepth) || Double.isNaN(aveCropYield) || (aveCropYield == 0) || Double.isNaN(varCropYield)) {
				System.out.println("invalid samples!");
				System.out.println("irrdepth: "+ aveIrrgDepth);
				System.out.println("copyield: "+ aveCropYield);
				System.exit(0);
			}
				
		}
		
	}
	
	//----------- sequential ----------
	public double[] getSamples() {
		int countPrep = 0;
		double sumPrep = 0.00;
		Random r1;
        Random r2;
        
        double TR = 0.00, ER = 0.00, ETo = 0.00, ETc = 0.00;
        sum_aveIrrgDepth = sum_aveCropYield = sum_varCropYield = 0.00;

        // Each iteration keeps its own arrays and sums; only the three instance totals carry
        // across iterations.
        for (int i = 0; i < niter; i++) {   
        	int newPrepSampleSize = prepSampleSize;
			double sum_I1 = 0.00;
			double sum_I2 = 0.00;
			double sum_weight = 0.00;
			double sum_depth = 0.00;
			int actPrepSampleSize = 0;
			
			double[] I1 = new double[newPrepSampleSize]; 
			double[] I2 = new double[newPrepSampleSize];
			double[] annualPrep = new double[newPrepSampleSize];
			double[] irrgDepth = new double[newPrepSampleSize];
			double[] weight = new double[newPrepSampleSize];
			
        	// perform random trial of iteration number
	        r1 = new Random(1316600600 + i);
        	// Same seeding as the tasks, so results are repeatable from run to run.
        	for (int k = 0; k < newPrepSampleSize; ++k) {
				/*
				 * Irrigation depth sampling starts here
				 */
        		
        		// normally distributed annual precipitation
				annualPrep[k] = mu + r1.nextGaussian() * sigma;
			
				ArrayList<Double> irrgDepthArray = new ArrayList<Double>();
				
				if (annualPrep[k] > 0) {
					// if monthly precipitation is greater than 12.
					// we have constraint on precipitation which should be less than PET.
					TR = annualPrep[k] * 25.4;
					ETo = PET; 
					ETc = kc * ETo;
					if (TR/5.00 > 12) {
						double ERm = Math.max(0.00, (1.253 * Math.pow(TR/5.00, 0.824) - 2.935) * Math.pow(10, 0.001*ETc/5.00) * 5.00); 
						ER = Math.min(Math.min(ERm, TR), ETc);
					}
					else 
						ER = TR;
							
					//---------- start sampling ----------
					double er = ER/25.4;
					if ((kc * ETo) > ER) {
						weight[k]=ratioTargetToProposeDist(er);
						
						// Here a zero weight or non-positive er skips the sample, leaving it out
						// of every sum and counter.
						if (weight[k]== 0 || er <= 0) {
							System.out.println("error in gamma function!");
							irrgDepth[k] = 0;
							continue;
						}
						
						double maxID = ((kc * ETo) - ER)/(25.4*beta);
						double sum_irr = 0;
						double irrdepth = 0;
						
						r2 = new Random(1316600616);
						for (int j = 0; j < irrgSampleSize; ++j) {
							if (maxID >= 0) {
								if (maxID < 0.00001) {
									irrdepth = 0;
								}
								else {
									// it is randomly sampled as a uniform distribution around averaged deficit irrigation. Precision: 1/10000000
									irrdepth = r2.nextInt((int) Math.floor(maxID*10000000)) / 10000000.00 + maxID/2.00;
									if (irrdepth <= 0) {
										irrdepth = 0;
									}
								}
							}
							else {
								System.out.println("irrigation depth can't be negative");
								break; 
							}
								
							sum_irr += irrdepth;
								
							if (irrdepth != 0 ) {
								irrgDepthArray.add(irrdepth);
							}
						}
								
						if (irrgDepthArray.size() != 0) {
							irrgDepth[k] = sum_irr / (irrgDepthArray.size());
						}
						else {
							irrgDepth[k] = 0.0;
						}
								
						if (Double.isNaN(irrgDepth[k])) {
							System.out.println("error in irrigation depth!");
							continue;
						}
					}
					else {
						irrgDepth[k] = 0;
						weight[k]=0.00;
					}
							
					int len = irrgDepthArray.size();
					double s1 = 0.00; double s2 = 0.00;  
					
					if (len > 0) {
						double[] w1=new double[len];
						double[] w2=new double[len];
						// start MC integration
						for (int l = 0; l < len; l++) { 
							w1[l] = (1./len) * eqn(er,irrgDepthArray.get(l));
							w2[l] = (1./len) * Math.pow(eqn(er,irrgDepthArray.get(l)),2);
									
							if (Double.isNaN(w1[l])) {
								System.out.println("w1 is not a number!");
								w1[l]=0.00;
								w2[l]=0.00;
							}
						}
						
						// sum 
						for ( int n = 0; n < w1.length; n++) { 
							s1 += w1[n];
							s2 += w2[n];
						}
							
						I1[k] = weight[k]*s1; 
						I2[k] = weight[k]*s2;
					}
					
					// I1 and I2 are this iteration's own, so a sample without depths adds 0.
					sum_I1 += I1[k];
					sum_I2 += I2[k];
					sum_weight += weight[k];
					sum_depth += irrgDepth[k];
					actPrepSampleSize += 1;
				}
				else {
					weight[k]=0;
					I1[k] = 0;
					I2[k] = 0;
					sum_I1 += I1[k];
					sum_I2 += I2[k];
					sum_weight += weight[k];
				}
				sumPrep += annualPrep[k];
			}
        	
			if (actPrepSampleSize > 0) {
				sum_aveIrrgDepth += sum_depth/actPrepSampleSize;
			}
			
			// Dry-land fallback: yd and its square are added when no weight and no depth have
			// accumulated.
			if ((sum_weight == 0) && (sum_aveIrrgDepth == 0)) {
				sum_aveCropYield+=yd;
				sum_varCropYield+=yd*yd;
			}
			else {
				sum_aveCropYield += sum_I1/sum_weight;
				sum_varCropYield += sum_I2/sum_weight;
			}
		}
					
		//-------------------------------
		aveIrrgDepth = sum_aveIrrgDepth / niter;
		aveCropYield = sum_aveCropYield / niter;
		varCropYield = sum_varCropYield / niter;
					
		cropInfo[0] = aveIrrgDepth;
		cropInfo[1] = aveCropYield;
		cropInfo[2] = varCropYield;

				
		// A zero mean yield also counts as invalid and stops the JVM.
		if (Double.isNaN(aveIrrgDepth) || Double.isNaN(aveCropYield) || (aveCropYield==0) || Double.isNaN(varCropYield)) {
			System.out.println("invalid samples!");
			System.out.println("irrdepth: "+ aveIrrgDepth);
			System.out.println("copyield: "+ aveCropYield);
			System.exit(0);
		}

		return cropInfo;
		
	}
	
	//--------------
	public double ratioTargetToProposeDist(double er) {
		// c scales the proposal density; it cancels in the self-normalised ratio both samplers
		// use.
		int c = 2;
		double weight = 0;
		double p = 0.0;
		double q = 0.0;
		// p is the Student t density at er with nnup degrees of freedom, centre mu and squared
		// scale sigma^2(nkp+1)/nkp, with the gamma ratio formed from logGamma.
		p = Math.exp(Gamma.logGamma((nnup+1.)/2.)) / Math.exp(Gamma.logGamma(nnup/2.)) 
				* Math.pow(nkp/((nkp+1)*Math.PI*nnup*Math.pow(sigma,2)),0.5) 
				* Math.pow(1+nkp*Math.pow((er-mu),2)/((nkp+1)*nnup*Math.pow(sigma,2)),-(nnup+1.)/2.);
		
		// q is c times the normal density N(mu, sigma^2) at er. With nnup = nkp = 6 and er = mu, p
		// is about 0.354/sigma and q about 0.798/sigma, so the weight is about 0.444.
		q = c / Math.sqrt(2*Math.PI*Math.pow(sigma,2)) 
				* Math.exp(-Math.pow((mu-er),2)/(2*Math.pow(sigma,2)) ) ;
		
		if (Double.isNaN(p) || Double.isNaN(q)) {
			System.out.println("w1 is not a number!");
		}
		
		// If q underflows to 0 far in the tails, the weight is 0 rather than infinite.
		if (q != 0) {
			weight = p/q;
		}
		else
			weight = 0.00;
			
		return weight;
	}
	
	
	// f (crop water stress, results from irrigation deficit)
	public double eqn(double er, double id) {
		// The right side is the deficit D in inches, and beta*maxID equals D, so depths at or
		// above maxID give full yield ym. Below it yield rises from yd: with beta 0.75 and
		// beta*id/D = 0.5 the factor is 1 - 0.5^(4/3), about 0.603, so main's values give about
		// 63.05 + 111.13*0.603, near 130.1.
		if ((beta*id) < ((kc * PET/25.4 - er))) {
			return (yd + (ym - yd) * (1 - Math.pow(1-(beta*id)/(kc*PET/25.4 - er), 1./beta)));
		}
		else {
			return ym;
		}
	}
	
	/**
	 * Runs the sequential sampler once with fixed crop and precipitation parameters and prints the
	 * three results.
	 */
	public static void main(String args[]){
		
		double ym=174.179;
		double yd=63.052;
		double kc=0.8;
		double PET=1134.395;
		double beta=0.75;
		double nnup=6.;
		double nkp=6.;
		double mu=20.056;
		double sigma=27.889;
		ModelSampling samp = new ModelSampling(ym, yd, kc, PET, beta, nnup, nkp, mu,sigma); 
		double[] samples = samp.getSamples();
		System.out.println("Sampling is done: "+"average irrigation depth: "+ samples[0] + " average crop yield: " + samples[1] 
				+ " variance: "+samples[2]);
	}
	
}

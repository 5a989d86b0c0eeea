package Statistics;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Random;

import zenneTra.RRBProjectViewer;

// Define the problem search space
public class SAnnealing extends CountyAgent{
	
	/**
	 * Length of x, x_best, x_new, minRg, maxRg and dMult; all must agree, and only x_new[0] is
	 * passed to the model.
	 */
	private int nTotalPar=1; //Number of parameters
	private int nST=5; // Number of consecutive temperatures, used to test the termination cri. 
	private int LEN=200; // Repeated value of the iteration of each T (length parameter)
	
	//control the temperature decreasing
	private int nITERmax=1000; //Max value of the iteration counter
	private double T=19; //effective control parameter T
	private double DT=0.9; //Temporal step length
	private double eps=0.00001; //used to adjust the solution accuracy
	private double ArTol=0.0002; // Acceptance ratio tolerance
	private double normPhi=0; //Normalize obj. func. value into approximately 1.0
	
	private double[] x=new double[nTotalPar]; //Current solution
	private double[] x_best=new double[nTotalPar]; //Best solution
	private double[] x_new=new double[nTotalPar]; //New solution
	
	private boolean iStop=true; //stop mark
	private int year_num, agentNo, seq;
	private double nnup, nkp, nmup, npsig; // used to calculate the objective fun. 
	private double ret, iw, obsPcp, Qobs; // used to calculate the objective fun.
	private double[] acpr, mupr, sigmapr; // used to calculate the objective fun.
	private boolean wFlag;
	private BufferedWriter bf;
	
	//Additional constant parameters
    private double[] minRg={1.0};
    private double[] maxRg={5.0};
    
    private double[] dMult={1.0};
    
    //Constructor
    public SAnnealing(int year_num, int agentNo, int j, double lambda, double[] acpr, double[] mupr, 
    		double[] sigmapr, double nnup, double nkp, double nmup, double npsig,
    		double ret, double iw, double obsPcp, double Qobs, boolean wFlag, BufferedWriter bf){
    	
    	this.year_num = year_num;
    	this.agentNo = agentNo;
    	this.seq=j;
    	this.acpr=acpr;
		this.mupr=mupr;
		this.sigmapr=sigmapr;
		this.nnup=nnup;
		this.nkp=nkp;
		this.nmup=nmup;
		this.npsig=npsig;
		this.ret=ret;
		this.iw=iw;
		this.obsPcp=obsPcp;
		this.bf=bf;
		this.Qobs=Qobs;
		this.wFlag=wFlag;
		
		// Starting value; the first parGenerator call in opti copies it into x_new and x_best.
		x[0]=lambda; // input parameter value
    }
    
    //Process of optimization
	public synchronized void opti() throws IOException{
    	
    	double small=-700;
    	boolean flag=true; // modification flag 
    	
    	double T0=this.T; //Initial temperature
    	double DT0=this.DT;
    	double fo=0; //current value of objective function
    	// Case 1 falls through cases 2 and 3, so this seeds x_new and x_best and evaluates one
    	// perturbed candidate; that value sets normPhi, so fo starts at 1.0, and the candidate
    	// becomes the current and best solution.
    	fo=parGenerator(false, 1, 0, this.x);
    	System.arraycopy(x_new, 0, x, 0, x.length); //x=x_new
    	System.arraycopy(x_new, 0, x_best, 0, x_best.length);
    	
    	int iConL=0, iConR=1, iConF=0; //Record consecutive number of successful iteration
    	int iTotalCounter=0, iTotalCounterR=0; //counters for total run
    	double fn=0;
    	double ac_ratio=1.0; //Acceptance ratio
    	
    	T=T0;
    	DT=DT0;
    	double fBest=fo; //Best value of objective function
    	
    	while(iStop){
    		int Ipos=0,Ineg=0; //Counter of positive and negative moves
    		double  fbb=0;
    		fbb=fBest;
    		
    		for(int j=0; j<LEN; j++){
    			iTotalCounterR++;
    			iTotalCounter++;
    			flag=false;
    			fn=parGenerator(flag, 3, iTotalCounterR, this.x);
    			 
    			double df=fn-fo;
    			
    			// Moves with 0 <= df <= eps are neither taken nor counted.
    			if(df<0){ //if the new solution is better
    				Ipos++;
    				fo=fn;
        			System.arraycopy(x_new, 0, x, 0, x.length); //x=x_new
    				if(fo<fBest){
    					fBest=fo;
    					System.arraycopy(x_new, 0, x_best, 0, x_best.length);
    				}
    			}else if(df>eps){
    				// With df=1.9 and T=19, rho=-0.1 and pa is about 0.905.
    				double rho=-df/T;
    				double pa;
    				// Exponents below -700 count as 0, near the double underflow limit.
    				if(rho<small){
    					pa=0;
    				}else{
    					pa=Math.exp(rho);
    				}
    				Random r = new Random();
        			double RN=r.nextInt(1000000)/1000000.0;
        			if(pa>RN){ //accept bad solution
        				Ineg++;
        				fo=fn;
        				System.arraycopy(x_new, 0, x, 0, x.length); //x=x_new
        			}
        		}
    			// parGenerator may clear iStop during a trial; leave at once.
    			if(!iStop) break;
    		}
    		

    		// 50 accepted of 200 gives about 0.25; the 0.001 keeps the divisor nonzero.
    		ac_ratio=(1.0*(Ipos+Ineg))/(1.0*LEN+0.001);
    		
    		// Relative drop of the best value at this temperature: 1.0 to 0.8 gives 0.2.
    		double fInc=(fbb-fBest)/fbb;
    		if(fInc<eps) iConF++; else iConF=0; //continuously not reach a new optimal value
    		
			if(ac_ratio<0.15&&iConF>5&&iConR<=3){ //re-start the cooling temperature
				iConR++;
				T=T0/2.0; //new inverted initial temperature
				iTotalCounterR=0;
				System.arraycopy(x_best, 0, x, 0, x.length);
			}else{
	    		// Low acceptance cools slowly: T=19 becomes 18.905 instead of 17.1.
	    		if(ac_ratio<0.4){ //keep a smaller DT for ac_ratio >0.4 to get as much as accepted
	    			DT=0.995;
	    		}else{
	    			DT=DT0;
	    		}
	    		T=T*DT;
			}
    		
    		if(fInc<eps) iConL++; else iConL=0; // To see whether it hit a plateau. If it hits, iConL adds 1.
    		if(iConL>nST&&ac_ratio<ArTol&&iConR>2) iStop=false;
    		// While moves are still accepted the budget grows 10%, e.g. 1000 to 1100.
    		if(iTotalCounter>nITERmax&&ac_ratio>ArTol) nITERmax=(int) (nITERmax*1.1);
    		
    		if(iTotalCounter>nITERmax) {
    			iStop=false;
    			// getWFlag exposes this to the caller.
    			wFlag=true;
    		}
    	}
    }

	//Generate a new solution for x
	//Input: 1--initialization; 2--regeneration of best; 3--new generation
	//Output: of
	public double parGenerator(boolean flag, int icase, int ite, double[] x) throws IOException{
		double Qmod;
		// Cases 1 and 2 have no break, so each also runs the steps below it.
		switch(icase){
			case 1:
				normPhi=-9999.0;

				System.arraycopy(x, 0, x_new, 0, x_new.length);	// x_new=x;
			case 2:

				System.arraycopy(x_new, 0, x_best, 0, x_best.length); //x_best=x_new;
			case 3:
	        // Step fraction shrinks with ite: 1.0 at 0, 0.25 at 500 of 1000.
	        double dR = Math.pow((1.0-(double)ite / nITERmax),2);
	       
	        System.out.println("dR:"+dR);
	        // Integer division: for nITERmax 1000 the 0.05 floor holds while ite <= 1332.
	        if (dR<0.05 && ite <= nITERmax / 3 * 4) dR = 0.05;
	        Random r = new Random();
		    double RN2=r.nextInt(1000000)/1000000.0;
			// With nTotalPar 1 this is always 0, since RN2 < 1.
			int iPar=(int)Math.floor(nTotalPar*RN2); // The index of a parameter randomly selected
			x_new[iPar]=parGen(x[iPar], dMult[iPar]*dR, minRg[iPar], maxRg[iPar], 5, 1);
			break;
		}
		// opti already holds this lock; Java monitors are reentrant.
		synchronized(this){
			Qmod=getAgentOptUtility(year_num, agentNo, x_new[0], bfactor[seq], acpr, mupr, sigmapr, nnup, nkp, nmup, npsig, ret, iw, obsPcp, RRBProjectViewer.opt, agentType[seq], wFlag, bf);
		}
		
		double v1=Math.abs(Qobs-Qmod);
			
		double phi=v1; // absolute difference between observed and modeled values
		
		if(Qobs>0){
			System.out.println("optimal value: "+x_new[0]+" Observation: "+Qobs+" Model results: "+Qmod+" Difference: "+v1);
			// Within 1% ends the search, e.g. Qobs 200 and Qmod 198.
			if(v1/Qobs<=0.01){
			    iStop=false;
				wFlag=true;
			}
		}else{
		    // Qobs <= 0 ends the search after the first evaluation.
		    iStop=false;
			wFlag=true;
		}

		// -9999 is set by case 1; the first phi becomes the scale.
		if(normPhi==-9999) normPhi=phi; // normalization
		double of=phi/normPhi; // normalized objective function value
		System.out.println("result:"+of);
		return of;
	}
    
	//A new generation with uniform distribution
	public double parGen(double old, double dMax, double oMin, double oMax, int iDigit, int isZero ){
		Random r = new Random();
		double RN2=r.nextInt(1000000)/1000000.0;
		double oi=oMin, ox=oMax, newX;
		// dMax arrives as a fraction of the range: 0.25 of 1..5 gives 1.0.
		dMax=dMax*(Math.abs(oMax-oMin));
		if(oi >= ox) {newX = (oi + ox)/2.0;}
		else {
			// Window [old-dMax, old+dMax] within the range; old 3 gives [2,4].
			if ((old-dMax) > oi) oi=old-dMax;
			if ((old+dMax) < ox) ox=old+dMax;
			double dx = RN2*(ox-oi)+oi-old;
			double dxt=dx;
			if (dxt > dMax) dx=dMax;
			if (dxt < -dMax) dx=-dMax;
			newX = old + dChange(dx, iDigit, isZero);
		}
		// Quantizing can step past a bound; clamp back into range.
		if (newX<oMin) newX= oMin;
		else if (newX >oMax) newX = oMax;
		return newX;
	}

 //precision control
	public double dChange(double delta, double iDigit, double isZero){
		double ioszt = Math.pow(10, iDigit);
		// Truncates toward zero: 0.123456 at 5 digits gives 12345, i.e. 0.12345.
		int iDelta = (int)(delta*ioszt);
		// A step truncated to 0 becomes plus or minus 10^-iDigit, so it is never zero.
		if((isZero == 1.0) && (iDelta == 0)){
			if(delta < 0) iDelta = -1; else iDelta = 1;
		}
		return iDelta/ioszt;
	}
    
	public double[] getOptimalVal(){
	    // Returns the field itself, not a copy.
	    return x_best;
	}
	
	public boolean getWFlag(){
	    return wFlag;
	}
}

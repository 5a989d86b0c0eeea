/*
 * Sets up and solves a nonlinear profit problem for four crops with the Ipopt interior-point
 * solver, and main runs it on sample data. The vector x holds twelve values: four irrigation
 * depths x[0..3], four irrigated areas x[4..7] and four dryland areas x[8..11], one of each per
 * crop. Ipopt drives the work through the callbacks: bounds, starting point, objective, gradient,
 * constraints, Jacobian and Hessian. The callbacks share state through fields: eval_f stores
 * yields in CY, which eval_grad_f and getObjFuncValue read. eval_grad_f stores yield slopes in
 * grad_irrgDepth, which eval_h reads, so results depend on Ipopt calling them in that order at
 * each point.
 */
package Statistics;

import org.coinor.Ipopt;

public  class AgentWaterUseAreaLinear extends Ipopt{
	
	int n; /** number of variables*/
	int m; /** number of constraints*/
	/**
	 * Nonzeros in the constraint Jacobian: two per constraint row, one irrigated and one dryland
	 * area.
	 */
	int nele_jac;
	/**
	 * Nonzeros in the lower triangle of the Hessian: for each crop, its depth diagonal and its
	 * irrigated-area-by-depth cross term.
	 */
	int nele_hess;
	private int numOfCrops;
	private double totalArableArea; /** acre **/
	private double waterPermit; /** inch **/
	private double totalWater;
	/**
	 * One row per crop with sixteen parameter columns, unpacked into the per-crop arrays below.
	 */
	private double listOfVariables[][];
	/**
	 * Holds 2*numOfCrops values. The first half caps the irrigated areas, and adding the matching
	 * second-half entry caps the dryland area and the crop's constraint.
	 */
	private double plantedArea[];
	private double ER[];
	private double startPoint[];
	/**
	 * Per-crop parameter arrays filled from listOfVariables. CY, obj and grad_irrgDepth are
	 * scratch arrays that the solver callbacks overwrite.
	 */
	double t[], cw[], Fi[], Fk[], Ym[], Yd[], CY[], kc[], Ep[], VarP[], PET[],
	beta[], nnup[], nkp[], nmup[], npsig[], risk[], obj[], grad_irrgDepth[];

	public AgentWaterUseAreaLinear(int numOfCrops, double[] plantedArea,
			double totalArableArea, double waterPermit, double totalWater,
			double[] ER, double[][] listOfVariables, double[] startPoint) {
		
		this.numOfCrops = numOfCrops;
		this.plantedArea = plantedArea; /** acre **/
		this.totalArableArea = totalArableArea; /** acre **/
		this.waterPermit = waterPermit;
		this.totalWater = totalWater;
		this.ER = ER; 
		this.listOfVariables = listOfVariables;
		this.startPoint = startPoint;
		
		this.t = new double[numOfCrops];
		this.cw = new double[numOfCrops];
		this.Fi = new double[numOfCrops];
		this.Fk = new double[numOfCrops];
		this.Ym = new double[numOfCrops];
		this.Yd = new double[numOfCrops];
		this.CY = new double[numOfCrops];
		this.kc = new double[numOfCrops];
		this.Ep = new double[numOfCrops];
		this.VarP = new double[numOfCrops];
		this.PET = new double[numOfCrops];
		this.beta = new double[numOfCrops];
		this.nnup = new double[numOfCrops];
		this.nkp = new double[numOfCrops];
		this.nmup = new double[numOfCrops];
		this.npsig = new double[numOfCrops];
		this.risk = new double[numOfCrops];
		this.obj = new double[numOfCrops];
		this.grad_irrgDepth = new double[numOfCrops];
		// Column order here must match the order of values in each listOfVariables row.
		for(int i=0; i<numOfCrops; i++)
		{
			this.t[i] = listOfVariables[i][0]; 
			this.cw[i] = listOfVariables[i][1];
			this.Fi[i] = listOfVariables[i][2];
			this.Fk[i] = listOfVariables[i][3];
			this.Ym[i] = listOfVariables[i][4];
			this.Yd[i] = listOfVariables[i][5];
			this.kc[i] = listOfVariables[i][6];
			this.Ep[i] = listOfVariables[i][7];
			this.VarP[i] = listOfVariables[i][8];
			this.PET[i] = listOfVariables[i][9]; //mm
			this.beta[i] = listOfVariables[i][10];
			this.nnup[i] = listOfVariables[i][11];
			this.nkp[i] = listOfVariables[i][12];
			this.nmup[i] = listOfVariables[i][13];
			this.npsig[i] = listOfVariables[i][14];
			this.risk[i] = listOfVariables[i][15];
		}
		
		this.nele_jac = 8;
		this.nele_hess = 8;
		this.n = 12; /** irrigation depths plus two planted areas per crop **/
		this.m = 4; /** one area constraint per crop **/
		
		// Uses zero-based (C-style) indices, which eval_jac_g and eval_h rely on. Must run after
		// n, m and the nonzero counts are set.
		create(n, m, nele_jac,nele_hess, C_STYLE);
		setNumericOption("tol", 1e-4);
		setIntegerOption("max_iter", 10000);
	}
	
	@Override
	protected boolean get_bounds_info(int n, double[] x_L, double[] x_U,
			int m, double[] g_L, double[] g_U) {
		assert n == this.n;
		assert m == this.m;
		
		// Irrigation depths can't be negative.
		for (int i = 0; i < 4; i++) {
			/** irrigation depth**/
			x_L[i] = 0.0;
		}
		
			
			// The loop runs plantedArea.length/2 times, once per crop. Index i+len/2 is that
			// crop's irrigated area and i+len is its dryland area, so an eight-entry plantedArea
			// maps to x[4+i] and x[8+i].
			for (int i = 0; i < plantedArea.length/2; i++) {
				/** x_L at the end of x_L represents y_k and y_m variables **/
				x_L[i+(plantedArea.length/2)] = 0.0;
				x_L[i+plantedArea.length] = 0.0;
				// A crop with no area in either half has its depth and both areas pinned to 0. In
				// main this happens to crops 1 and 3.
				if((plantedArea[i]==0.0)&&(plantedArea[i+(plantedArea.length/2)]==0.0)){
					x_U[i] = 0.0;
					x_U[i+(plantedArea.length/2)] = 0.0;
					x_U[i+plantedArea.length] = 0.0;
				}
				else{
					
					x_U[i] = waterPermit;
					// The yield term raises (1 - beta*x/D) to the power 1/beta, where D =
					// kc*PET/25.4 - ER and PET is converted from mm to inches. Past x = D/beta the
					// base is negative and Math.pow gives NaN, so the depth is capped there. For
					// crop 0: 0.8*1054.75/25.4 - 12.14 = 21.08, and /0.9 = 23.42 inches, under the
					// 25 inch permit. A cap at or above the permit leaves the permit, and a cap at or
					// below 0 falls back to 0.01.
					if(((kc[i]*PET[i]/25.4-ER[i])/beta[i]) > 0.0 && ((kc[i]*PET[i]/25.4-ER[i])/beta[i]) < waterPermit)
						x_U[i] = (kc[i]*PET[i]/25.4-ER[i])/beta[i];
					else if(((kc[i]*PET[i]/25.4-ER[i])/beta[i]) <= 0.0)
						x_U[i] = 0.01;
					
					// Example for crop 0: irrigated area is capped at 19953.10 and dryland area at
					// 19953.10 + 19953.10 = 39906.20.
					x_U[i+(plantedArea.length/2)] = plantedArea[i];
					x_U[i+plantedArea.length] = plantedArea[i]+plantedArea[i+(plantedArea.length/2)];
				}
				
			}
			/** constraint bounds **/
			g_L[0] = 0.0;
			// Each constraint caps one crop's irrigated plus dryland area at the sum of its two
			// plantedArea halves, for example crop 2 at 195339.89 + 41602.91 = 236942.80.
			g_U[0] = plantedArea[0]+plantedArea[4];
			
			g_L[1] = 0.0;
			g_U[1] = plantedArea[1]+plantedArea[5];
			
			g_L[2] = 0.0;
			g_U[2] = plantedArea[2]+plantedArea[6];
			
			g_L[3] = 0.0;
			g_U[3] = plantedArea[3]+plantedArea[7];

		return true;
	}

	@Override
	protected boolean get_starting_point(int n, boolean init_x, double[] x,
			boolean init_z, double[] z_L, double[] z_U, int m,
			boolean init_lambda, double[] lambda) {
		// Ipopt is expected to request only x, not bound multipliers or constraint multipliers.
		assert init_x == true;
	    assert init_z == false;
	    assert init_lambda == false;
	    
	    getInitialGuess(startPoint, x);
	      
	    return true;
	}
	
	/******************************************************
	 * Copies the starting point into dest as the initial
	 * guess for the solver
	 **********************************************************/
	public double[] getInitialGuess(double[] startPoint, double dest[]) {
		// startPoint must hold at least n = 12 values in x order.
		System.arraycopy(startPoint, 0, dest, 0, n);
		return dest;
	}
	

	@Override
	protected boolean eval_f(int n, double[] x, boolean new_x,
			double[] obj_value) {
		double obj_sum = 0.0;
		assert n == this.n;
		for(int i=0; i<numOfCrops; i++)
		{
			// Yield rises from Yd at x = 0 toward Ym at x = D/beta, where D = kc*PET/25.4 - ER.
			// For crop 0 at x = 10: D = 21.08, the base is 1 - 9/21.08 = 0.573, and 0.573^1.111 =
			// 0.539. So CY = 76.81 + 97.37*0.461 = 121.73.
			this.CY[i] = Yd[i] + (Ym[i]-Yd[i])*(1-Math.pow((1-beta[i]*x[i]/(kc[i]*PET[i]/25.4-ER[i])),1/beta[i]));

			// Profit is negated because Ipopt minimizes. It is the irrigated area times (price
			// minus cost)*yield minus water cost*depth minus Fi, plus the dryland area times its
			// per-acre margin. For crop 0 that dryland margin is 76.81*2.05 - 98.21 = 59.25.
			this.obj[i] = -1.0*(x[i+numOfCrops]*(Ep[i]*CY[i]-t[i]*CY[i]-cw[i]*x[i]-Fi[i]) + x[i+2*numOfCrops]*(Yd[i]*Ep[i]-t[i]*Yd[i]-Fk[i]));
			obj_sum += obj[i];
		}
		obj_value[0] = obj_sum;
		return true;
	}
	
	/**
	 * Recomputes the objective using the CY values left by the last eval_f, without re-evaluating
	 * yield, and prints the sum.
	 */
	protected double getObjFuncValue(double[] x) {
		double obj_sum = 0.0;
		for(int i=0; i<numOfCrops; i++)
		{
			this.obj[i] = -1.0*(x[i+numOfCrops]*(Ep[i]*CY[i]-t[i]*CY[i]-cw[i]*x[i]-Fi[i]) + x[i+2*numOfCrops]*(Yd[i]*Ep[i]-t[i]*Yd[i]-Fk[i]));
			obj_sum += obj[i];
		}
		System.out.println("value of objective function: "+obj_sum);
		
		
		return obj_sum;
	}
	
	@Override
	protected boolean eval_grad_f(int n, double[] x, boolean new_x, double[] grad_f) {
		assert n == this.n;
		for(int i = 0; i < numOfCrops; i++)
		{
			// The slope of CY with respect to depth is (Ym-Yd)/D * (1 - beta*x/D)^(1/beta - 1). It
			// is stored for eval_h to reuse.
			this.grad_irrgDepth[i] = (Ym[i]-Yd[i])/((kc[i]*PET[i]/25.4-ER[i]))*Math.pow((1-beta[i]*x[i]/(kc[i]*PET[i]/25.4-ER[i])), 1/beta[i]-1);
			grad_f[i] = -1.0*x[i+numOfCrops]*(Ep[i]*grad_irrgDepth[i]-t[i]*grad_irrgDepth[i]-cw[i]);
			// The irrigated-area gradient uses the CY that eval_f computed at this x.
			grad_f[i+numOfCrops] = -1.0*(Ep[i]*CY[i]-t[i]*CY[i]-cw[i]*x[i]-Fi[i]);
			// The dryland term is linear in area, so its gradient is a constant per-acre margin.
			grad_f[i+2*numOfCrops] = -1.0*(Ep[i]*Yd[i]-t[i]*Yd[i]-Fk[i]);
		}
		
		return true;
	}
	
	@Override
	protected boolean eval_g(int n, double[] x, boolean new_x, int m,
			double[] g) {
		assert n == this.n;
		assert m == this.m;
		// Constraint row i is the crop's irrigated area x[4+i] plus its dryland area x[8+i].
		g[0] = x[4]+x[8];
		g[1] = x[5]+x[9];
		g[2] = x[6]+x[10];
		g[3] = x[7]+x[11];
		return true;
	}

	@Override
	protected boolean eval_jac_g(int n, double[] x, boolean new_x, int m,
			int nele_jac, int[] iRow, int[] jCol, double[] values) {
		assert n == this.n;
		assert m == this.m;
	    // Ipopt calls this twice: once with values null to get the sparsity pattern, then with
	    // values. Every entry is 1 because the constraints are plain sums.
	    if (values!=null) {
	      // return the values
	      for (int i = 0; i < nele_jac; i++)
	    	  values[i] = 1.0;
	      return true;
	    }
	    // return the structure.
		iRow[0] = 0;
		// Row i has nonzeros in columns 4+i and 8+i. The order must line up with the values array.
		jCol[0] = 4;
		iRow[1] = 0;
		jCol[1] = 8;
		iRow[2] = 1;
		jCol[2] = 5;
		iRow[3] = 1;
		jCol[3] = 9;
		iRow[4] = 2;
		jCol[4] = 6;
		iRow[5] = 2;
		jCol[5] = 10;
		iRow[6] = 3;
		jCol[6] = 7;
		iRow[7] = 3;
		jCol[7] = 11;
	    return true;
	}

	protected double getGrad_depth(int i, double[] grad_irrgDepth, double x[]) {
		double scn_grad = 0.0;
	    // The second derivative of CY with respect to depth is -(Ym-Yd)(1-beta)/D^2 * (1 -
	    // beta*x/D)^(1/beta - 2). Here it is written with (D - beta*x)^2 in the denominator, which
	    // equals D^2 times the square of the base.
	    scn_grad = -(Ym[i]-Yd[i])/Math.pow(kc[i]*PET[i]/25.4-ER[i]-beta[i]*x[i], 2.0)
		    			*(1-beta[i])*Math.pow((1-beta[i]*x[i]/(kc[i]*PET[i]/25.4-ER[i])), 1/beta[i]);
	    return scn_grad;
	}

	@Override
	protected boolean eval_h(int n, double[] x, boolean new_x,
			double obj_factor, int m, double[] lambda, boolean new_lambda,
			int nele_hess, int[] iRow, int[] jCol, double[] values) {
		if (values==null) {
		// return the structure.

		// set rows
		iRow[0] = 0;
		// Entries (i,i) and (4+i,i) for each crop lie in the lower triangle. Area-by-area second
		// derivatives are zero and are omitted. Linear constraints add nothing, so lambda is not
		// used.
		jCol[0] = 0;
		
		iRow[1] = 4;
		jCol[1] = 0;
		
		iRow[2] = 1;
		jCol[2] = 1;
		
		iRow[3] = 5;
		jCol[3] = 1;
		
		iRow[4] = 2;
		jCol[4] = 2;
		
		iRow[5] = 6;
		jCol[5] = 2;
		
		iRow[6] = 3;
		jCol[6] = 3;
		
		iRow[7] = 7;
		jCol[7] = 3;
		assert nele_hess == this.nele_hess;
		} 
		else {
		// return the values. This is a symmetric matrix, fill the lower left
		// triangle only
		// fill the objective portion
			values[0] = obj_factor*-1.0*x[0 + numOfCrops]*(Ep[0]-t[0])*getGrad_depth(0, grad_irrgDepth, x);
			// Cross term: the derivative of the depth gradient with respect to irrigated area. It
			// reads the grad_irrgDepth values stored by eval_grad_f.
			values[1] = obj_factor*-1.0*((Ep[0]-t[0])*grad_irrgDepth[0] - cw[0]);
			values[2] = obj_factor*-1.0*x[1 + numOfCrops]*(Ep[1]-t[1])*getGrad_depth(1, grad_irrgDepth, x);
			values[3] = obj_factor*-1.0*((Ep[1]-t[1])*grad_irrgDepth[1] - cw[1]);
			values[4] = obj_factor*-1.0*x[2 + numOfCrops]*(Ep[2]-t[2])*getGrad_depth(2, grad_irrgDepth, x);
			values[5] = obj_factor*-1.0*((Ep[2]-t[2])*grad_irrgDepth[2] - cw[2]);
			values[6] = obj_factor*-1.0*x[3 + numOfCrops]*(Ep[3]-t[3])*getGrad_depth(3, grad_irrgDepth, x);
			values[7] = obj_factor*-1.0*((Ep[3]-t[3])*grad_irrgDepth[3] - cw[3]);
		}

		return true;
	}
	protected static String FORMAT(double[] x) {
		    String fmt = "";
		    for(int i = 0; i < x.length; i++) {
		      // Each value takes ten characters with two decimals, joined with no separator.
		      fmt +=  String.format("%10.2f", x[i]);
		    }
		    return fmt;
	} 
 
	public static void main(String[] args){
		
			int numOfCrops = 4;
			// Later incremented by every planted-area entry.
			double totalArableArea = 256895.8995688806;
			double waterPermit = 25.0;
			double totalWater = 742267.3;
			double ER[] = {12.14, 11.90, 11.44, 11.90};
			double startPoint[] = new double[12];
			double listOfVariables[][] = {
					{0.08, 3.5, 134.72, 98.21, 174.18, 76.81, 0.8, 2.13, 0.61, 1054.75, 0.9, 15.0, 20.0, 22.21, 5.43, 1e-07},
					{0.08, 9.5, 84.11, 79.47, 175.56, 64.96, 0.75, 1.95, 0.56, 1054.75, 0.9, 15.0, 20.0, 22.21, 5.43, 1e-07},
					{0.06, 3.5, 74.92, 49.06, 93.52, 44.9, 0.65, 3.25, 0.76, 1054.75, 0.9, 15.0, 20.0, 22.21, 5.43, 1e-07},
					{0.06, 9.5, 87.95, 81.82, 55.0, 23.6, 0.75, 5.69, 1.03, 1054.75, 0.9, 15.0, 20.0, 22.21, 5.43, 1e-07}};
			// The first four entries cap the irrigated areas. Each is added to the entry four
			// places later to cap the crop's total.
			double plantedCropArea[] = {19953.10, 0.0, 195339.89, 0.0, 19953.10, 0.0, 41602.91, 0.0};
			double expIrrgDepth[] = {10.0, 10.0, 10.0, 10.0};
			
			/** starting point: irrigation depths followed by planted areas **/
			System.arraycopy(expIrrgDepth, 0, startPoint, 0, 4);
			System.arraycopy(plantedCropArea, 0, startPoint, 4, 8);
			for(int i=0; i<plantedCropArea.length; i++)
			{
				totalArableArea += plantedCropArea[i];
			}
			
	    AgentWaterUseAreaLinear agentWaterUseArea = 
	    		new AgentWaterUseAreaLinear(numOfCrops, plantedCropArea, totalArableArea, 
	    				waterPermit, totalWater, ER,
	    				listOfVariables, startPoint);
	    
	    // Runs Ipopt, which calls the callbacks above until it converges or reaches the
	    // 10000-iteration cap.
	    agentWaterUseArea.OptimizeNLP();
	    
	    double x[] = agentWaterUseArea.getState();
	    for(int i=0; i<numOfCrops; i++)
	    {
	    	// A crop left with under 0.1 acre irrigated reports a depth of zero.
	    	if(x[i+(numOfCrops)] < 0.1)
	    		x[i] = 0.0;
	    }
	    System.out.format("X=%s%n", FORMAT(x));
	    
	    agentWaterUseArea.getObjFuncValue(x);
	    // Frees the solver problem created in the constructor.
	    agentWaterUseArea.dispose();
	}
}

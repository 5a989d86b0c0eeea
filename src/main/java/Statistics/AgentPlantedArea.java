package Statistics;

import org.coinor.Ipopt;

/**
 * Ipopt problem over per-crop areas. x[i] is the area of crop i that eval_g charges irrigation
 * water, and x[i+numOfCrops] is the area that it does not charge. Sizes and the Jacobian and
 * Hessian layouts are written for exactly four crops.
 */
public class AgentPlantedArea extends Ipopt {	
//  	Ipopt's (NLP) dimensions
    int n, m, nele_jac, nele_hess;

    private int numOfCrops;
    private double totalArableArea;
    private double totalWater;
    private double[][] listOfVariables;	//in the order: 
    //t, cw, Fi, Fk, Ym, Yd, kc, Ep, VarP, PET, beta, nnup, nkp, nmup, npsig, risk 
    private double[] expCropYield;
    private double[] expSquareCropYield;
	private double[] varCY;
	private double[] expIrrgDepth;
    private double[] startPoint;
	
	// the required parameters
	double t[];	
	double cw[];
	double Fi[];
	double Fk[];
    double Ym[];	
    double Yd[];
    double kc[];
    double Ep[];
    double VarP[];
    double PET[];
    double beta[];
    double nnup[];
    double nkp[];
    double nmup[];
    double npsig[];   
    double risk[];
    
    //create objective function
    double obj[];
   

    /** Constructor passes parameters to Ipopt - and set some option **/
    public AgentPlantedArea(int numOfCrops, 
    						double totalArableArea, 
    						double totalWater, 
    						double[][] listOfVariables,
    	 					double[] expCropYield,
    	 					double[] expSquareCropYield,
    	 					double[] varCY,
    	 					double[] expIrrgDepth,
    	 					double[] startPoint) {
    	
    	this.numOfCrops = numOfCrops;
    	this.totalArableArea = totalArableArea;
    	this.totalWater = totalWater;
    	this.listOfVariables = listOfVariables;
    	this.expCropYield = expCropYield;
    	this.expSquareCropYield = expSquareCropYield;
    	this.varCY = varCY;
    	this.expIrrgDepth = expIrrgDepth;
    	this.startPoint = startPoint;
    	
    	/**
    	 *	Split the per-crop variables into separate arrays
    	 */
    	t = new double [numOfCrops];
    	cw = new double [numOfCrops];
		Fi = new double [numOfCrops];
		Fk = new double [numOfCrops];
    	Ym = new double [numOfCrops];
    	Yd = new double [numOfCrops];
    	kc = new double [numOfCrops];
    	Ep = new double [numOfCrops];
    	VarP = new double [numOfCrops];
    	PET = new double [numOfCrops];
    	beta = new double [numOfCrops];
    	nnup = new double [numOfCrops];
    	nkp = new double [numOfCrops];
    	nmup = new double [numOfCrops];
    	npsig = new double [numOfCrops];    	
    	risk = new double [numOfCrops];
    	obj = new double [numOfCrops];
    	
      	for(int i=0; i<(numOfCrops); i++){
    		t[i] = listOfVariables[i][0];
    		cw[i] = listOfVariables[i][1];
    		Fi[i] = listOfVariables[i][2];
    		Fk[i] = listOfVariables[i][3];
    		Ym[i] = listOfVariables[i][4];
    		Yd[i] = listOfVariables[i][5];
    		kc[i] = listOfVariables[i][6];
    		Ep[i] = listOfVariables[i][7];
    		VarP[i] = listOfVariables[i][8];
    		PET[i] = listOfVariables[i][9];
    		beta[i] = listOfVariables[i][10];
    		nnup[i] = listOfVariables[i][11];
    		nkp[i] = listOfVariables[i][12];
    		nmup[i] = listOfVariables[i][13];
    		npsig[i] = listOfVariables[i][14];
    		risk[i] = listOfVariables[i][15];

    	}
        
        /** number of non-zeros in Jacobian and Hessian **/       
        nele_jac = 12;
        nele_hess = 12;
        /** number of variables **/
        n = 8;
        /** number of constraints **/
        m = 2;	
        
        /** Create the Ipopt problem. Ipopt needs to know how large the problem is....**/
        // C_STYLE means zero-based row and column indices in the Jacobian and Hessian
        // structures.
        create(n, m, nele_jac, nele_hess, C_STYLE);

        /** Set some Ipopt options. Note: This is not the only place of setting Ipopt options, a user should always look for options
         * (if he needs them), in the order: 
         * 1) Options file, 
         * 2) Options set here, 
         * 3) defaults of Ipopt **/

        /** set the absolute terminaton tolerance **/
        setNumericOption("tol", 1e-4);
    }

    /** Returns the lower and upper bounds on the variables and constraints - Ipopt asks for these values**/	
    protected boolean get_bounds_info(int n, double[] x_L, double[] x_U, int m, double[] g_L, double[] g_U)
    {
        assert n == this.n;
        assert m == this.m;
        // Every area runs from 0 to totalArableArea plus 0.001; the two constraint upper bounds
        // carry a 0.01 slack.
        for (int i = 0; i < x_L.length; i++) {
            x_L[i] = 0.0;	//lower bound is 0, since area >0
            x_U[i] = totalArableArea + 0.001;	//upper bound is the same with 'total arable area', since area<=total arable area
        }
        g_L[0] = 0;  g_U[0] = totalArableArea + 0.01; 	//lower bound is 0, since area >0
        														//upper bound is the same with 'total arable area', since area<=total arable area
        g_L[1] = 0;  g_U[1] = totalWater + 0.01;
        return true;
    }

    /** Returns the starting point - Ipopt asks for this starting point**/
    protected boolean get_starting_point(int n, boolean init_x, double[] x, boolean init_z, double[] z_L, double[] z_U, int m, boolean init_lambda, double[] lambda)
    {

        assert init_x == true;
        assert init_z == false;
        assert init_lambda == false;
        getInitialGuess(startPoint, x);
        return true;
    }
  
    /**Combines the data modification and initial guess modification**/
    public double[] getInitialGuess(double[] startPoint, double[] dest){
    	
    	// Zero entries of the caller's array are replaced by 0.01 in place, so main's startPoint
    	// holds 0.01 at indices 2 and 6 afterwards. startPoint needs at least n entries or
    	// arraycopy throws.
    	for (int i = 0; i < startPoint.length; i++) {
    		if(startPoint[i] == 0){
    			startPoint[i] = 0.01;
    		}
		}
    	System.arraycopy(startPoint, 0, dest, 0, n);    	
    	
    	
        return dest;
        
    }

    /** Returns the value of the objective function**/
    protected boolean eval_f(int n, double[] x, boolean new_x,
                             double[] obj_value)
    {	
    	// Per crop, obj[i] is -(E_i - 1e-8 * risk[i] * V_i), where E_i and V_i are the same sums
    	// getLambda adds into exp_p and var_p. Any change here must be mirrored in eval_grad_f and
    	// eval_h.
    	double obj_sum = 0.0;
        assert n == this.n;

        //t, cw, Fi, Fk, Ym, Yd, kc, Ep, varP, PET, beta, nnup, nkp, nmup, npsig, risk

        

        for (int i=0; i< numOfCrops; i++) {	
        	//negated CE_i, since Ipopt minimizes
        	obj[i] = -1 * (x[i]*(Ep[i]*expCropYield[i] - t[i]*expCropYield[i] - cw[i]*expIrrgDepth[i] - Fi[i]) + 
        		x[i+numOfCrops]*(Yd[i]*Ep[i] - t[i]*Yd[i] - Fk[i]) - 
        		0.00000001*risk[i]*(Math.pow(x[i],2)*((VarP[i]+ Math.pow(Ep[i], 2))*expSquareCropYield[i] - Math.pow(Ep[i], 2)*Math.pow(expCropYield[i], 2)) + 
        		Math.pow(x[i],2)*Math.pow(t[i], 2)*varCY[i] - 2*t[i]*Math.pow(x[i], 2)*Ep[i]*varCY[i] + 
				Math.pow(x[i+numOfCrops]*Yd[i], 2)*VarP[i]+ 
				2*x[i]*x[i+numOfCrops]*Yd[i]*expCropYield[i]*VarP[i]));

        	//objective function
        	obj_sum += obj[i];
        }       
        
        obj_value[0] = obj_sum;
        
        return true;
    }
    
    protected double getLambda(double[] x)
    {	
    	// Returns exp_p / var_p over all crops, without risk or the 1e-8 factor. It returns 0 when
    	// var_p is exactly 0 instead of dividing and getting infinity or NaN.
    	double exp_p = 0.0;
    	double var_p = 0.0;
    	double farmer_chara = 0.0;

        //t, cw, Fi, Fk, Ym, Yd, kc, Ep, varP, PET, beta, nnup, nkp, nmup, npsig 

        for (int i=0; i< numOfCrops; i++) {	
        	
        	//E_i
        	exp_p +=  x[i]*(Ep[i]*expCropYield[i] - t[i]*expCropYield[i] - cw[i]*expIrrgDepth[i] - Fi[i]) +
        		x[i+numOfCrops]*(Yd[i]*Ep[i] - t[i]*Yd[i] - Fk[i]);
			var_p += Math.pow(x[i],2)*((VarP[i]+ Math.pow(Ep[i], 2))*expSquareCropYield[i] - Math.pow(Ep[i], 2)*Math.pow(expCropYield[i], 2)) + 
  				Math.pow(x[i],2)*Math.pow(t[i], 2)*varCY[i] - 2*t[i]*Math.pow(x[i], 2)*Ep[i]*varCY[i] + 
  				Math.pow(x[i+numOfCrops]*Yd[i], 2)*VarP[i] + 
  				2*x[i]*x[i+numOfCrops]*Yd[i]*expCropYield[i]*VarP[i];
	    }
        
        if(var_p != 0){
        farmer_chara = exp_p/var_p;
        }else{
        farmer_chara = 0;
        }

        return farmer_chara;
    }

    /** Return the gradient of the objective function grad_{x} f(x)**/
    protected boolean eval_grad_f(int n, double[] x, boolean new_x,
                                  double[] grad_f)
    {
        assert n == this.n;
        // n/2 serves as the crop count. Each entry differentiates obj[i]: x[i]^2 terms give
        // 2*x[i], -2*t*x^2*Ep*varCY gives -4*t*x*Ep*varCY, and the cross term 2*x[i]*x[i+4] gives
        // 2*x[i+4] and 2*x[i].
        for (int i=0; i<(n/2); i++) {	
        	grad_f[i] = - 1 * (Ep[i]*expCropYield[i] - t[i]*expCropYield[i] - cw[i]*expIrrgDepth[i] - Fi[i] -
        			0.00000001*risk[i]*(2*x[i]*((VarP[i]+ Math.pow(Ep[i], 2))*expSquareCropYield[i] - Math.pow(Ep[i], 2)*Math.pow(expCropYield[i], 2)) + 
        					2*x[i]*Math.pow(t[i], 2)*varCY[i] - 4*t[i]*x[i]*Ep[i]*varCY[i] +
        					2*x[i+numOfCrops]*Yd[i]*expCropYield[i]*VarP[i] ));
        	grad_f[i+numOfCrops] = - 1 * (Yd[i]*Ep[i] - t[i]*Yd[i] - Fk[i] -
        			0.00000001*risk[i]*(2*x[i+numOfCrops]*VarP[i]*Math.pow(Yd[i], 2)+ 
        					2*x[i]*Yd[i]*expCropYield[i]*VarP[i])); 
        } 
		
        return true;
    }

    /** Return the value of the constraints: g(x)**/
    protected boolean eval_g(int n, double[] x, boolean new_x, int m, double[] g)
    {
    	double g_0 = 0.0;
    	
    	assert n == this.n;
        assert m == this.m;
    
        //g[0]: total area, g[1]: total irrigation water
        for (int i=0; i<n; i++) {
        g_0 += x[i]; 
        }
        g[0] = g_0;
        g[1] = x[0]*expIrrgDepth[0] + x[1]*expIrrgDepth[1] + x[2]*expIrrgDepth[2] + x[3]*expIrrgDepth[3];
        
        return true;
    }

    /**Return the structure or values of the Jacobian**/
    protected boolean eval_jac_g(int n, double[] x, boolean new_x, int m, int nele_jac, int[] iRow, int[] jCol, double[] values)
    {
        assert n == this.n;
        assert m == this.m;

        // Ipopt first calls this with values null to get the pattern, then with values. Entry k in
        // both passes must describe the same (row, column).
        if (values == null) {
            //area constraint: one entry per variable

            for (int j = 0; j < n; j++) {
            	iRow[j] = 0;
            	jCol[j] = j;

            }

            //water constraint: the first four variables
            iRow[8] = 1;
            jCol[8] = 0;
            iRow[9] = 1;
            jCol[9] = 1;
            iRow[10] = 1;
            jCol[10] = 2;
            iRow[11] = 1;
            jCol[11] = 3;
            
            return true;
        }

        for (int i = 0; i < n; i++) {
        	values[i] = 1;	//d_area = 1
        }          
        
        values[8] = expIrrgDepth[0];
        values[9] = expIrrgDepth[1];
        values[10] = expIrrgDepth[2];
        values[11] = expIrrgDepth[3];
        
        return true;
    }

    /** Return either the sparsity structure of the Hessian of the Lagrangian, or the values of the Hessian of the Lagrangian (for given values of x, lambda, obj_factor..) **/
    protected boolean eval_h(int n, double[] x, boolean new_x, double obj_factor,
                             int m, double[] lambda, boolean new_lambda,
                             int nele_hess, int[] iRow, int[] jCol, double[] values)
    {
    	// Only the lower triangle (row >= column) is listed. The constraints are linear, so lambda
    	// is unused and each value is obj_factor times a second derivative of the objective.
    	if (values == null) {

            iRow[0] = 0;
            jCol[0] = 0;
            iRow[1] = 1;
            jCol[1] = 1;
            iRow[2] = 2;
            jCol[2] = 2;
            iRow[3] = 3;
            jCol[3] = 3;
            
            iRow[4] = 4;
            jCol[4] = 0;
            iRow[5] = 4;
            jCol[5] = 4; 
            iRow[6] = 5;
            jCol[6] = 1;
            iRow[7] = 5;
            jCol[7] = 5;
            iRow[8] = 6;
            jCol[8] = 2;
            iRow[9] = 6;
            jCol[9] = 6;
            iRow[10] = 7;
            jCol[10] = 3;
            iRow[11] = 7;
            jCol[11] = 7;

            assert nele_hess == this.nele_hess;
        }
        else {
        	// only the objective contributes; the constraints are linear
        	
        	values[0] = 
	            obj_factor * 0.00000001*risk[0]*( 
	            	2*((VarP[0] + Math.pow(Ep[0], 2))*expSquareCropYield[0] - Math.pow(Ep[0], 2)*Math.pow(expCropYield[0], 2)) 
	            	+ 2*Math.pow(t[0], 2)*varCY[0] - 4*t[0]*Ep[0]*varCY[0]
	            );  //diagonal
        	values[1] = 
	            obj_factor * 0.00000001*risk[1]*( 
	            	2*((VarP[1] + Math.pow(Ep[1], 2))*expSquareCropYield[1] - Math.pow(Ep[1], 2)*Math.pow(expCropYield[1], 2)) 
	            	+ 2*Math.pow(t[1], 2)*varCY[1] - 4*t[1]*Ep[1]*varCY[1]
	            );  //diagonal
        	values[2] = 
	            obj_factor * 0.00000001*risk[2]*( 
	            	2*((VarP[2] + Math.pow(Ep[2], 2))*expSquareCropYield[2] - Math.pow(Ep[2], 2)*Math.pow(expCropYield[2], 2)) 
	            	+ 2*Math.pow(t[2], 2)*varCY[2] - 4*t[2]*Ep[2]*varCY[2]
	            );  //diagonal
        	values[3] = 
	            obj_factor * 0.00000001*risk[3]*( 
	            	2*((VarP[3] + Math.pow(Ep[3], 2))*expSquareCropYield[3] - Math.pow(Ep[3], 2)*Math.pow(expCropYield[3], 2)) 
	            	+ 2*Math.pow(t[3], 2)*varCY[3] - 4*t[3]*Ep[3]*varCY[3]
	            );  //diagonal
	            
    		// Entries 4, 6, 8 and 10 are the cross terms (i+4, i), from
    		// 2*x[i]*x[i+4]*Yd*expCropYield*VarP. Entries 5, 7, 9 and 11 are the diagonals of
    		// x[i+4].
    		values[4] =
    			obj_factor * 0.00000001*risk[0]*2*Yd[0]*expCropYield[0]*VarP[0];  //off-diagonal
        	values[5] =
        		obj_factor * 0.00000001*risk[0]*2*VarP[0]*Math.pow(Yd[0], 2);  //diagonal
        		
        	values[6] =
    			obj_factor * 0.00000001*risk[1]*2*Yd[1]*expCropYield[1]*VarP[1];  //off-diagonal
        	values[7] =
        		obj_factor * 0.00000001*risk[1]*2*VarP[1]*Math.pow(Yd[1], 2);  //diagonal
        		
        	values[8] =
    			obj_factor * 0.00000001*risk[2]*2*Yd[2]*expCropYield[2]*VarP[2];  //off-diagonal
        	values[9] =
        		obj_factor * 0.00000001*risk[2]*2*VarP[2]*Math.pow(Yd[2], 2);  //diagonal
        		
        	values[10] =
    			obj_factor * 0.00000001*risk[3]*2*Yd[3]*expCropYield[3]*VarP[3];  //off-diagonal
        	values[11] =
        		obj_factor * 0.00000001*risk[3]*2*VarP[3]*Math.pow(Yd[3], 2);  //diagonal
  
        }

        return true;
    }

    /** Solution Report  **/
    protected static String FORMAT(double[] x) {
  	  // Each value is right-aligned in ten characters with two decimals and no separator, so 0.01
  	  // becomes "      0.01".
  	  String fmt = "";
  	  for(int i=0; i<x.length; i++) {
  	    fmt += String.format("%10.2f", x[i]);
  	  }
  	  return (fmt);
  	}


    public static void main(String[] args)
    {
  	int numOfCrops = 4;
    double totalArableArea = 53119.99969;
    double totalWater = 27558.44018984;
    double[] startPoint = {396.10445,
    	     1118.1176,
    	        0.0,
    	       10.0279605,
    	     3054.94805,
    	     8623.4614,
    	        0.0,
    	       77.34046199999999};
  	
      double [][] listOfVariables = new double[][] {

    	    {0.08,	9.337547300152965,	84.72,	78.21,	178.565,	114.817295,	0.64,	2.131666666666667,	0.5466992603807079,853.4572560000001,	0.9,	15,	20,	22.522906499999998,	5.932843644574581,	2.5},
    	    {0.08,	9.335988017572422,	84.11,	79.47,	165.966,	90.45147000000001,	0.6,	1.9516666666666664,	0.5074585969734638,853.4572560000001,	0.9,	15,	20,	22.522906499999998,	5.932843644574581,	2.5},
    	    {0.06,	8.5,	74.92,	69.06,	69.45,	44.46570359882366,	0.52,	3.2450000000000006,	0.6914239460495505,853.4572560000001,	0.9,	15,	20,	22.522906499999998,	5.932843644574581,	2.5},
    	    {0.06,	9.430514102405342,	87.95,	81.82,	44.672,	25.343736056664017,	0.6,	5.691666666666666,	0.9265472666833431,853.4572560000001,	0.9,	15,	20,	22.522906499999998,	5.932843644574581,	2.5}

     	};
      double[] expCropYield = {171.49822576450072, 157.79268059892266, 66.66576792806056, 42.580004265176285};
      double[] expSquareCropYield = {29501.912593382833, 25022.520829291596, 4458.211326761652, 1821.1797179988062};
      double[] varCY = {90.27115301117374, 123.99077869797111, 13.886713323624463, 8.122954776375536};
	  double[] expIrrgDepth = {6.815353838703303, 5.634668252049554, 3.3462487168719695, 5.634668252049554};
	  
	  //Calculate the variance for yield based on expValue and expSquareValue
	  for (int i=0; i< numOfCrops; i++) {
		  // Overwrites the varCY literals with |E[Y^2] - E[Y]^2|. For crop 0, 29501.91 - 171.498^2
		  // gives about 90.27. Math.abs keeps the result non-negative if rounding makes the
		  // difference slightly negative.
		  varCY[i] = Math.abs(expSquareCropYield[i] - Math.pow(expCropYield[i], 2));
	  }
	  
  	  AgentPlantedArea agentPlantedArea = new AgentPlantedArea(numOfCrops, totalArableArea, totalWater,
  			  listOfVariables, expCropYield, expSquareCropYield, varCY, expIrrgDepth, startPoint);
      
      agentPlantedArea.OptimizeNLP();

      double[] x = agentPlantedArea.getState();	//solution
      
      System.out.format("X=%s%n", FORMAT(x));

      
      System.out.println("lambda:"+ agentPlantedArea.getLambda(x));
      
    }	//end main
}

package Statistics;

import org.coinor.Ipopt;

/*This class is to solve the optimal crop area and irrigation depths of the agent management area given a fixed irrigation water availablity. 
*/
public class AgentWaterUseArea extends Ipopt {
	
	// NLP size
	int n; // number of variables
	int m; // number of constraints
	int nele_jac; // number of non-zero elements in the constraint Jacobian
	int nele_hess; // number of non-zero elements in the Hesian of objective function
	
	// variables
	private int numOfCrops;
	private double totalArableArea;
	private double waterPermit;
	private double totalWater;
	private double[][] listOfVariables;
	private double[] plantedArea;
	private double[] ER; 
	
	// parameters
	double[] t; // variable cost of crop production
	double[] cw; // cost of unit amount of water supply
	double[] Fi;  // fixed cost of irrigation
	double[] Fk; // fixed cost of production
	double[] Ym; // maximum production with full irrigation 
	double[] Yd; // no irrigation (dry land) production
	double[] CY; // production with a certain depth of water
	double[] kc; //  crop coefficient
    double[] Ep; // crop price
	double[] VarP; // variance of price
	double[] PET; // Potential ET
	double[] beta; // coefficient of the quadratic production function
	double[] nnup;  // updated degrees of freedom of precipitation
	double[] nkp; // updated kappa of precipitation
	double[] nmup; // updated mean of precipitation
	double[] npsig; // updated standard deviation of precipitation
	double[] risk; // risk aversion 
	
	// declare objective function value
	double[] obj;
	
	// gradient of irrigation depth 
	double[] grad_irrgDepth;
	
	double startPoint[]; // starting point
	
	/*Construct a AgentWaterUseArea object, give all global decision variables*/
	public AgentWaterUseArea(int numOfCrops,double[] plantedArea,double totalArableArea,double waterPermit,double totalWater,double[] ER,double[][] listOfVariables, double[] startPoint) {
		this.numOfCrops=numOfCrops;
		this.plantedArea=plantedArea;
		this.totalArableArea=totalArableArea;
		this.waterPermit=waterPermit;
		this.totalWater=totalWater;
		this.ER=ER;
		this.listOfVariables=listOfVariables;
		this.startPoint=startPoint;
		
		// initialize parameters
		t=new double[numOfCrops]; 
		cw=new double[numOfCrops];  
		Fi=new double[numOfCrops];   
		Fk=new double[numOfCrops];  
		Ym=new double[numOfCrops];  
		Yd=new double[numOfCrops]; 
		CY=new double[numOfCrops]; 
		kc=new double[numOfCrops]; 
	    Ep=new double[numOfCrops]; 
		VarP=new double[numOfCrops];
		PET=new double[numOfCrops];
		beta=new double[numOfCrops]; 
		nnup=new double[numOfCrops];  
		nkp=new double[numOfCrops]; 
		nmup=new double[numOfCrops];
		npsig=new double[numOfCrops];
		risk=new double[numOfCrops];
		
		obj=new double[numOfCrops];
		grad_irrgDepth=new double[numOfCrops];
		// initialize objective functions and some parameters
		for (int i=0;i<numOfCrops;i++) {
			// Each row of listOfVariables must hold at least 16 values in this column order.
			t[i]=listOfVariables[i][0]; 
			cw[i]=listOfVariables[i][1];  
			Fi[i]=listOfVariables[i][2];   
			Fk[i]=listOfVariables[i][3];  
			Ym[i]=listOfVariables[i][4];  
			Yd[i]=listOfVariables[i][5]; 
			kc[i]=listOfVariables[i][6]; 
		    Ep[i]=listOfVariables[i][7]; 
			VarP[i]=listOfVariables[i][8];
			PET[i]=listOfVariables[i][9];
			beta[i]=listOfVariables[i][10]; 
			nnup[i]=listOfVariables[i][11];  
			nkp[i]=listOfVariables[i][12]; 
			nmup[i]=listOfVariables[i][13];
			npsig[i]=listOfVariables[i][14];
			risk[i]=listOfVariables[i][15];		
		} 
		
		//declare problem size 
		n=12;
		m=5;
		nele_jac=16;
		nele_hess=8;
		// C_STYLE selects zero-based row and column indices, which match the iRow/jCol values below.
		// crete jni problem
		create(n,m,nele_jac,nele_hess,C_STYLE);
		// set solver options
		setNumericOption("tol", 1E-4);
		setIntegerOption("max_iter", 10000);
	}
	/*return the variable and constraint bounds*/
	@Override
	protected boolean get_bounds_info(int n, double[] x_L, double[] x_U, int m, double[] g_L, double[] g_U) {
		assert n == this.n;
		assert m == this.m;
		// lower bounds
			for (int i = 0; i < 4; i++) {
				x_L[i] = 0; 						// lower bound of irrigation depth
			}
			// planting area
			for (int i = 0; i < plantedArea.length / 2; i++) {
				x_L[i + plantedArea.length / 2] = 0;
				x_L[i + plantedArea.length] = 0;
				// A crop with neither irrigated nor dryland area has all three of its variables
				// fixed at zero.
				if (plantedArea[i] == 0 && plantedArea[i + plantedArea.length / 2] == 0) {
					x_U[i] = 0;
					x_U[i + plantedArea.length / 2] = 0;
					x_U[i + plantedArea.length] = 0;
				}else {
					// The depth cap keeps 1 - beta*x/(kc*PET/25.4 - ER) at zero or above, so
					// Math.pow in eval_f never gets a negative base. For crop 0 in main,
					// 0.64*1066.43/25.4 - 12.14 is about 14.73, and 14.73/0.75 is about 19.64.
					if(((kc[i] * PET[i] / 25.4 - ER[i]) / beta[i])>0) {
					x_U[i] = (kc[i] * PET[i] / 25.4 - ER[i]) / beta[i]; // upper bound
					}else {
					// When net demand is not positive, a small cap keeps the depth range nonempty.
					x_U[i] =0.01; // upper bound
					}
					x_U[i + plantedArea.length / 2] = plantedArea[i]; // upper bound
					// Dryland area may take up the crop's whole planted area. The constraints
					// g[0..3] then cap irrigated and dryland area together.
					x_U[i + plantedArea.length] = plantedArea[i] + plantedArea[i + plantedArea.length / 2];
				}
		}

		// constraints of total planting area for a crop
		g_L[0] = 0;
		g_U[0] = plantedArea[0] + plantedArea[4];  // maize_irr area + maize_rfd irrigated area
		g_L[1] = 0;
		g_U[1] = plantedArea[1] + plantedArea[5];  
		g_L[2] = 0;
		g_U[2] = plantedArea[2] + plantedArea[6];
		g_L[3] = 0;
		g_U[3] = plantedArea[3] + plantedArea[7];
		// constraint of total available water
		g_L[4] = 0;
		g_U[4] = totalWater;  // total water that can be used
		
		return true;
	}
	
	/*specify the starting point for searching solution*/
	@Override
	protected boolean get_starting_point(int n, boolean init_x, double[] x,
			boolean init_z, double[] z_L, double[] z_U, int m, boolean init_lambda,
			double[] lambda) {
		assert init_x == true;
		assert init_z == false;
		assert init_lambda == false;
		// initialize to the given initial array
		getInitialGuess(startPoint, x);
		return true;
	}

	/*get initial guess for the starting point*/
	public double[] getInitialGuess(double[] startPoint, double[] dest) {
		// startPoint must hold at least n values.
		System.arraycopy(startPoint, 0, dest, 0, n);
		return dest;
	}
	
	/*function evaluation f(x) -- objective value*/
	@Override
	protected boolean eval_f(int n, double[] x, boolean new_x, double[] obj_value) {
		double obj_sum=0;
		assert n == this.n;
		for(int i=0;i<numOfCrops;i++) {
			// CY is kept in a field. eval_grad_f and getObjFuncValue read the values from the
			// latest eval_f call and do not recompute them at their own x.
			CY[i]=Yd[i]+(Ym[i]-Yd[i])*(1-Math.pow((1-beta[i]*x[i]/(kc[i]*PET[i]/25.4-ER[i])),(1/beta[i]))); // convert the unit of PET to ft from mm
			// The sign is flipped because Ipopt minimizes. The sum is the profit of the irrigated
			// area (revenue less variable, water and fixed irrigation costs) plus that of the
			// dryland area.
			obj[i]=(-1)*(x[i+numOfCrops]*(Ep[i]*CY[i]-t[i]*CY[i]-cw[i]*x[i]-Fi[i])+x[i+2*numOfCrops]*(Yd[i]*Ep[i]-t[i]*Yd[i]-Fk[i]));	
			obj_sum+=obj[i];
		}
		obj_value[0]=obj_sum;	
		return true;
	}

	
	/*get current objective function value*/
	protected double getObjFuncValue(double[] x) {
		double obj_sum = 0;
		for (int i = 0; i < numOfCrops; i++) {
			obj[i] = (-1) * (x[i + numOfCrops]
					* (Ep[i] * CY[i] - t[i] * CY[i] - cw[i] * x[i] - Fi[i])
					+ x[i + numOfCrops * 2] * (Yd[i] * Ep[i] - t[i] * Yd[i] - Fk[i]));
			obj_sum += obj[i];
        }

		System.out.println("value of objective function: " + obj_sum);
		return obj_sum;
       }
	
	/*gradient evaluation evaluate the gradient of f(x)*/
	@Override
	protected boolean eval_grad_f(int n, double[] x, boolean new_x,
			double[] grad_f) {
		 assert n == this.n;
		 for(int i=0;i<numOfCrops;i++) {
		         // This is dCY/dx[i]. eval_h also reads grad_irrgDepth, so it holds values from
		         // the latest gradient evaluation.
		         grad_irrgDepth[i]=((Ym[i] - Yd[i])/(kc[i] * PET[i] / 25.4 - ER[i]))*(Math.pow(1-beta[i]*x[i]/(kc[i] * PET[i] / 25.4 - ER[i]),(1/beta[i]-1))); 
		         grad_f[i]=(-1)*(x[i+numOfCrops]*(Ep[i]*grad_irrgDepth[i]-t[i]*grad_irrgDepth[i]-cw[i]));
		         grad_f[i+numOfCrops]=(-1)*(Ep[i]*CY[i]-t[i]*CY[i]-cw[i]*x[i]-Fi[i]);
		         grad_f[i+2*numOfCrops]=(-1)*(Ep[i]*Yd[i]-t[i]*Yd[i]-Fk[i]);
			}

	   return true;
      }
	
	/*function evaluation -- constraint value*/
	@Override
	protected boolean eval_g(int n, double[] x, boolean new_x, int m,
			double[] g) {
		assert n == this.n;
		assert m == this.m;			
		g[0]=x[4]+x[8];   // planting area of crop 1
		g[1]=x[5]+x[9];   // planting area of crop 2
		g[2]=x[6]+x[10];  // planting area of crop 3
		g[3]=x[7]+x[11];  // planting area of crop 4
		// Water use is area times depth, the only nonlinear constraint.
		g[4]=x[4] * x[0] + x[5] * x[1] + x[6] * x[2] + x[7] * x[3];  // total irrigation water used by all crops
		return true;
	}
	
	
	/*constraint Jacobian*/
	@Override
	protected boolean eval_jac_g(int n, double[] x, boolean new_x, int m,
			int nele_jac, int[] iRow, int[] jCol, double[] values) {
		assert n == this.n;
	    assert m == this.m;
        // Ipopt calls this once with values null to get the sparsity pattern, then again with
        // values set.
        if (values != null) {
        	// The value order must follow the iRow/jCol order set in the structure pass. Entries
        	// 0–7 are the coefficient 1 of each area in g[0..3].
        	for(int i=0;i<nele_jac/2;i++) {
        		values[i] =1;
        	}
     	    // dg[4]/dx[0..3] is the matching irrigated area, and dg[4]/dx[4..7] is the matching
     	    // depth.
     	    values[8]=x[4];
     	    values[9]=x[5];
    	    values[10]=x[6];
    	    values[11]=x[7]; 

    	    values[12]=x[0];
    	    values[13]=x[1];
    	    values[14]=x[2];
    	    values[15]=x[3];
    	    
    		return true;
        }
        iRow[0] = 0; 
        jCol[0] = 4;   // land use of crop 1_demand
        iRow[1] = 0;
        jCol[1] = 8;    
        iRow[2] = 1;
        jCol[2] = 5;   // land use of crop 2_demand
        iRow[3] = 1;
        jCol[3] = 9;
        iRow[4] = 2;
        jCol[4] = 6;   // land use of crop 3_demand
        iRow[5] = 2;
        jCol[5] = 10;
        iRow[6] = 3;
        jCol[6] = 7;   // land use of crop 4_demand
        iRow[7] = 3;
        jCol[7] = 11;   
        iRow[8] = 4;
        jCol[8] = 0;   // irrigation water supply of crop 1_demand 
        iRow[9] = 4;
        jCol[9] = 1;  
       	iRow[10] = 4;
        jCol[10] = 2; // irrigation water supply of crop 3_demand
        iRow[11] = 4;
        jCol[11] = 3;
       	iRow[12] = 4;
        jCol[12] = 4;
       	iRow[13] = 4;
        jCol[13] = 5;
       	iRow[14] = 4;
        jCol[14] = 6;
       	iRow[15] = 4;
        jCol[15] = 7; 
		return true;
	}
	/*calculate gradient by declaring an independent function*/
	protected double getGrad_depth(int i, double[] grad_irrgDepth, double[] x) {
		double scn_grad=0;
		
		// This is the second derivative of CY with respect to x[i]. With D = kc*PET/25.4 - ER, (D
		// - beta*x)^2 equals D^2(1 - beta*x/D)^2, so the exponent 1/beta used here is the same as
		// 1/beta - 2 in the factored form.
		scn_grad=(-1)*((Ym[i] - Yd[i])/Math.pow((kc[i] * PET[i] / 25.4 - ER[i]-beta[i]*x[i]),2))*(1-beta[i])*(Math.pow(1-beta[i]*x[i]/(kc[i] * PET[i] / 25.4 - ER[i]),(1/beta[i]))); 	
		return scn_grad;
	}
	
	
	/*hessian evaluation*/
	@Override
	protected boolean eval_h(int n, double[] x, boolean new_x,
			double obj_factor, int m, double[] lambda, boolean new_lambda,
			int nele_hess, int[] iRow, int[] jCol, double[] values) {
		if(values==null) {
		 // Only lower-triangle entries (row >= column) are given. For each crop these are the
		 // depth diagonal and the depth/irrigated-area cross term. Every other second derivative
		 // of f is zero.
		 iRow[0]=0; 
		 jCol[0]=0;    //non-zero value for crop_irr irrigation depth
		 iRow[1]=4; 
		 jCol[1]=0;   //non-zero value for crop_irr area/irrigation depth
		 iRow[2]=1; 
		 jCol[2]=1;
		 iRow[3]=5; 
		 jCol[3]=1;
		 iRow[4]=2; 
		 jCol[4]=2;
		 iRow[5]=6; 
		 jCol[5]=2;
		 iRow[6]=3; 
		 jCol[6]=3;
		 iRow[7]=7; 
		 jCol[7]=3;
		 assert nele_hess == this.nele_hess;
		}else {
			
			    values[0]=obj_factor*(-1)*x[0+numOfCrops]*(Ep[0]-t[0])*getGrad_depth(0, grad_irrgDepth,x); //non-zero value for crop_irr irrigation depth 
				values[1]=obj_factor*(-1)*((Ep[0]-t[0])*grad_irrgDepth[0]-cw[0]);                    //non-zero value for crop_irr area/irrigation depth 
				values[2]=obj_factor*(-1)*x[1+numOfCrops]*(Ep[1]-t[1])*getGrad_depth(1, grad_irrgDepth, x);
				values[3]=obj_factor*(-1)*((Ep[1]-t[1])*grad_irrgDepth[1]-cw[1]);
				values[4]=obj_factor*(-1)*x[2+numOfCrops]*(Ep[2]-t[2])*getGrad_depth(2, grad_irrgDepth, x);
				values[5]=obj_factor*(-1)*((Ep[2]-t[2])*grad_irrgDepth[2]-cw[2]);
				values[6]=obj_factor*(-1)*x[3+numOfCrops]*(Ep[3]-t[3])*getGrad_depth(3, grad_irrgDepth, x);
				values[7]=obj_factor*(-1)*((Ep[3]-t[3])*grad_irrgDepth[3]-cw[3]);
				// The water constraint x[4]*x[0]+... has a mixed second derivative of 1 for each
				// depth/area pair, weighted by that constraint's multiplier.
				values[1]+=lambda[4];
				values[3]+=lambda[4];
				values[5]+=lambda[4];
				values[7]+=lambda[4];   
							
		}
		return true;
	}
	

    // printing, each value with two decimals
    protected static String FORMAT(double[] x) {
        String fmt = "";
        for (int i = 0; i < x.length; i++) {
            fmt += String.format("%10.2f", x[i]);
        }
        return fmt;
    }
    
	public static void main(String[] args) {
	  //iniialize crop mix and area data*	
	  int numOfCrops=4;	
	  double totalArableArea=256895.8995688806;
	  double waterPermit=9;
	  double totalWater=742267.3;
	  
	 double[] ER={12.14, 11.9, 11.44, 11.9};
	//initialize the start point
	 double startPoint[]=new double[((numOfCrops)*3)];
	//initialize the variables [maize, soybean]
	 double listOfVariables[][]={{0.08,3.5310404355264726,98.210,98.210,163.004,109.049676,0.640,2.1530833333333335,0.6618149161946746,1066.433775,0.75,15,20,23.86904775,8.719602906240642,1e-7},
			 {0.08,3.5314285530726854,79.470,79.470,131.511,85.350639,0.600,1.9814166666666668,0.6147037916496821,1066.433775,0.75,15,20,23.86904775,8.719602906240642,1e-7},
			 {0.06,3.5,50.060,49.060,67.847,50.749556,0.520,3.2808333333333337,0.8373260056730729,1066.433775,0.75,15,20,23.86904775,8.719602906240642,1e-7},
			 {0.06,3.5327414970331343,81.820,81.820,45.297,31.753196999999997,0.600,5.654750,1.1216390132397063,1066.433775,0.75,15,20,23.86904775,8.719602906240642,1e-7}
			 };
	 
	 //initialize LUC [maize, soybean]
	 double plantedCropArea[]=new double[]{0, 0, 195339.89,0, 19953.1, 0, 41602.91, 0};
	 double expIrrgDepth[]=new double[]{0.1,0.1,0.1,0.1};
     // startPoint holds four depths of 0.1, then the eight planted areas as the starting irrigated
     // and dryland areas.
     System.arraycopy(expIrrgDepth, 0, startPoint, 0, numOfCrops);
	 System.arraycopy(plantedCropArea, 0, startPoint, numOfCrops, plantedCropArea.length);
	 for(int i=0;i<plantedCropArea.length;i++) {
		 totalArableArea+=plantedCropArea[i];
	 }

	 // solve IPOPT
	 AgentWaterUseArea agentWaterUseArea=new AgentWaterUseArea(numOfCrops,plantedCropArea,totalArableArea,waterPermit,totalWater,ER,listOfVariables, startPoint);
	 agentWaterUseArea.OptimizeNLP();
	 double x[] = agentWaterUseArea.getState();
	 for (int i = 0; i < numOfCrops; i++) {
		// Depths of crops with less than 0.1 irrigated area are reported as zero.
		if (x[i + numOfCrops] < 0.1) {
			x[i] = 0;
		}
	 }
	 
	 System.out.format("X=%s%n", FORMAT(x));
	 agentWaterUseArea.getObjFuncValue(x);

	}
}

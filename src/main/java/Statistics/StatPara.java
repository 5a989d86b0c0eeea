package Statistics;

//Calculate the new parameters in conjugate prior for normal distribution
public class StatPara {
	private int nh; //number of observations of this month through the last np years
	private double mu; //mean of all observations for this month (this value is the average of N independent terms from a normal distribution, so it has a normal distribution with N times the normal's variance)
	private double sumVar; //Sum_i(Xi-mu)^2, Xi is the ith observation from a normal distribution
	
	private double kh0,muh0,nnuh0,sigmah0; //prior parameters for normal distribution
	
	private double[] newPara;
	
	private double sig;
	
	// Constructor
	public StatPara(double obs){
		mu=obs;
		sumVar=0;
		newPara=new double[4];
	}
	
	// Assign prior parameter values
	public void assignPrior(double kh0, double nnuh0, double muh0, double sigmah0, int nh){
		this.kh0 = kh0;
		this.nnuh0 = nnuh0;
		this.muh0 = muh0;
		this.sigmah0 = sigmah0;
		this.nh = nh;
	}
	
	// Calculate the new updated parameters using Bayesian updating
	public double[] getUpdate(){
		// Conjugate update: k0=1, mu0=0, nh=3, mu=2 gives kn=4 and mean 6/4=1.5.
		newPara[0]=kh0+nh;
		newPara[1]=(kh0*muh0+nh*mu)/newPara[0];
		newPara[2]=nnuh0+nh;
		// sumVar stays 0 from the constructor, so only the prior spread and mean shift enter.
		newPara[3]=Math.sqrt((nnuh0*Math.pow(sigmah0, 2)+sumVar+nh*kh0/newPara[0]*Math.pow((muh0-mu), 2))/newPara[2]);
		// The same array is returned and overwritten on each call.
		return newPara;
	}
}

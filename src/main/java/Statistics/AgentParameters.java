package Statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import zenneTra.DbConnection;

public class AgentParameters {
	
	
	/**
	 * Opened relative to the working directory. createAgentParameters needs at least 9999 lines,
	 * each with six or more comma-separated fields; field 0 is never read.
	 */
	static final String PARAMETER_FILE_NAME = "inputpar.txt";
	
	/**
	 * 	Create an ArrayList, which includes the agent ids belonging to Colorado
	 */
	static final ArrayList<Integer> colAgent = new ArrayList<Integer>(Arrays.asList(
			7,
			8,
			9,
			18,
			19,
			36,
			40,
			48));
	
	/**
	 * 	Create an ArrayList, which includes the agent ids belonging to Kansas
	 */
	static final ArrayList<Integer> kanAgent = new ArrayList<Integer>(Arrays.asList(
			28,
			29,
			30,
			31,
			32,
			33,
			35,
			37,
			38,
			39,
			42,
			43,
			44,
			45,
			46,
			47));
	/**
	 * 	Create an ArrayList, which includes the agent ids belonging to Nebraska
	 */
	static final ArrayList<Integer> nebAgent = new ArrayList<Integer>(Arrays.asList(
			1,
			2,
			3,
			4,
			5,
			6,
			10,
			11,
			12,
			13,
			14,
			15,
			16,
			17,
			20,
			21,
			22,
			23,
			24,
			25,
			26,
			27));
	double CKPA;
	double CNU;
	double PKA;
	double PNU;
	double ALAMBDA;
	
	
	/**
	 * BETA and GAMMA are never assigned in this class, so they stay 0.0 in every instance built
	 * here.
	 */
	double BETA;
	double GAMMA;
	
	
	private AgentParameters (double CKPA, double CNU, double PKA, double PNU, double ALAMBDA) {
		this.CKPA = CKPA;
		this.CNU = CNU;
		this.PKA = PKA;
		this.PNU = PNU;
		this.ALAMBDA = ALAMBDA;
	}
	
	public AgentParameters () {}
	
	
	/**
	 * Picks a random line of the parameter file and reads the five parameters from it.
	 * @return the parameters read from the chosen line
	 * @throws IOException
	 */
	public static AgentParameters createAgentParameters() throws IOException {		
		Random random = new Random();
			
		int index = random.nextInt(9999) + 1;	//	+1 so the line number runs from 1 to 9999, not 0 to 9998
		
		/**
		 *  Variables initial value for Hutchinson (if not assigned by inputpar.txt)
		 */		
		//	these numbers won't affect the evolution
		double ckpa = 2.1197;
		double cnu = 1.325;
		double pka = 0.91336;
		double pnu = 0.91509;
		double alambda = 2.3008;
				
		
		System.out.println("index: " + index);
		
		File inFile = new File(PARAMETER_FILE_NAME);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));	

        String dataLine = "";       
        
		// After the loop, dataLine holds line number index. If the file is shorter than index
		// lines, readLine returns null and the split below throws NullPointerException.
		for (int count=0; count<index; count++) {
			dataLine = br.readLine();
		}
		
        br.close();
        
        
        String[] parameters = dataLine.split(",");
        

        
        // Fields 1 to 5 map to ckpa, cnu, pka, pnu and alambda in that order. Fewer than six
        // fields throws ArrayIndexOutOfBoundsException; a non-numeric field throws
        // NumberFormatException.
        ckpa = Double.parseDouble(parameters[1]);
    	cnu = Double.parseDouble(parameters[2]);
    	pka = Double.parseDouble(parameters[3]);
    	pnu = Double.parseDouble(parameters[4]);
    	alambda = Double.parseDouble(parameters[5]);
    	
    	System.out.println("read inputpar line: " + index);
        
        System.out.println("values: " + ckpa + ", " + cnu + ", " + pka + ", " + pnu + ", " + alambda);
        
        AgentParameters agentParameters = new AgentParameters(ckpa, cnu, pka, pnu, alambda);
		
		return agentParameters;
	}
	
	
	/**
	 *	Reads the parameters of the web job with the given id from the web_jobs table;
	 *	they replace the given values only if the agent belongs to one of the job's states
	 * 
	 */
	public static AgentParameters readAgentParametersWeb(int count, int agentID, double ckpa, double cnu, double pka, double pnu, double alambda) throws IOException {
		// The five given values are returned unchanged when no row names a state whose id list
		// holds agentID, or when an SQLException is caught.
		Connection conn = DbConnection.getConnection();
		try{
			Statement selectStmt = conn.createStatement();
			String selectQuery = "select distinct state, kappa_price, nu_price, kappa_prec, nu_prec, lambda from web_jobs where id = "+count;
			ResultSet rs = selectStmt.executeQuery(selectQuery);

			while(rs.next()) {
				// The state column is split on commas with no trimming, so a name after ", " keeps
				// its leading space and matches no state. A null column throws
				// NullPointerException, which is not caught here.
				String[] states = rs.getString(1).split(",");
				for (int i=0; i<states.length; i++) {
					String curState = states[i];
					int stateno = 0;
					if (curState.equals("Colorado")) {
						stateno = 1;
					} else if (curState.equals("Kansas")) {
						stateno = 2;
					} else if (curState.equals("Nebraska")) {
						stateno = 3;
					}
							
					// Each matching state overwrites all five values, so over several rows or
					// states the last match wins. The three id lists share no id, and 34 and 41
					// are in none.
					switch (stateno) {
					case 1:
						if (colAgent.contains(agentID)) {
							ckpa = rs.getDouble(2);
							cnu = rs.getDouble(3);
							pka = rs.getDouble(4);
							pnu = rs.getDouble(5);
							alambda = rs.getDouble(6);
						}
						break;
					case 2:
						if (kanAgent.contains(agentID)) {
							ckpa = rs.getDouble(2);
							cnu = rs.getDouble(3);
							pka = rs.getDouble(4);
							pnu = rs.getDouble(5);
							alambda = rs.getDouble(6);
						}
						break;
					case 3:
						if (nebAgent.contains(agentID)) {
							ckpa = rs.getDouble(2);
							cnu = rs.getDouble(3);
							pka = rs.getDouble(4);
							pnu = rs.getDouble(5);
							alambda = rs.getDouble(6);
						}
						break;
					default:
						break;
					}					
				}	
			}
			conn.close();
		
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		
		System.out.println("values: " + ckpa + ", " + cnu + ", " + pka + ", " + pnu + ", " + alambda);
		
		AgentParameters agentParameters = new AgentParameters(ckpa, cnu, pka, pnu, alambda);
		
		return agentParameters;
	}

}

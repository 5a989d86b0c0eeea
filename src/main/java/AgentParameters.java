import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * AgentParameters represents the parameters to be used in calibrating a
 * particular agent. The class reads a line from an input file representing
 * the values for a given index.
 */
public class AgentParameters {
    static final String PARAMETER_FILE_NAME = "inputpar.txt";
    double PKA;
    double PNU;
    double CKPA;
    double CNU;
    double ALAMBDA;
    double BETA, GAMMA;

    private AgentParameters(double aCKPA, double aCNU, double aPKA,
	    double aPNU, double aALAMBDA) {
	CKPA = aCKPA;
	CNU = aCNU;
	PKA = aPKA;
	PNU = aPNU;
	ALAMBDA = aALAMBDA;
    }

    /**
     * Used by the reducer, which assigns every field directly after parsing.
     */
    public AgentParameters() {
    }

    /**
     * Generates and initializes associated parameters for a particular agent.
     * 
     * For each agent, we randomly choose a set of parameters to used in
     * calibrating the agent.
     * 
     * @return the parameters read from the randomly chosen line
     * @throws IOException
     *             if the parameter file cannot be read
     */
    public static AgentParameters createAgentParameters() throws IOException {
	/*
	 * A random line index (1 to 10000) of the parameter file to be used
	 * in calibrating the agent.
	 */
	Random random = new Random();
	// nextInt(10000) yields 0 to 9999, so index runs 1 to 10000 and names a 1-based line. The file
	// needs at least 10000 lines, or dataLine can end as null.
	int index = random.nextInt(10000) + 1;

	/*
	 * Initial parameter values; they are overwritten by the values read
	 * from the parameter file.
	 */
	double ckpa = 2.1197;
	double cnu = 1.325;
	double pka = 0.91336;
	double pnu = 0.91509;
	double alambda = 2.3008;

	// Read parameter values from the file corresponding to the randomly
	// choosen index.
	System.out.println("index: " + index);
	File inFile = new File(PARAMETER_FILE_NAME);
	BufferedReader br = new BufferedReader(new InputStreamReader(
	        new FileInputStream(inFile)));
	String dataLine = "";
	// Reads index lines and keeps only the last, e.g. index 3 leaves the third line in dataLine.
	for (int count = 0; count < index; count++) {
	    dataLine = br.readLine();
	}
	br.close();
	// Column 0 is skipped. Columns 1 to 5 must be CKPA, CNU, PKA, PNU and ALAMBDA, in that order.
	String[] parameters = dataLine.split(",");
	ckpa = Double.parseDouble(parameters[1]);
	cnu = Double.parseDouble(parameters[2]);
	pka = Double.parseDouble(parameters[3]);
	pnu = Double.parseDouble(parameters[4]);
	alambda = Double.parseDouble(parameters[5]);
	System.out.println("read inputpar line: " + index);
	System.out.println("values: " + ckpa + ", " + cnu + ", " + pka + ", "
	        + pnu + ", " + alambda);

	// Argument order follows the file columns, not the field declaration order. BETA and GAMMA
	// stay 0.0 until an agent run sets them.
	AgentParameters agentParameters = new AgentParameters(ckpa, cnu, pka,
	        pnu, alambda);
	return agentParameters;
    }
}

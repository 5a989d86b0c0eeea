package Statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import zenneTra.RRBProjectViewer;

/** The agents' own choices: the lambda search and the belief types of a county agent's first year. */
class AgentSearchTest {

	@Test
	void aFirstCandidateThatMeetsTheObservationIsTheOptimum() throws Exception {
		// the model meets the observed water use 100 anywhere but at the start value 2.5
		SAnnealing search = new SAnnealing(1993, 1, 0, 2.5, new double[4], new double[4], new double[4], 6, 6, 20, 4,
				800, 9, 20, 100, false, null) {
			@Override
			public double getAgentOptUtility(int year_num, int agentNo, double lambda, double bfact, double[] acpr,
					double[] mupr, double[] sigmapr, double nnup, double nkp, double nmup, double npsig, double ret,
					double iw, double obsPcp, boolean opt, String agType, boolean wFlag, BufferedWriter bf) {
				return lambda == 2.5 ? 1000 : 100;
			}
		};
		Printed.stdout(search::opti);
		assertNotEquals(2.5, search.getOptimalVal()[0]);
	}

	@Test
	void theStartYearGivesEveryAgentItsTypeAndLambda() throws Exception {
		RRBProjectViewer.ys = 1993;
		RRBProjectViewer.opr = "none";
		Files.createDirectories(Path.of("RRCA/RRCA/opt/1993"));
		CountyAgent agent = new CountyAgent();
		agent.getOptWatUse(1993, true);
		for (int j = 0; j < 46; j++) {
			assertEquals(2.5, agent.lambda[j]);
			// the prior of a cautious agent: kappa 5 for the price belief
			assertEquals(6.0, agent.getIniParameter(1993, 2.49, 0, new double[4], new double[4], agent.agentType[j])[0]);
		}
	}
}

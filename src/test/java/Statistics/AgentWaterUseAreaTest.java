package Statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AgentWaterUseAreaTest {
	// the columns of the sample problem of both mains that the bounds read: kc, PET and beta
	static double[][] variables(double[] kc, double pet, double beta) {
		double[][] v = new double[4][16];
		for (int i = 0; i < 4; i++) {
			v[i][6] = kc[i];
			v[i][9] = pet;
			v[i][10] = beta;
		}
		return v;
	}

	@Test
	void sampleDepthsAndAreasKeepToTheirBoundsAndTheWater() throws Exception {
		String printed = Printed.stdout(() -> AgentWaterUseArea.main(new String[0]));
		double[] x = Printed.solution(printed);
		assertEquals(12, x.length);
		double[] planted = {0, 0, 195339.89, 0, 19953.1, 0, 41602.91, 0};
		AgentWaterUseArea problem = new AgentWaterUseArea(4, planted, 0, 9, 742267.3,
				new double[] {12.14, 11.9, 11.44, 11.9},
				variables(new double[] {0.64, 0.6, 0.52, 0.6}, 1066.433775, 0.75), new double[12]);
		double[] xL = new double[12], xU = new double[12], gL = new double[5], gU = new double[5], g = new double[5];
		problem.get_bounds_info(12, xL, xU, 5, gL, gU);
		problem.eval_g(12, x, true, 5, g);
		// a depth printed with two decimals moves the water used by up to 0.005 inch on each area
		Printed.within(x, xL, xU, 1e-6);
		Printed.within(g, gL, gU, 2e-3);
		assertTrue(g[4] > 0, "some water is used");
		assertTrue(printed.contains("value of objective function: -"));
	}
}

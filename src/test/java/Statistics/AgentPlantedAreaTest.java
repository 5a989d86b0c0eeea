/*
 * Runs AgentPlantedArea's sample main, reads the eight printed values after "X=", and checks them
 * against the variable bounds and the two constraint ranges that get_bounds_info reports for the
 * same sample problem.
 */
package Statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AgentPlantedAreaTest {

	@Test
	void sampleAreasKeepToTheArableAreaAndTheWater() throws Exception {
		String printed = Printed.stdout(() -> AgentPlantedArea.main(new String[0]));
		double[] x = Printed.solution(printed);
		assertEquals(8, x.length);
		// the sample problem of main: its arable area, water and expected irrigation depths
		double[] depth = {6.815353838703303, 5.634668252049554, 3.3462487168719695, 5.634668252049554};
		AgentPlantedArea problem = new AgentPlantedArea(4, 53119.99969, 27558.44018984,
				new double[4][16], null, null, null, depth, null);
		double[] xL = new double[8], xU = new double[8], gL = new double[2], gU = new double[2], g = new double[2];
		problem.get_bounds_info(8, xL, xU, 2, gL, gU);
		problem.eval_g(8, x, true, 2, g);
		// Printed.within allows 0.01 plus a 1e-6 share of each upper bound, since the solution is
		// printed with two decimals.
		Printed.within(x, xL, xU, 1e-6);
		Printed.within(g, gL, gU, 1e-6);
		assertTrue(g[0] > 0, "some area is planted");
		assertTrue(printed.contains("lambda:"));
	}
}

/*
 * Checks AgentWaterUseAreaLinear against its own bounds. The sample main's twelve printed values
 * must lie within get_bounds_info's variable and constraint ranges, with the first four, the
 * depths, under the permit of 25. With a permit of 9, that permit must become the upper depth
 * bound of each crop that has a planted area.
 */
package Statistics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AgentWaterUseAreaLinearTest {

	@Test
	void sampleDepthsStayUnderThePermitAndAreasWithinEachCrop() throws Exception {
		String printed = Printed.stdout(() -> AgentWaterUseAreaLinear.main(new String[0]));
		double[] x = Printed.solution(printed);
		assertEquals(12, x.length);
		// Entries 1, 3, 5 and 7 are zero; the second test expects zero depth bounds for crops 1
		// and 3 and the permit for crops 0 and 2.
		double[] planted = {19953.10, 0.0, 195339.89, 0.0, 19953.10, 0.0, 41602.91, 0.0};
		AgentWaterUseAreaLinear problem = new AgentWaterUseAreaLinear(4, planted, 0, 25.0, 742267.3,
				new double[] {12.14, 11.90, 11.44, 11.90},
				AgentWaterUseAreaTest.variables(new double[] {0.8, 0.75, 0.65, 0.75}, 1054.75, 0.9), new double[12]);
		double[] xL = new double[12], xU = new double[12], gL = new double[4], gU = new double[4], g = new double[4];
		problem.get_bounds_info(12, xL, xU, 4, gL, gU);
		problem.eval_g(12, x, true, 4, g);
		Printed.within(x, xL, xU, 1e-6);
		Printed.within(g, gL, gU, 1e-6);
		for (int i = 0; i < 4; i++) {
			// The 0.01 slack covers each depth's two printed decimals.
			assertTrue(x[i] <= 25.0 + 0.01, "depth " + i + " under the permit");
		}
		assertTrue(printed.contains("value of objective function: -"));
	}

	@Test
	void aPermitBelowTheYieldCapBoundsTheDepth() {
		double[] planted = {19953.10, 0.0, 195339.89, 0.0, 19953.10, 0.0, 41602.91, 0.0};
		AgentWaterUseAreaLinear problem = new AgentWaterUseAreaLinear(4, planted, 0, 9.0, 742267.3,
				new double[] {12.14, 11.90, 11.44, 11.90},
				AgentWaterUseAreaTest.variables(new double[] {0.8, 0.75, 0.65, 0.75}, 1054.75, 0.9), new double[12]);
		double[] xL = new double[12], xU = new double[12];
		problem.get_bounds_info(12, xL, xU, 4, new double[4], new double[4]);
		// every planted crop would use more than 17 inches before its yield cap
		assertArrayEquals(new double[] {9.0, 0.0, 9.0, 0.0}, java.util.Arrays.copyOf(xU, 4));
	}
}

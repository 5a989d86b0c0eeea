/*
 * Pins down four rules with exact numbers: StatPara's conjugate update, the prior that each
 * ExecuteAgent year starts from, CountyAgent's irrigation cost, and FeedbackLoop4Cloud's ratios,
 * which are also stored per agent in ReadInfo's beta and gamma maps.
 */
package Statistics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import zenneTra.ModFlowInput;
import zenneTra.ReadInfo;

/** The rules an agent's year rests on: belief updates, irrigation cost and the feedback ratios. */
class BeliefsAndFeedbackTest {

	@Test
	void conjugateUpdateWeighsPriorAndObservations() {
		StatPara para = new StatPara(2.0);
		// The expected values follow a normal conjugate update. The weight is 1 + 3 = 4, the mean
		// is (1 * 0 + 3 * 2) / 4 = 1.5, and the degrees are 10 + 3 = 13. The variance adds 3 * 1 /
		// 4 times the squared distance 4 between the observed 2 and the prior 0.
		para.assignPrior(1.0, 10.0, 0.0, 1.0, 3);
		double[] post = para.getUpdate();
		assertEquals(4.0, post[0], 1e-12);
		assertEquals(1.5, post[1], 1e-12);
		assertEquals(13.0, post[2], 1e-12);
		assertEquals(Math.sqrt((10.0 + 3 * 1.0 / 4 * 4) / 13), post[3], 1e-12);
	}

	@Test
	void firstYearStartsFromTheBuiltInPriorsLaterYearsFromLastPosterior() {
		ExecuteAgent agent = new ExecuteAgent(1993, 1, 1.0, 10.0, 5.0, 50.0, 2.5, 1);
		double[] post = {9.0, 9.0, 9.0, 9.0}, std = {1.0, 1.0, 1.0, 1.0};
		// 1993: corn's built-in prior mean 2.06 with weight 1, and the observed price with weight 1
		assertEquals((2.06 + 2.49) / 2, agent.getIniParameter(1993, 2.49, 0, post, std)[1], 1e-12);
		assertEquals((9.0 + 2.26) / 2, agent.getIniParameter(1994, 2.26, 0, post, std)[1], 1e-12);
		// precipitation: prior weight pka 5 against 5 observations
		assertEquals((20.06 + 18.0) / 2, agent.getPcpIniParameter(1993, 18.0, 0, 30.0, 4.0)[1], 1e-12);
		assertEquals((30.0 + 18.0) / 2, agent.getPcpIniParameter(1994, 18.0, 0, 30.0, 4.0)[1], 1e-12);
	}

	@Test
	void irrigationCostFollowsDepthToWaterAndDrylandCropsPayTheFlatRate() {
		ModFlowInput.centroidDTGMap.put(1, 100.0);
		double[] cw = new CountyAgent().getAgentEnergyCost(1, new double[] {100, 0, 50, 0},
				new double[] {100, 100, 100, 100}, new double[4]);
		// Crops 1 and 3, with zero in the first array, get the flat 8.5; crops 0 and 2 share one
		// depth-based cost even though their first values differ.
		assertEquals(9.60, cw[0], 0.01);
		assertEquals(cw[0], cw[2], 1e-12);
		assertArrayEquals(new double[] {8.5, 8.5}, new double[] {cw[1], cw[3]});
	}

	@Test
	void feedbackRatiosAreNewOverOldAndOneWithoutAnOldValue() {
		FeedbackLoop4Cloud feedback = new FeedbackLoop4Cloud(7, 10.0);
		assertEquals(1.25, feedback.updateAGW(200, 250), 1e-12);
		assertEquals(1.25, ReadInfo.agentBetaMap.get(7), 1e-12);
		assertEquals(0.5, feedback.updatePmp(400, 200), 1e-12);
		assertEquals(0.5, ReadInfo.agentGammaMap.get(7), 1e-12);
		// An old value of 0 gives a ratio of 1 instead of a division by zero.
		assertEquals(1.0, feedback.updateAGW(0, 250), 1e-12);
		assertEquals(1.0, feedback.updatePmp(0, 200), 1e-12);
	}
}

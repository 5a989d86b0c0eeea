/*
 * Supplies implicitly public static final constants: an empty int array and two five-value
 * parameter sets prefixed cAgent and bAgent.
 */
package Statistics;

public interface AgentType {
	int[] boldAgent = {};
	double cAgent_crop_kpa = 5.0, cAgent_crop_nu = 40.0, cAgent_pre_ka = 15.0, cAgent_pre_nu = 10.0, cAgent_crop_lambda = 2.5;
	double bAgent_crop_kpa = 1.0, bAgent_crop_nu = 150.0, bAgent_pre_ka = 5.0, bAgent_pre_nu = 50.0, bAgent_crop_lambda = 0.5;
}

/*
 * Declares an empty public class with no fields or methods.
 */
package Statistics;

public class AgentDecisionMaking {
}

/*
 * Choices for how a node reacts when validation fails.
 */
package cs.b2b.beluga.common.datahandle;

public enum DataEnvelopeBehavior {
	Nil,
	FailCompleteMessage,
	IgnoreProblematicTransactions
}

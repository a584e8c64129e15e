/* Stand-in for the robotmedia billing library (net.robotmedia.billing): a stored in-app purchase. */
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED, EXPIRED
	}

	public String productId;
	public PurchaseState purchaseState;
}

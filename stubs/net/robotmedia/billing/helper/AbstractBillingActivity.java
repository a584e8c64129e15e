/*
 * Stand-in for the robotmedia billing library (net.robotmedia.billing): an Activity with in-app
 * billing. Its billing service has no store to pay: it reports billing as supported, answers every
 * purchase request as not paid and stores nothing.
 */
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingActivity extends Activity {
	public abstract byte[] getObfuscationSalt();

	public abstract String getPublicKey();

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	/**
	 * The check is answered later on the main thread, as a service would answer, so the subclass
	 * has finished its own onCreate first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onBillingChecked(true);
			}
		});
	}

	public void requestPurchase(String productId) {
		onRequestPurchaseResponse(productId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
	}

	public void restoreTransactions() {
		for (Transaction transaction : BillingController.getTransactions(this)) {
			onPurchaseStateChanged(transaction.productId, transaction.purchaseState);
		}
	}
}

/*
 * Stand-in for the robotmedia billing library (net.robotmedia.billing): the store of transactions,
 * kept in the app's shared preferences as the last state of each product. Nothing is ever bought
 * through it; only storeTransaction, called by a test, puts a transaction there.
 */
package net.robotmedia.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.robotmedia.billing.model.Transaction;

public class BillingController {
	private static SharedPreferences getStore(Context context) {
		return context.getSharedPreferences("billing_transactions", Context.MODE_PRIVATE);
	}

	public static void storeTransaction(Context context, Transaction transaction) {
		getStore(context).edit().putString(transaction.productId, transaction.purchaseState.name()).commit();
	}

	public static List<Transaction> getTransactions(Context context) {
		List<Transaction> transactions = new ArrayList<Transaction>();
		for (Map.Entry<String, ?> entry : getStore(context).getAll().entrySet()) {
			Transaction transaction = new Transaction();
			transaction.productId = entry.getKey();
			transaction.purchaseState = Transaction.PurchaseState.valueOf((String) entry.getValue());
			transactions.add(transaction);
		}
		return transactions;
	}
}

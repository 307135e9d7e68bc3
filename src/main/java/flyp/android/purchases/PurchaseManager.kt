package flyp.android.purchases

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Creating this manager starts the billing connection at once; setup results reach purchaseView.
 */
class PurchaseManager(val activity: Activity, val purchaseView: PurchaseView) : PurchasesUpdatedListener {

	/**
	 * Built lazily, on first access from startConnection in init.
	 */
	val client: BillingClient by lazy {
		BillingClient.newBuilder(activity)
				// purchase updates are delivered to this manager
				.setListener(this)
				.build()
	}

	init {
		startConnection()
	}

	override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
		// Non-OK codes (a cancelled or failed flow) and null or empty lists report a failed purchase.
		if (responseCode != BillingClient.BillingResponse.OK || purchases.isNullOrEmpty()) {
			purchaseView.onPurchaseFail()
			return
		}

		purchases?.let {
			// sort in ascending order
			val sortedPurchases = purchases.sortedBy { purchase -> purchase.purchaseTime }

			// grab latest purchase
			val purchase = sortedPurchases.last()
			// Only the latest purchase is reported; earlier ones in the same update are not passed
			// on.
			purchaseView.onPurchaseSuccess(purchase)
		}
	}

	fun purchaseSubscription(skuId: String) {
		val flowParams = BillingFlowParams.newBuilder()
				.setSku(skuId)
				.setType(BillingClient.SkuType.SUBS)
				.build()

		// The outcome arrives later through onPurchasesUpdated, not from this call.
		client.launchBillingFlow(activity, flowParams)
	}

	private fun startConnection() {
		client.startConnection(object : BillingClientStateListener {

			/**
			 * Handle a response from startConnection().
			 *
			 * Check to make sure the response was okay and that the subscriptions are supported.
			 * At this time, call the purchaseView to let them know what ended up happening.
			 *
			 * @param responseCode contains the result of the startConnection() call.
			 * @see BillingResponse
			 */
			override fun onBillingSetupFinished(responseCode: Int) {
				// The short-circuit checks subscription support only once the connection is OK.
				if (responseCode == BillingClient.BillingResponse.OK &&
						areSubscriptionsSupported())
					onClientSuccess()
				else
					onClientError()
			}

			/**
			 * Called to indicate that the connection to Play was lost.
			 */
			override fun onBillingServiceDisconnected() = onClientError()
		})
	}

	/**
	 * Called at times that we are having trouble initializing the BillingClient.
	 */
	private fun onClientError() = purchaseView.onClientError()

	/**
	 * Called at times that we have successfully initialized the BillingClient.
	 */
	private fun onClientSuccess() = purchaseView.onClientSuccess()

	/**
	 * Check if subscriptions are currently supported.
	 *
	 * @return true if subscriptions are supported.
	 */
	private fun areSubscriptionsSupported(): Boolean {
		// Anything other than OK, including errors, counts as unsupported.
		val responseCode = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
		return responseCode == BillingClient.BillingResponse.OK
	}
}

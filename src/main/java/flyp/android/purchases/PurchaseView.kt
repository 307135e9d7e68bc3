package flyp.android.purchases

import com.android.billingclient.api.Purchase

/**
 * Interface to handle billing callbacks.
 */
interface PurchaseView {

	/**
	 * If we fail to setup the billing client.
	 */
	fun onClientError()

	/**
	 * If we finish setting up the billing client.
	 */
	fun onClientSuccess()

	/**
	 * If the purchase fails.
	 */
	fun onPurchaseFail()

	/**
	 * If the purchase is successful.
	 */
	fun onPurchaseSuccess(purchase: Purchase)

}

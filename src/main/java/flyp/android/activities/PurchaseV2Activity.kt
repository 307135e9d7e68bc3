/*
 * Gives purchase activities a lazily built PurchaseManager and empty PurchaseView callbacks, so
 * subclasses override only the purchase outcomes they handle.
 */
package flyp.android.activities

import com.android.billingclient.api.Purchase

import flyp.android.purchases.PurchaseManager
import flyp.android.purchases.PurchaseView

abstract class PurchaseV2Activity: FlypActivity(), PurchaseView {

    val billingClient by lazy { PurchaseManager(this, this) }

    override fun onClientSuccess() {}

    override fun onClientError() {}

    override fun onPurchaseSuccess(purchase: Purchase) {}

    override fun onPurchaseFail() {}
}

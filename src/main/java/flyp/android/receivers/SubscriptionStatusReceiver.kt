/*
 * Logs a purchase to the Facebook app events logger on a background job. addJob packs a price, a
 * currency code and a type tag into an Intent and enqueues it. onHandleWork later unpacks the
 * Intent and logs the purchase only when the tag matches.
 */
package flyp.android.receivers

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

class SubscriptionStatusReceiver : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // Intents whose type is any other value, or missing, do nothing.
        when (intent.getStringExtra(TYPE)) {
            "subscription status" -> {
                val price = intent.getLongExtra(PRICE, 0L).toDouble()
                val currency = intent.getStringExtra(CURRENCY)

                val logger = AppEventsLogger.newLogger(this)
                // The long price is divided by 100000000 before logging, so 499000000 is logged as
                // 4.99. Currency.getInstance throws if the currency extra is missing or is not a
                // valid ISO 4217 code.
                logger.logPurchase(BigDecimal(price / 100000000), Currency.getInstance(currency))
            }
        }

    }

    companion object {

        val PRICE = "price"
        val CURRENCY = "currency"
        val TYPE = "type"

        fun addJob(context: Context, price: Long, currency: String) {
            val work = Intent().apply {
                putExtra(PRICE, price)
                putExtra(CURRENCY, currency)
                putExtra(TYPE, "subscription status")
            }

            // JobIntentService expects the same job id on every enqueue for one service class, so
            // the fixed 0 is reused for each job.
            enqueueWork(context, SubscriptionStatusReceiver::class.java, 0, work)
        }

    }
}

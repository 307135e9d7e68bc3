/*
 * Reports a trial conversion as a Facebook purchase and as a Firebase event, and decides from an
 * old and a new Persona whether a conversion happened. Both loggers are built lazily from the app
 * context on first use and then reused. The check parses each persona's expiration and creation
 * strings into dates.
 */
package flyp.android.util.analytics

import android.os.Bundle

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

import flyp.android.FlypApp
import flyp.android.pojo.persona.Persona
import flyp.android.util.text.DateTimeUtil

import java.math.BigDecimal
import java.util.Currency
import java.util.Date

/**
 * Logs iap/trial events & conversions.
 */
object AnalyticsManager {

  /**
   * Milliseconds in one day (86,400,000), so DAY * 9 is 777,600,000, which still fits in an Int.
   */
  private val DAY = 1000 * 60 * 60 * 24
  private val EVENT_TRIAL_CONVERSION = "trial_conversion"
  private val ARG_PRICE = "price"
  private val ARG_CURRENCY = "currency"

  val facebook: AppEventsLogger by lazy {
    AppEventsLogger.newLogger(FlypApp.getAppContext())
  }

  val firebase: FirebaseAnalytics by lazy {
    FirebaseAnalytics.getInstance(FlypApp.getAppContext())
  }

  fun logTrialPurchase(price: BigDecimal, currency: String) {
    // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217, and
    // then the Firebase event below is never logged.
    facebook.logPurchase(price, Currency.getInstance(currency))
    firebase.logEvent(EVENT_TRIAL_CONVERSION, Bundle().apply {
      // toPlainString avoids exponent notation, so a price of 1E+1 is sent as "10".
      putString(ARG_PRICE, price.toPlainString())
      putString(ARG_CURRENCY, currency)
    })
  }

  fun shouldTriggerTrialConversion(old: Persona, new: Persona): Boolean {
    return shouldTriggerTrial(old, new)
  }

  // region: Helper methods
  private fun expireDate(persona: Persona): Date {
    return DateTimeUtil.getInstance().parse(persona.expiration)
  }

  private fun createDate(persona: Persona): Date {
    return DateTimeUtil.getInstance().parse(persona.createdAt)
  }

  // True when the expiration moved forward and the old persona was an "iaptrial" sku lasting under nine days.
  private fun shouldTriggerTrial(old: Persona, persona: Persona): Boolean {
    var expireGreater = expireDate(persona).compareTo(expireDate(old)) > 0

    var lessThanNineDays = false
    if (expireGreater) {
      // The trial length is the old expiration minus the old creation time. For example, created
      // on day 0 and expiring on day 7 gives 7 days, which is under 9.
      lessThanNineDays = expireDate(old).time - createDate(old).time < DAY * 9
    }

    return expireGreater && lessThanNineDays
        && old.getSku().contains("iaptrial", false)
  }

  // endregion
}

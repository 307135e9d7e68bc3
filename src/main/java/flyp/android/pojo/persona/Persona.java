/*
 * Holds one persona's account record: string fields for identity, subscription, plan and dates,
 * long counters for SMS and minute usage against their maxima, and lists of contacts and
 * greetings. Callers fill it through the setters, and the query methods then derive state from
 * those values: remaining minutes and SMS, whether the call limit is reached, and expiry,
 * inactivity and days left, which come from parsing the expiration and createdAt strings through
 * DateTimeUtil. isExpired and getDaysUntilExpiration catch every Throwable, while isInactive lets
 * errors reach the caller.
 */
package flyp.android.pojo.persona;

import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.greeting.Greeting;
import flyp.android.util.text.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Represents a users persona, usually has a phone number
 */
public class Persona {

    private static final String TAG = "Persona";

    private String id;
    private String phoneNumber;
    private String name;
    private String subscriptionId;
    private String service;
    private String status;
    private String expiration;
    private String sku;
    private String createdAt;
    private long inSMSActual;
    private long outSMSActual;
    private long inMinutesActual;
    private long outMinutesActual;
    private long maxSMS;
    private long maxMinutes;
    private String planId;
    private String colorIndex;
    /**
     * Starts as an empty string rather than null, so getCountryCode is non-null until
     * setCountryCode is passed null.
     */
    private String countryCode = "";
    private String dial;
    private String flagFileName;

    /**
     * No setter exists for contacts; getContacts returns this list itself, so callers change it in
     * place.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * setGreetings replaces this reference, so a list taken from getGreetings before that call no
     * longer belongs to the persona.
     */
    private List<Greeting> greetings = new ArrayList<>();

    private DateTimeUtil dateTimeUtil = DateTimeUtil.getInstance();
    private Log log = Log.getInstance();

    public String getId() {
        return id;
    }

    public String getNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getService() {
        return service;
    }

    public String getStatus() {
        return status;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSku() {
        return sku;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getInSMSActual() {
        return inSMSActual;
    }

    public long getOutSMSActual() {
        return outSMSActual;
    }

    public long getInMinutesActual() {
        return inMinutesActual;
    }

    public long getOutMinutesActual() {
        return outMinutesActual;
    }

    public long getMaxSMS() {
        return maxSMS;
    }

    public long getMaxMinutes() {
        return maxMinutes;
    }

    public String getPlanId() {
        return planId;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Greeting> getGreetings() {
        return greetings;
    }

    public String getDial() { return dial; }

    public String getFlagFileName() { return flagFileName; }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Null-safe check that the subscription id is exactly "trial"; a null id gives false.
     */
    public boolean isTrial() {
        if (getSubscriptionId() != null) {
           return getSubscriptionId().equals("trial");
        }

        return false;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setInSMSActual(long inSMSActual) {
        this.inSMSActual = inSMSActual;
    }

    public void setOutSMSActual(long outSMSActual) {
        this.outSMSActual = outSMSActual;
    }

    public void setInMinutesActual(long inMinutesActual) {
        this.inMinutesActual = inMinutesActual;
    }

    public void setOutMinutesActual(long outMinutesActual) {
        this.outMinutesActual = outMinutesActual;
    }

    public void setMaxSMS(long maxSMS) {
        this.maxSMS = maxSMS;
    }

    public void setMaxMinutes(long maxMinutes) {
        this.maxMinutes = maxMinutes;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setColorIndex(String colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;

        log.d(TAG, "countrycode set: " + countryCode);
    }

    public void setGreetings(List<Greeting> greetings) {
        this.greetings = greetings;
    }

    public void setDial(String dial) {
        this.dial = dial;

        log.d(TAG, "dial set: " + dial);
    }

    public void setFlagFileName(String flagFileName) {
        this.flagFileName = flagFileName;

        log.d(TAG, "flag filename set: " + flagFileName);
    }

    /**
     * When either Build check is true, only a subscription id of "trial" or one whose first four
     * characters are "flex" is compared with now; any other or null id stays unexpired. In other
     * builds every expiration is compared. The result is true only for an expiration strictly
     * before now.
     */
    public boolean isExpired() {
        boolean result = false;

        // Anything thrown in this block, such as by parsing the expiration, leaves the result
        // false through the catch below.
        try {
            if (Build.isFlyp() || Build.isFlex()) {
                String subscriptionId = getSubscriptionId();

                if (subscriptionId != null &&
                        (subscriptionId.equals("trial") ||
                         subscriptionId.substring(0,4).equals("flex"))) {
                    Date expires = dateTimeUtil.parse(getExpiration());
                    Date now = new Date();

                    if (expires.before(now)) {
                        result = true;
                    }
                }
            } else {
                Date expires = dateTimeUtil.parse(getExpiration());
                Date now = new Date();

                if (expires.before(now)) {
                    result = true;
                }
            }
        } catch (Throwable e) {
            result = false;
        }

        return result;
    }

    /**
     * Computes maxMinutes minus inbound plus outbound use, narrowed to int; max 100 with 30 in and
     * 80 out gives -10.
     */
    public int getMinutesLeft() {
        return (int)((maxMinutes - (inMinutesActual + outMinutesActual)));
    }

    /**
     * Same derivation for SMS: maxSMS 50 with 20 in and 10 out gives 20.
     */
    public int getSmsLeft() {
        return (int)((maxSMS - (inSMSActual + outSMSActual)));
    }

    /**
     * Uses >=, so use equal to the maximum already counts: 60 in plus 40 out against 100 gives
     * true, as does maxMinutes 0 with no use.
     */
    public boolean isCallLimitExceeded() {
        boolean result = false;

        if ((inMinutesActual + outMinutesActual) >= maxMinutes) {
            result = true;
        }

        return result;
    }

    /**
     * True when the parsed expiration is strictly before the parsed creation time; there is no
     * catch here, so parse or compare errors propagate.
     */
    public boolean isInactive() {
        boolean result = false;

        Date expires = dateTimeUtil.parse(getExpiration());
        Date createdAt = dateTimeUtil.parse(getCreatedAt());

        log.d(TAG, "createdAt: " + getCreatedAt() + " expiration: " + getExpiration());

        if (expires.before(createdAt))
            result = true;

        return result;
    }

    /**
     * Returns whole days from now to expiration as a string; the difference in milliseconds is
     * divided by 86400000, one day, so the variable named hours holds days.
     */
    public String getDaysUntilExpiration(boolean negAsZero, boolean roundUp) {
        try {
            Date myExpires = dateTimeUtil.parse(getExpiration());

            Calendar expiration = Calendar.getInstance();
            expiration.setTime(myExpires);

            Calendar current = Calendar.getInstance();

            long milisDifferent = expiration.getTimeInMillis() - current.getTimeInMillis();

            // An expiration 36 hours ahead gives 1.5: roundUp makes it 2, otherwise the int cast
            // truncates it to 1.
            float hours = milisDifferent / 86400000f;

            // roundUp wins, so negAsZero is ignored when both are set: -1.5 ceils to -1. Without
            // roundUp, negAsZero turns any negative value into 0.
            if (roundUp) {
                hours = (float)Math.ceil((double)hours);
            } else if (hours < 0 && negAsZero) {
                hours = 0;
            }

            return String.valueOf((int)hours);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Lists every scalar field on one line; contacts and greetings are left out.
     */
    @Override
    public String toString() {
        return " id: "              + this.id +
               " phoneNumber: "     + this.phoneNumber +
               " name: "            + this.name+
               " subscriptionId: "  + this.subscriptionId+
               " service: "         + this.service +
               " status: "          + this.status +
               " sku: "             + this.sku +
               " expiration: "      + this.expiration +
               " createdAt: "       + this.createdAt +
               " inSMSActual: "     + this.inSMSActual +
               " outSMSActual: "    + this.outSMSActual +
               " inMinutesActual: " + this.inMinutesActual +
               " outMinutesActual: "+ this.outMinutesActual +
               " maxSMS: "          + this.maxSMS +
               " maxMinutes: "      + this.maxMinutes +
               " planId: "          + this.planId +
               " colorIndex: "      + this.colorIndex +
               " countryCode: "     + this.countryCode +
               " dial: "            + this.dial +
               " flagFileName: "    + this.flagFileName;
    }
}

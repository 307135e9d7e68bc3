// Stand-in for the app's backend server, which can't be had here: the records it keeps in memory.
// Field names are the JSON keys the app's models read; transient fields stay server-side.
package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Model
{
    private Model() {}

    public static class User
    {
        public String id, phoneNumber, deviceToken, email, authToken, createdAt, platform, name;
        public String numberCountryCode, ipCountryCode;
        public boolean receiveEmail, resynch;
    }

    public static class Persona
    {
        public String id, phoneNumber, name, subscriptionId, service, status, expiration, sku, createdAt;
        public long inSMSActual, outSMSActual, inMinutesActual, outMinutesActual, maxSMS, maxMinutes;
        public String planId, colorIndex, countryCode;
        public transient String userId;
    }

    /** Sent with both {@code phoneNumber} and its alias {@code number}. */
    public static class Contact
    {
        public String id, personaId, name, phoneNumber, number, bridgeNumber, phoneType, groupId, createdAt;
        public boolean visible, blocked, isPrimary;

        void setNumber(String e164) { phoneNumber = e164; number = e164; }
    }

    public static class Greeting
    {
        public String id, personaId;
        public int slot;
        public String type, path, text, lang, talentId, action, createdAt;
    }

    /** A communication record: text, MMS, call, missed call or voicemail. */
    public static class Comm
    {
        public String id, personaId, contactId, to, from, type, content;
        public int length;
        public String createdAt, updatedAt, status, colorIndex;
    }

    /** An inbound call parked at the switch, waiting for the app's action or the caller's hang-up. */
    public static class ParkedCall
    {
        public String id, personaId, contactId, from, to, state;
    }

    /** What the app asked the switch to do with a parked call, and the record that resulted. */
    public static class CallAction
    {
        public String parkedCallId, type, switchIP, result, commId, at;
        public Greeting greeting;
    }

    public static class Product
    {
        public String SKU, price, currency;
    }

    public static class Plan
    {
        public String systemPlanId, systemId, label, logoUrl, alpha2, description, amount, currencyCode;
        public String duration, durationUnit, minutes, sms, tosUrl, flagUrl, shortDescription, dial;
        public int weight, bonusMinutes, bonusSms;
        public boolean kycRequired, numberSelection, isUnlimitedMinutes, isUnlimitedSms, isSmsEnabled;
        public boolean isVoiceEnabled, isMmsEnabled, isAvailable;
    }

    public static class PaymentMethod
    {
        public String id, alias, firstName, lastName, street, city, state, country;
        public transient String userId;
    }

    public static class Country
    {
        public String name, iso2, dialCode;

        Country(String name, String iso2, String dialCode) { this.name = name; this.iso2 = iso2; this.dialCode = dialCode; }
    }

    static class Validation
    {
        String token, phoneNumber, pin, numberCountryCode, ipCountryCode;
        long expiresAt;
    }

    /** One request as the server received it. {@code path} is relative to /api/v0/ and keeps its query. */
    public static class Received
    {
        public final String method, path, body;
        public final Map<String, String> headers;

        Received(String method, String path, Map<String, String> headers, String body)
        {
            this.method = method; this.path = path; this.headers = new LinkedHashMap<>(headers); this.body = body;
        }

        public String header(String name)
        {
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }

        @Override public String toString() { return method + " " + path; }
    }
}

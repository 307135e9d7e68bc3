/*
 * Describes one purchasable plan, keeping price, duration and the minute and SMS allowances as
 * strings, alongside feature, availability and identity-check flags. Implements Parcelable so a
 * plan can pass between Android components: writeToParcel writes each field in a fixed order, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Booleans cross the parcel as the ints 1 and 0. The two Bitmap fields are never written, so a
 * plan rebuilt from a parcel has null logo and flag bitmaps until the setters fill them again.
 */
package flyp.android.pojo.purchase;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemPlan implements Parcelable{

    public static final String TAG = "SystemPlan";

    private String systemPlanId;
    private String systemId;
    private String label;
    private String logoUrl;
    private String alpha2;
    private String description;
    /**
     * Amount, duration, minutes and sms are kept as strings exactly as set; nothing here parses or
     * checks them as numbers.
     */
    private String amount;
    private String currencyCode;
    private String duration;
    private String durationUnit;
    private String minutes;
    private String sms;
    private String tosUrl;
    private int weight;
    private boolean kycRequired;
    private String flagUrl;
    private boolean numberSelection;
    private String shortDescription;
    private String dial;
    /**
     * Each of these six flags travels through the parcel as its own int, in declaration order.
     */
    private boolean isUnlimitedMinutes;
    private boolean isUnlimitedSms;
    private boolean isSmsEnabled;
    private boolean isVoiceEnabled;
    private boolean isMmsEnabled;
    private boolean isAvailable;
    /**
     * Bonus counts are written as plain ints and restored unchanged.
     */
    private int bonusMinutes;
    private int bonusSms;
    /**
     * Held only in memory: writeToParcel skips both bitmaps, so they do not survive parceling.
     */
    private Bitmap logoBitmap;
    private Bitmap flagBitmap;

    public String getSystemPlanId() {
        return systemPlanId;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getLabel() {
        return label;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAlpha2() {
        return alpha2;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDuration() {
        return duration;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getSms() {
        return sms;
    }

    public String getTosUrl() {
        return tosUrl;
    }

    public int getWeight() {
        return weight;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public boolean isKycRequired() {
        return kycRequired;
    }

    public boolean isNumberSelection() {
        return numberSelection;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDial() { return dial; }

    public boolean isUnlimitedMinutes() {
        return isUnlimitedMinutes;
    }

    public boolean isUnlimitedSms() {
        return isUnlimitedSms;
    }

    public boolean isSmsEnabled() {
        return isSmsEnabled;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public boolean isMmsEnabled() {
        return isMmsEnabled;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public int getBonusMinutes() {
        return bonusMinutes;
    }

    public int getBonusSms() {
        return bonusSms;
    }

    /**
     * Returns null on a plan created from a parcel unless setLogoBitmap has been called since.
     */
    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    /**
     * Likewise null after unparceling until setFlagBitmap supplies an image.
     */
    public Bitmap getFlagBitmap() {

        return flagBitmap;
    }

    public void setSystemPlanId(String systemPlanId) {
        this.systemPlanId = systemPlanId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setTosUrl(String tosUrl) {
        this.tosUrl = tosUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setKycRequired(boolean kycRequired) {
        this.kycRequired = kycRequired;
    }

    public void setNumberSelection(boolean numberSelection) {
        this.numberSelection = numberSelection;
    }

    public void setShortDescription (String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setDial (String dial) { this.dial = dial; }

    public void setUnlimitedMinutes(boolean unlimitedMinutes) {
        isUnlimitedMinutes = unlimitedMinutes;
    }

    public void setUnlimitedSms(boolean unlimitedSms) {
        isUnlimitedSms = unlimitedSms;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        isSmsEnabled = smsEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        isVoiceEnabled = voiceEnabled;
    }

    public void setMmsEnabled(boolean mmsEnabled) {
        isMmsEnabled = mmsEnabled;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setBonusMinutes(int bonusMinutes) {
        this.bonusMinutes = bonusMinutes;
    }

    public void setBonusSms(int bonusSms) {
        this.bonusSms = bonusSms;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public void setFlagBitmap(Bitmap flagBitmap) {
        this.flagBitmap = flagBitmap;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a parcel carries no field
     * names, so adding, removing or moving a field in one method but not the other shifts every
     * later read, for example reading a string where an int was written.
     */
    private SystemPlan(Parcel in) {
        this.systemPlanId = in.readString();
        this.systemId = in.readString();
        this.label = in.readString();
        this.logoUrl = in.readString();
        this.alpha2 = in.readString();
        this.description = in.readString();
        this.amount = in.readString();
        this.currencyCode = in.readString();
        this.duration = in.readString();
        this.durationUnit = in.readString();
        this.minutes = in.readString();
        this.sms = in.readString();
        this.tosUrl = in.readString();
        // weight sits between tosUrl and the kycRequired int, and flagUrl between the kycRequired
        // and numberSelection ints; both methods must keep this interleaving.
        this.weight = in.readInt();
        // Only 1 maps to true; any other int reads as false.
        this.kycRequired = in.readInt() == 1 ? true : false;
        this.flagUrl = in.readString();
        this.numberSelection = in.readInt() == 1 ? true : false;
        this.shortDescription = in.readString();
        this.dial = in.readString();
        this.isUnlimitedMinutes = in.readInt() == 1 ? true : false;
        this.isUnlimitedSms = in.readInt() == 1 ? true : false;
        this.isSmsEnabled = in.readInt() == 1 ? true : false;
        this.isVoiceEnabled = in.readInt() == 1 ? true : false;
        this.isMmsEnabled = in.readInt() == 1 ? true : false;
        this.isAvailable = in.readInt() == 1 ? true : false;
        // The two bonus ints end the record; no bitmap is read because none was written.
        this.bonusMinutes = in.readInt();
        this.bonusSms = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a plan from a parcel and newArray to allocate a
     * typed array when plan arrays are unparceled.
     */
    public static final Parcelable.Creator<SystemPlan> CREATOR = new Parcelable.Creator<SystemPlan>() {

        @Override
        public SystemPlan createFromParcel(Parcel in) {
            return new SystemPlan(in);
        }

        @Override
        public SystemPlan[] newArray(int size) {
            return new SystemPlan[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and ints, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; the write sequence is the same on every call, which the Parcel
     * constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.systemPlanId);
        dest.writeString(this.systemId);
        dest.writeString(this.label);
        dest.writeString(this.logoUrl);
        dest.writeString(this.alpha2);
        dest.writeString(this.description);
        dest.writeString(this.amount);
        dest.writeString(this.currencyCode);
        dest.writeString(this.duration);
        dest.writeString(this.durationUnit);
        dest.writeString(this.minutes);
        dest.writeString(this.sms);
        dest.writeString(this.tosUrl);
        dest.writeInt(this.weight);
        // true is written as 1 and false as 0, the pair the constructor maps back.
        dest.writeInt(this.kycRequired ? 1 : 0);
        dest.writeString(this.flagUrl);
        dest.writeInt(this.numberSelection ? 1 : 0);
        dest.writeString(this.shortDescription);
        dest.writeString(this.dial);
        dest.writeInt(this.isUnlimitedMinutes ? 1 : 0);
        dest.writeInt(this.isUnlimitedSms ? 1 : 0);
        dest.writeInt(this.isSmsEnabled ? 1 : 0);
        dest.writeInt(this.isVoiceEnabled ? 1 : 0);
        dest.writeInt(this.isMmsEnabled ? 1 : 0);
        dest.writeInt(this.isAvailable ? 1 : 0);
        dest.writeInt(this.bonusMinutes);
        // The bitmaps are left out after this final int, so the parcel ends here.
        dest.writeInt(this.bonusSms);
    }

}

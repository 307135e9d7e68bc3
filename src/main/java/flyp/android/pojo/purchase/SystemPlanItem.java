/*
 * Lighter plan record holding the id, country code, dial, flag URL, label, feature flags and bonus
 * counts under the same names as SystemPlan, but without pricing, duration, logo or terms URLs,
 * bitmaps or Parcelable support. Each field has a plain getter and setter, and toString joins them
 * into one line.
 */
package flyp.android.pojo.purchase;

public class SystemPlanItem {

    private static final String TAG = "SystemPlanItem";

    /**
     * Every field starts at its Java default (null, false or 0) until its setter runs; nothing
     * here validates or derives values.
     */
    private String systemPlanId;
    private String alpha2;
    private String dial;
    private String flagUrl;
    private boolean numberSelection;
    private boolean kycRequired;
    private String label;
    /**
     * The five flags below have setters named without the is prefix; setSmsEnabled, for example,
     * sets isSmsEnabled.
     */
    private boolean isUnlimitedMinutes;
    private boolean isUnlimitedSms;
    private boolean isSmsEnabled;
    private boolean isVoiceEnabled;
    private boolean isMmsEnabled;
    private boolean isAvailable;
    /**
     * Bonus counts are plain ints with no bounds check and stay 0 if never set.
     */
    private int bonusMinutes;
    private int bonusSms;

    public String getSystemPlanId() {
        return systemPlanId;
    }

    public void setSystemPlanId(String systemPlanId) {
        this.systemPlanId = systemPlanId;
    }

    public String getAlpha2() {
        return alpha2;
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    public String getDial() {
        return dial;
    }

    public void setDial(String dial) {
        this.dial = dial;
    }

    public String getFlagUrl() { return flagUrl; }

    public void setFlagUrl(String flagUrl) { this.flagUrl = flagUrl; }

    /**
     * Named with get rather than is, unlike the other boolean getters here and SystemPlan's
     * isNumberSelection.
     */
    public boolean getNumberSelection() {
        return numberSelection;
    }

    public void setNumberSelection(boolean numberSelection) {
        this.numberSelection = numberSelection;
    }

    public boolean isKycRequired() {
        return kycRequired;
    }

    public void setKycRequired(boolean kycRequired) {
        this.kycRequired = kycRequired;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isUnlimitedMinutes() {
        return isUnlimitedMinutes;
    }

    public void setUnlimitedMinutes(boolean unlimitedMinutes) {
        isUnlimitedMinutes = unlimitedMinutes;
    }

    public boolean isUnlimitedSms() {
        return isUnlimitedSms;
    }

    public void setUnlimitedSms(boolean unlimitedSms) {
        isUnlimitedSms = unlimitedSms;
    }

    public boolean isSmsEnabled() {
        return isSmsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        isSmsEnabled = smsEnabled;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        isVoiceEnabled = voiceEnabled;
    }

    public boolean isMmsEnabled() {
        return isMmsEnabled;
    }

    public void setMmsEnabled(boolean mmsEnabled) {
        isMmsEnabled = mmsEnabled;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public int getBonusMinutes() {
        return bonusMinutes;
    }

    public void setBonusMinutes(int bonusMinutes) {
        this.bonusMinutes = bonusMinutes;
    }

    public int getBonusSms() {
        return bonusSms;
    }

    public void setBonusSms(int bonusSms) {
        this.bonusSms = bonusSms;
    }

    /**
     * Builds the line through the getters rather than the fields, so it reports what those
     * accessors return; flagUrl appears under the key flag_url, unlike the camelCase keys around
     * it.
     */
    public String toString() {
        return "systemPlanId: " + this.getSystemPlanId() +
                " alpha2: " + this.getAlpha2() +
                " dial: " + this.getDial() +
                " flag_url: " + this.getFlagUrl() +
                " numberSelection: " + this.getNumberSelection() +
                " isKycRequired: " + this.isKycRequired() +
                " label: " + this.getLabel() +
                " isUnlimitedMinutes: " + this.isUnlimitedMinutes() +
                " isUnlimitedSms: " + this.isUnlimitedSms() +
                " isSmsEnabled: " + this.isSmsEnabled() +
                " isVoiceEnabled: " + this.isVoiceEnabled() +
                " isMmsEnabled: " + this.isMmsEnabled() +
                " isAvailable: " + this.isAvailable() +
                " bonusMinutes: " + this.getBonusMinutes() +
                " bonusSms: " + this.getBonusSms();
    }
}

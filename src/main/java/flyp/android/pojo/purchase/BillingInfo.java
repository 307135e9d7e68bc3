package flyp.android.pojo.purchase;

/**
 * Billing details typed on the card purchase form: the holder's name and address, and, for a new
 * card, its number, CVV and expiry. alias is sent with a new-card purchase but nothing sets it.
 */
public class BillingInfo {

    private static final String TAG = "BillingInfo";

    private String alias;
    private String firstName;
    private String lastName;
    private String street;
    private String city;
    private String state;
    private String country;
    private boolean createCustomer;
    private String creditNumber;
    private String creditCVV;
    private int expireMonth;
    private int expireYear;

    public String getAlias() {
        return alias;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * True when the card should be saved with the customer for later purchases.
     */
    public boolean getCreateCustomer() {
        return createCustomer;
    }

    public void setCreateCustomer(boolean createCustomer) {
        this.createCustomer = createCustomer;
    }

    public String getCreditNumber() {
        return creditNumber;
    }

    public void setCreditNumber(String creditNumber) {
        this.creditNumber = creditNumber;
    }

    public String getCreditCVV() {
        return creditCVV;
    }

    public void setCreditCVV(String creditCVV) {
        this.creditCVV = creditCVV;
    }

    public int getExpireMonth() {
        return expireMonth;
    }

    public void setExpireMonth(int expireMonth) {
        this.expireMonth = expireMonth;
    }

    public int getExpireYear() {
        return expireYear;
    }

    public void setExpireYear(int expireYear) {
        this.expireYear = expireYear;
    }
}

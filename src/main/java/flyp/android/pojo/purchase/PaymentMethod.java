package flyp.android.pojo.purchase;

/**
 * A card saved with the backend. alias holds the card's last four digits; a method without an
 * alias stands for "no saved card". Gson fills the fields by name from the JSON keys.
 */
public class PaymentMethod {

    private static final String TAG = "PaymentMethod";

    private String id;
    private String alias;
    private String firstName;
    private String lastName;
    private String street;
    private String city;
    private String state;
    private String country;

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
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
}

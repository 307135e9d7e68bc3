package flyp.android.pojo.purchase;

/**
 * A store product offered to the user: its SKU, price and ISO-4217 currency code. Gson fills the
 * fields by name from the JSON keys.
 */
public class ProductInfo {

    private static final String TAG = "ProductInfo";

    private String SKU;
    private String price;
    private String currency;

    public String getSKU() {
        return SKU;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}

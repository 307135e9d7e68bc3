/*
 * Saves the price and product id of the monthly and yearly subscription in preferences and reads
 * them back by key. The getters return the empty string until setSkus has stored a value. A
 * product counts as monthly or yearly when its id contains that word in lower or capitalised form.
 * Other products are ignored, and a later product overwrites an earlier one of the same period.
 */
package flyp.android.util.feature;

import flyp.android.logging.Log;
import flyp.android.pojo.purchase.ProductInfo;
import flyp.android.storage.PreferenceManager;

import java.util.Currency;
import java.util.List;

public class SkuUtil {
    private static final String TAG = "SkuUtil";
    private PreferenceManager prefs;
    private Log log;
    /**
     * getInstance keeps the first instance it builds and ignores the prefs passed on later calls.
     */
    private static SkuUtil instance;
    private static final String PERSONA = "persona";
    private static final String ADDONPERSONA = "addonpersona";
    public static final String YEARLY_PRICE = "YEARLY_PRICE";
    public static final String MONTHLY_PRICE = "MONTHLY_PRICE";
    public static final String YEARLY_SKU = "ySku";
    public static final String MONTHLY_SKU = "mSku";

    public SkuUtil(PreferenceManager prefs) {
        this.prefs = prefs;
        log = Log.getInstance();
    }

    public static SkuUtil getInstance(PreferenceManager prefs) {
        if (instance == null) {
            instance = new SkuUtil(prefs);
        }
        return instance;
    }

    /**
     * Inserts a dot before the first "persona" in ids containing "addonpersona": "x_addonpersona"
     * becomes "x_addon.persona". Any other id is returned unchanged.
     */
    private String convertSku(String sku) {
        if (sku.contains(ADDONPERSONA)) {
            return sku.substring(0, sku.indexOf(PERSONA)) + "." + sku.substring(sku.indexOf(PERSONA), sku.length());
        }
        else {
            return sku;
        }
    }

    public void setSkus(List<ProductInfo> skus) {
        if (skus != null) {
            for (ProductInfo sku : skus) {
                // The price is the currency symbol in the default locale followed by the price as
                // given, for example "$4.99" for a USD product in a US locale. An unknown currency
                // code makes Currency.getInstance throw.
                String price = Currency.getInstance(sku.getCurrency()).getSymbol() + sku.getPrice();

                // The monthly test comes first, so an id containing both words is stored as
                // monthly.
                if (sku.getSKU().contains("monthly") || sku.getSKU().contains("Monthly")) {
                    prefs.putString(MONTHLY_PRICE, price);
                    prefs.putString(MONTHLY_SKU, convertSku(sku.getSKU()));

                } else if (sku.getSKU().contains("yearly") || sku.getSKU().contains("Yearly")) {
                    prefs.putString(YEARLY_PRICE, price);
                    prefs.putString(YEARLY_SKU, convertSku(sku.getSKU()));

                }
            }
        }
    }

    /**
     * Any type other than the two price keys returns the empty string, as does a key not yet
     * stored; type must not be null.
     */
    public String getPriceInfo(String type) {

        if (type.equals(MONTHLY_PRICE)) {
            return prefs.getString(MONTHLY_PRICE, "");

        } else if (type.equals(YEARLY_PRICE)) {
            return prefs.getString(YEARLY_PRICE, "");

        }
        return "";
    }

    /**
     * Works like getPriceInfo, but with the two product-id keys.
     */
    public String getSku(String type) {

        if (type.equals(MONTHLY_SKU)) {
            return prefs.getString(MONTHLY_SKU, "");

        } else if (type.equals(YEARLY_SKU)) {
            return prefs.getString(YEARLY_SKU, "");

        }
        return "";
    }
}

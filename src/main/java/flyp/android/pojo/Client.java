/*
 * Process-wide holder of the signed-in session's identity, tokens and country settings, filled
 * from outside through setters that each write a debug log line. The constructor runs on the first
 * getInstance call and needs FlypApp's application context to build the user agent and read the
 * device line number. Setting the user id also forwards it to the app's StatTracker.
 */
package flyp.android.pojo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import flyp.android.FlypApp;
import flyp.android.logging.Log;

import java.util.ArrayList;

public class Client {

    /* ************************************************************
     * Constants
     */
	private static final String TAG = "Client";

    /* ************************************************************
     * Private static members
     */
    private static Client instance;

    /* ************************************************************
     * Private members
     */
	private String userId;
	private String authToken;
	private String userAgent;
	private String minVersion;
	private String validationToken;
    private String ipCountryCode;
    private String numberCountryCode;
    private String country;
    /**
     * Starts as an empty list and is replaced wholesale by setSupportedCountries; the getter
     * returns the live list.
     */
    private ArrayList<Country> supportedCountries = new ArrayList<Country>();
    /**
     * Zero until setRowID is called.
     */
    private int rowID;

    private String address;

    private Log log;

	public static Client getInstance() {
        if (instance == null) {
			instance = new Client();
		}
		return instance;
	}
	
	/**
	 * Failures in both steps are caught and logged, which leaves userAgent or address null instead
	 * of breaking getInstance.
	 */
	private Client() {
		log = Log.getInstance();

        // load userAgent
        Context ctx = FlypApp.getAppContext();
        try {
            String pkgName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0 ).versionName;
            // The JVM's default HTTP agent; if it is unset it is null, and the concatenation below
            // writes the text null.
            String defaultAgent = System.getProperty("http.agent");

            // Example: versionName V and agent A give "V A" here, and setUserAgent stores "Flyp/V
            // A".
            setUserAgent(pkgName + " " + defaultAgent);
        } catch (PackageManager.NameNotFoundException e) {
            log.e(TAG, "caught: " + e, e);
        }

        // load device address
        try {
            TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Catching Throwable also covers the SecurityException raised when phone-state
            // permission is missing; a null return simply leaves address null.
            String data = tMgr.getLine1Number();
            this.setAddress(data);
        } catch (Throwable t) {
            log.e(TAG,"error in loading device data; caught throwable: "+t, t);
        }
	}

    public void setRowID(int id) {
        rowID = id;
        log.d(TAG, "set rowId: " + id);
    }

    public int getRowID() {
        return rowID;
    }

    public String getUserId() {
		return userId;
	}
	
	public String getAuthToken() {
		return authToken;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public String getMinVersion() {
		return minVersion;
	}
	public String getValidationCode() {
		return validationToken;
	}
    public String getIpCountryCode() {
        return ipCountryCode;
    }
    public String getNumberCountryCode() {
        return numberCountryCode;
    }
    public String getCountry() {
        return this.country;
    }
    public ArrayList<Country> getSupportedCountries() {
        return supportedCountries;
    }

    public String getAddress() {
        return address;
    }

	public void setUserId(String userId) {
		this.userId = userId;
		log.d(TAG, "set userId: " + userId);

        // Every change of user id, including to null, is pushed to the stat tracker.
        FlypApp.getStatTracker().setUserId(userId);
	}
	
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
        // Logs only that a token was set, not its value.
        log.d(TAG, "set authToken");
	}
	
	public void setUserAgent(String userAgent) {
		// prepend the app name w/ a "/"
		this.userAgent = "Flyp/" + userAgent;
		log.d(TAG, "setUserAgent: " + this.userAgent);
	}
	
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
		log.d(TAG, "set minVersion: " + minVersion);
	}
	
	public void setValidationCode(String validationCode) {
		this.validationToken = validationCode;
        log.d(TAG, "set validationToken");
	}
    public void setIpCountryCode(String ipCC) {
        this.ipCountryCode = ipCC;
        log.d(TAG, "set ipCountryCode: " + this.ipCountryCode);
    }
    public void setNumberCountryCode(String numberCC) {
        this.numberCountryCode = numberCC;
        log.d(TAG, "set numberCountryCode: " + this.numberCountryCode);
    }
    public void setCountry(String country) {
        this.country = country;
        log.d(TAG, "set country: "+country);
    }
    public void setSupportedCountries(ArrayList<Country> supportedCountries) {
        this.supportedCountries = supportedCountries;
        log.d(TAG, "set supportedCountries");
    }

    private void setAddress(String address) {
        this.address = address;
        log.d(TAG, "setAddress: " + address);
    }

    public boolean isIpUS() {
        // Null-safe and case-insensitive: "us" or "US" give true, while null or "GB" give false.
        return (this.getIpCountryCode() != null) && (this.getIpCountryCode().equalsIgnoreCase("US"));
    }

    public boolean isNumberUS() {
        // Same rule, applied to the number country code.
        return (this.getNumberCountryCode() != null) && (this.getNumberCountryCode().equalsIgnoreCase("US"));
    }
}

/*
 * Runs the app's startup checks as a chain of backend string requests, where each response handler
 * issues the next request. The chain asks for the minimum version, then the client's country, then
 * the supported-country list. In solo builds it also fetches system plans when none are stored
 * locally. Along the way the shared Client receives the minimum version, the country name, the
 * supported countries and possibly an ISO2 code, which is saved through ClientDAO. The listener
 * ends up with upgradeRequired, with onErrorResponse when the country list cannot be parsed, or
 * with startupFinished.
 */
package flyp.android.volley.routines.startup;

import android.content.Context;
import android.os.AsyncTask;

import flyp.android.comparators.CountryComparator;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.Country;
import flyp.android.pojo.purchase.SystemPlan;
import flyp.android.pojo.purchase.SystemPlanItem;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.plan.SaveSystemPlansTask;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StartupRoutine extends StringRoutine
	implements SaveSystemPlansTask.SaveSystemPlansListener{
    private static final String TAG = "StartupRoutine";

    /**
     * Status codes returned by determineMinVersion and determineSupportedCountries;
     * onStringResponse tests only for UPGRADE_REQUIRED and ERROR.
     */
    public static final int SUCCESS = 1; // success
    public static final int ERROR = -1; // error
    public static final int UPGRADE_REQUIRED = -4; // upgrade required

    private Context ctx;
    private VolleyBackend backend;
    private StartupListener listener;
    private Log log;

    private Client client;
    private ClientDAO clientDAO;
    private PlanDAO planDAO;

    public interface StartupListener extends RoutineListener {
        void upgradeRequired();
        void startupFinished(boolean noUser);
    }

    public StartupRoutine(Context context, VolleyBackend backend, Client client,
            StartupListener listener, Log log
        ) {
        super(listener);
        ctx = context;
        this.backend = backend;
        this.client = client;
        clientDAO = new ClientDAO();
        planDAO = new PlanDAO();
        this.listener = listener;
        this.log = log;
    }

    @Override
    public void run() {
        log.d(TAG, "running");
        // Starts the chain. Nothing further happens until the MIN_VERSION response reaches
        // onStringResponse with this routine as callback.
        backend.request(Call.MIN_VERSION, this);
    }

    @Override
    public void onStringResponse(Call call, String response) {
        // Dispatches on which request answered. Each case either ends the routine through the
        // listener or sends the next request, so the steps run strictly one after another.
        switch(call) {
        case MIN_VERSION:
            int status = determineMinVersion(response);
            if(status == UPGRADE_REQUIRED) {
                listener.upgradeRequired();
                return; // done
            }

            log.d(TAG, "checking country");
            backend.request(Call.GET_COUNTRY, this);
            break;
        case GET_COUNTRY:
            Country c = JsonParser.getCountry(response);
            // Only the country name is kept here; determineSupportedCountries later matches it
            // against the supported list to find an ISO2 code.
            client.setCountry(c.getName());

            log.d(TAG, "country: " + response + " checking supported countries");
            backend.request(Call.GET_SUPPORTED_COUNTRIES, this);
            break;
        case GET_SUPPORTED_COUNTRIES:
            // Reuses the status variable declared in the MIN_VERSION case, since all cases of a
            // switch share one scope.
            status = determineSupportedCountries(response);
            if(status == ERROR) {
                onErrorResponse(call, "");
                return;
            }

            // Solo builds need at least one locally stored plan. When the store is empty,
            // startupFinished is not called here but later from onPlansSaved, after GET_PLANS
            // returns and the plans are saved.
            if(Build.isSolo()) {
                List<SystemPlanItem> plans = planDAO.getAllPlans();
                if(plans.size() == 0) {
                    log.d(TAG, "no plans stored, retrieving");
                    backend.getSystemPlans(this);
                    return; // listener will be called after plans are saved
                }

                log.d(TAG, plans.size() + " plans stored, proceeding");
            }

            // noUser is true when the client has no user id yet.
            listener.startupFinished(client.getUserId() == null);
            break;
        case GET_PLANS:
            List<SystemPlan> plans = JsonParser.getSystemPlans(response);
            // Saving runs on AsyncTask's thread pool; when it completes, the task calls
            // onPlansSaved with the saved count.
            new SaveSystemPlansTask(planDAO, plans, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
    }

    @Override
    public void onPlansSaved(Integer saved) {
        log.d(TAG, "plans saved: " + saved);
        // Ends startup the same way as the path that found stored plans; the saved count is only
        // logged.
        listener.startupFinished(client.getUserId() == null);
    }

    private int determineMinVersion(String response) {
        String appVersion = null;
        String minVersion = JsonParser.getMinVersion(response);

        // The minimum version is stored on the client before the check, whether or not an upgrade
        // turns out to be needed.
        client.setMinVersion(minVersion);

        try {
            // Reads the versionName of this app's own package; any failure is logged and treated
            // as an empty version.
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch(Throwable t) {
            log.e(TAG, t);
            appVersion = "";
        }

        // Versions are compared component by component as integers, e.g. "2.1" is newer than
        // "2.0.5". An unreadable app version leaves no digits, which counts as upgrade required.
        if(MDNUtil.removeNonNumerics(appVersion).length() != 0 && compareVersions(appVersion, minVersion) >= 0)
            return SUCCESS;
            
        return UPGRADE_REQUIRED;
    }

    /**
     * Returns -1, 0 or 1. A part that is missing or empty after removeNonNumerics counts as 0, so
     * "2.0" equals "2.0.0", and "1.10" is newer than "1.9" because 10 > 9.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for(int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? MDNUtil.removeNonNumerics(pa[i]) : "";
            String sb = i < pb.length ? MDNUtil.removeNonNumerics(pb[i]) : "";
            int va = sa.length() == 0 ? 0 : Integer.parseInt(sa);
            int vb = sb.length() == 0 ? 0 : Integer.parseInt(sb);
            if(va != vb)
                return va < vb ? -1 : 1;
        }
        return 0;
    }

    private int determineSupportedCountries(String response) {
        ArrayList<Country> countries = JsonParser.getSupportedCountries(response);
        // A null parse result is the only ERROR case; an empty list still returns SUCCESS.
        if(countries == null)
            return ERROR;

        client.setSupportedCountries(countries);
        String clientCountry = client.getCountry();
        Collections.sort(countries, new CountryComparator());

        // The IP country code is filled in only when it is null or empty. If no supported country
        // name matches the client's country, the code stays unset and nothing is saved.
        String ipCode = client.getIpCountryCode();
        if(ipCode == null || ipCode.length() < 1) {
            // use the first supported country matching the client's country name
            for(Country country : countries) {
                String name = country.getName();
                if(name.equalsIgnoreCase(clientCountry)) {
                    client.setIpCountryCode(country.getIso2());
                    clientDAO.updateClient(client);
                    break;
                }
            }
        }

        return SUCCESS;
    }
}

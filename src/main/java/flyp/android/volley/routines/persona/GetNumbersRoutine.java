/*
 * Asks the backend for the phone numbers available in one area code. The listener receives them as
 * pairs of strings built by JsonParser.getNumbers with the supplied MDNUtil.
 */
package flyp.android.volley.routines.persona;

import flyp.android.pojo.Duo;
import flyp.android.util.text.MDNUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonParser;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

import java.util.ArrayList;

public class GetNumbersRoutine extends StringRoutine {

    private static final String TAG = "GetNumbersRoutine";

    private VolleyBackend backend;
    private MDNUtil mdnUtil;
    /**
     * Sent unchanged to the backend when run is called.
     */
    private String areaCode;
    private GetNumbersListener listener;

    public GetNumbersRoutine(String areaCode, VolleyBackend backend, MDNUtil mdnUtil, GetNumbersListener listener) {
        super(listener);
        this.areaCode = areaCode;
        this.backend = backend;
        this.mdnUtil = mdnUtil;
        this.listener = listener;
    }

    /**
     * Get a list of MDNs for a given areaCode.
     */
    @Override
    public void run() {
        backend.getNumbers(areaCode, this);
    }

    /**
     *
     * @param call the backend call type
     * @param responseString the raw string response
     */
    @Override
    public void onStringResponse(Call call, String responseString) {
        if (call.equals(Call.GET_NUMBERS)) {
            // Parsing runs directly inside this callback rather than in a background task, and the
            // result is returned tagged with GET_NUMBERS. Responses for other calls are dropped.
            listener.onNumbersRetrieved(Call.GET_NUMBERS, JsonParser.getNumbers(responseString, mdnUtil));
        }
    }

    /**
     * Callback interface to return to the calling class.
     */
    public interface GetNumbersListener extends RoutineListener {
        void onNumbersRetrieved(Call call, ArrayList<Duo<String, String>> numbers);
    }
}

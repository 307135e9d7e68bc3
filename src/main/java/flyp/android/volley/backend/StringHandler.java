/*
 * Serves as both the success and the error listener of one Volley request and hands each outcome
 * to a StringListener, tagged with the Call it was made for. Success passes the raw body through.
 * Errors are reduced to a footer string built from the response headers, or to an empty string.
 * The listener may be null, in which case outcomes are only logged.
 */
package flyp.android.volley.backend;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import flyp.android.logging.Log;
import flyp.android.util.text.ErrorUtil;

import java.util.Map;

public class StringHandler implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = "StringHandler";

    public Call getCall() {
        return call;
    }

    private Call call;
    private Log log;
    private StringListener listener;

    public StringHandler(Call call, StringListener listener) {
        this.call = call;
        this.listener = listener;
        log = Log.getInstance();
    }

    @Override
    public void onResponse(String response) {
        try {   // wrap in try/catch because nobody should stop because of a logging failure
            log.d(TAG, call + " Response: " + response);
        } catch (Throwable e) {}

        // With no listener the response is only logged.
        if (listener != null) {
            listener.onStringResponse(call, response);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The listener hears of an error with a footer when there is a network response with body
        // data; any other error is passed on with an empty string.
        if(error != null) {
            if(error.networkResponse != null) {
                if(error.networkResponse.data != null) {
                    try {
                        log.d(TAG, call + " Error: " + new String(error.networkResponse.data));
                    } catch (Throwable t) {
                        log.e(t);
                    }

                    // Stays empty if the headers are missing or building the footer throws, so the
                    // listener is still called.
                    String errorString = "";
                    try {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            Map<String, String> headers = networkResponse.headers;
                            if (headers != null) {
                                String date = headers.get("Date");
                                // The footer is built by ErrorUtil from the Date and
                                // X-Android-Response-Source response headers.
                                errorString = ErrorUtil.getFooter(date, headers.get("X-Android-Response-Source"));
                            }
                        }
                    } catch (Throwable t) {
                        log.e(t);
                    }

                    if (listener != null) {
                        listener.onErrorResponse(call, errorString);
                    }
                    // Returns so the listener is not notified a second time by the fallback below.
                    return;
                }
            }

        }

        if (listener != null) {
            // Reached for a null error, an error without a network response, or a response without
            // body data.
            listener.onErrorResponse(call, "");
        }


    }

    /**
     * Each callback gets the Call back, so one listener can tell its requests apart.
     */
    public interface StringListener {
        void onStringResponse(Call call, String response);
        void onErrorResponse(Call call, String errorResponse);
    }


}

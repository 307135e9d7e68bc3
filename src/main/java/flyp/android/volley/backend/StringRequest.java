/*
 * Sends a JSON object body and attaches the client's identity headers to every request. The user
 * id, auth token and user agent are read from the Client once, at construction. The same
 * StringHandler is given to Volley as both the success and the error listener.
 */
package flyp.android.volley.backend;

import com.android.volley.AuthFailureError;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    private static final String TAG = "VolleyStringRequest";
    private String userId;
    private String authToken;
    private String userAgent;
    /**
     * Defaults to an empty object, so a request without params sends "{}" as its body.
     */
    private JSONObject params = new JSONObject();
    private Log log = Log.getInstance();

    public StringRequest(int method, String url, StringHandler handler, Client client) {
        super(method, url, handler, handler);
        // Read once; a later change to the Client does not affect this request.
        authToken = client.getAuthToken();
        userAgent = client.getUserAgent();
        userId = client.getUserId();
    }

    public StringRequest(int method, String url, StringHandler handler, Client client, JSONObject params) {
        super(method, url, handler, handler);
        authToken = client.getAuthToken();
        userAgent = client.getUserAgent();
        userId = client.getUserId();
        if (params != null) {
            this.params = params;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        // The user id and auth headers are left out when null, while the platform and user-agent
        // headers are always set.
        if (userId != null) {
            headers.put(JsonParser.USER_ID_HEADER, userId);
        }
        if (authToken != null) {
            headers.put(JsonParser.AUTH_HEADER, authToken);
        }
        headers.put(JsonParser.PLATFORM_HEADER, JsonParser.ANDROID);
        // HashMap accepts a null value, so a missing user agent still puts the key.
        headers.put(JsonParser.USER_AGENT, userAgent);
        log.d(TAG, " URL: " + getUrl() + " CONTENTTYPE: " + getBodyContentType() + " METHOD: " + getMethod());

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // getBytes uses the platform default charset.
        return params.toString().getBytes();
    }

    @Override
    protected Map<String, String> getParams() {
        try {
            // Returns null when the conversion fails, rather than a partial map.
            return toMap(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // String.valueOf gives nested objects and arrays as their JSON text and numbers as
            // decimals, e.g. {"a":1} maps "a" to "1".
            String value = String.valueOf(object.get(key));

            map.put(key, value);
        }
        return map;
    }

    @Override
    public String getBodyContentType() {
        // Every plain request declares JSON; MultipartRequest overrides this with its own
        // multipart type.
        return JsonParser.CONTENT_TYPE;
    }

}

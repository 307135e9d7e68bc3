/*
 * Volley request that expects a JSON array reply and sends an optional JSON array body with the
 * given HTTP method, adding the client's identity headers. A single JsonArrayHandler receives both
 * the parsed reply and any error.
 */
package flyp.android.volley.backend;

import com.android.volley.AuthFailureError;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest
{
   // Log tag
   private static final String TAG = "JsonArrayRequest";

   private String userId;
   private String authToken;
   private String userAgent;

   private Log log;

   public JsonArrayRequest(int method, String url, JSONArray jsonRequest, JsonArrayHandler arrayHandler, Client client)
   {
      super(method, url, jsonRequest, arrayHandler, arrayHandler);

      this.log = Log.getInstance();

      this.authToken = client.getAuthToken();
      this.userAgent = client.getUserAgent();
      this.userId = client.getUserId();
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError
   {
      // Built fresh on each call. User id and token are added only when set, while platform and
      // user agent are always sent, so a client with no user id or token still sends the other two
      // headers.
      Map<String, String> params = new HashMap<>();

      if(userId != null)
      {
         params.put("X-Flyp-User-ID", userId);
      }

      if(authToken != null)
      {
         params.put("X-Flyp-Auth-Token", authToken);
      }

      params.put("X-Flyp-Device-Platform", "android");
      params.put("user-agent", userAgent);

      log.d(TAG, " URL: " + this.getUrl()+ " CONTENTTYPE: " + this.getBodyContentType() + " METHOD: " + this.getMethod());

      return params;
   }
}

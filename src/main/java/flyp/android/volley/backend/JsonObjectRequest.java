/*
 * Volley request that expects a JSON object reply, sends an optional JSON body and adds the
 * client's identity headers. A single JsonObjectHandler receives both the parsed reply and any
 * error.
 */
package flyp.android.volley.backend;

import com.android.volley.AuthFailureError;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest
{
   // Log tag
   private static final String TAG = "JsonObjectRequest";

   private String userId;
   private String authToken;
   private String userAgent;

   private Log log;

   public JsonObjectRequest(String url, JSONObject jsonRequest, JsonObjectHandler objectHandler, Client client)
   {
      // With no method argument, Volley picks the method from the body: a null jsonRequest is sent
      // as GET and a non-null one as POST, so this constructor cannot send DELETE.
      super(url, jsonRequest, objectHandler, objectHandler);

      this.log = Log.getInstance();

      this.authToken = client.getAuthToken();
      this.userAgent = client.getUserAgent();
      this.userId = client.getUserId();
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError
   {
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

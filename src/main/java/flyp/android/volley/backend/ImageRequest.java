/*
 * Volley image request that decodes a downloaded picture and sends the result, or the error, to a
 * single BitmapHandler. It adds the client's identity headers to the request. The client's user
 * id, token and user agent are read once when the request is built, so later changes on the client
 * are not seen.
 */
package flyp.android.volley.backend;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;

import java.util.HashMap;
import java.util.Map;

public class ImageRequest extends com.android.volley.toolbox.ImageRequest
{
   // Log tag
   private static final String TAG = "VolleyImageRequest";

   private String userId;
   private String authToken;
   private String userAgent;

   private Log log;

   public ImageRequest(String url, BitmapHandler bitmapHandler, Client client)
   {
      // A max width and height of 0 let Volley decode at full size without scaling, and RGB_565
      // uses two bytes per pixel with no alpha. The handler serves as both the success and the
      // error listener.
      super(url,
            bitmapHandler,
            0,
            0,
            ImageView.ScaleType.CENTER_CROP,
            Bitmap.Config.RGB_565,
            bitmapHandler);

      this.log = Log.getInstance();

      this.userId = client.getUserId();
      this.authToken = client.getAuthToken();
      this.userAgent = client.getUserAgent();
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

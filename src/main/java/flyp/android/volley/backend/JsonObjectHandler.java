/*
 * Receives the result of a Volley request that answers with a JSON object and forwards it, tagged
 * with its Call, to a JsonObjectListener. On success the parsed object passes through unchanged.
 * On failure the listener gets a footer string built from the error response's Date and
 * X-Android-Response-Source headers. The footer is built whenever those headers exist, even if the
 * response has no body.
 */
package flyp.android.volley.backend;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import flyp.android.logging.Log;
import flyp.android.util.text.ErrorUtil;

import java.util.Map;

import org.json.JSONObject;

public class JsonObjectHandler implements Response.Listener<JSONObject>, Response.ErrorListener
{
   // Log tag
   private static final String TAG = "JsonObjectHandler";
   private static final String DATE_HEADER = "Date";
   private static final String RESPONSE_SOURCE_HEADER = "X-Android-Response-Source";

   /**
    * Returned unchanged in both callbacks, so one listener can serve several calls and tell which
    * one finished.
    */
   private Call call;
   private JsonObjectListener listener;

   private Log log;

   public Call getCall()
   {
      return this.call;
   }

   public JsonObjectHandler(Call call, JsonObjectListener listener)
   {
      this.call = call;
      this.listener = listener;
      this.log = Log.getInstance();
   }

   @Override
   public void onResponse(JSONObject response)
   {
      try
      {
         log.d(TAG, this.call + " Response: " + response);
      }
      catch (Throwable t)
      {
      }

      if(this.listener != null)
      {
         this.listener.onJsonObjectResponse(this.call, response);
      }
   }

   @Override
   public void onErrorResponse(VolleyError error)
   {
      // Only errors with a network response body are logged. Timeouts and connection failures
      // still reach the listener, with an empty footer.
      if((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null))
      {
         String errStr;

         try
         {
            // new String(byte[]) decodes with the platform default charset. A failure is only
            // logged and does not block the listener call below.
            errStr = new String(error.networkResponse.data);
            log.d(TAG, this.call + " Error: " + errStr);
         }
         catch (Throwable t)
         {
            log.e(t);
         }
      }

         String footer = "";
         try
         {
            // Unlike the body check above, this needs only headers, so an error response with
            // headers but no body still yields a footer.
            if ((error != null) && (error.networkResponse != null) && (error.networkResponse.headers != null))
            {
               Map<String,String> headers = error.networkResponse.headers;
               String date = headers.get(DATE_HEADER);
               String source = headers.get(RESPONSE_SOURCE_HEADER);
               footer = ErrorUtil.getFooter(date, source);
            }
         }
         catch (Throwable t)
         {
            log.e(t);
         }

         if(this.listener != null)
         {
            this.listener.onErrorResponse(this.call, footer);
         }
   }

   public interface JsonObjectListener
   {
      void onJsonObjectResponse(Call call, JSONObject response);
      void onErrorResponse(Call call, String footer);
   }
}

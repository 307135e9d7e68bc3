/*
 * Receives the result of a Volley request that answers with a JSON array and forwards it, tagged
 * with the Call it was created for, to a JsonArrayListener. On success the parsed array passes
 * through unchanged. On failure the listener gets a footer string built from the error response's
 * Date and X-Android-Response-Source headers, or an empty string when there is no response body.
 */
package flyp.android.volley.backend;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import flyp.android.logging.Log;
import flyp.android.util.text.ErrorUtil;

import java.util.Map;

import org.json.JSONArray;

public class JsonArrayHandler implements Response.Listener<JSONArray>, Response.ErrorListener
{
   // Log tag
   private static final String TAG = "JsonArrayHandler";
   private static final String DATE_HEADER = "Date";
   private static final String RESPONSE_SOURCE_HEADER = "X-Android-Response-Source";

   /**
    * Returned unchanged in every callback, so one listener can serve several calls and tell which
    * one finished.
    */
   private Call call;
   private JsonArrayListener listener;

   private Log log;

   public Call getCall()
   {
      return this.call;
   }

   public JsonArrayHandler(Call call, JsonArrayListener listener)
   {
      this.call = call;
      this.listener = listener;
      this.log = Log.getInstance();
   }

   @Override
   public void onResponse(JSONArray response)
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
         this.listener.onJsonArrayResponse(this.call, response);
      }
   }

   @Override
   public void onErrorResponse(VolleyError error)
   {
      // Errors with a network response body are forwarded with a footer. Timeouts and connection
      // failures reach the listener with an empty footer.
      if((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null))
      {
         String errStr;

         try
         {
            // new String(byte[]) decodes with the platform default charset. A failure here is only
            // logged and does not stop the error from being forwarded.
            errStr = new String(error.networkResponse.data);
            log.d(TAG, this.call + " Error: " + errStr);
         }
         catch (Throwable t)
         {
            log.e(t);
         }

         // Starts empty and stays empty if the headers are missing or the footer lookup throws.
         String footer = "";
         try
         {
            if ((error.networkResponse != null) && (error.networkResponse.headers != null))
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

         this.listener.onErrorResponse(this.call, footer);
      }
      else if(this.listener != null)
      {
         log.d(TAG, this.call + " Error: " + error);
         this.listener.onErrorResponse(this.call, "");
      }
   }

   public interface JsonArrayListener
   {
      void onJsonArrayResponse(Call call, JSONArray response);
      void onErrorResponse(Call call, String footer);
   }
}

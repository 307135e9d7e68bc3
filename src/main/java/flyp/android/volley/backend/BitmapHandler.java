/*
 * Receives the outcome of one image download and passes it, tagged with the integer id given at
 * construction, to a BitmapListener. Volley calls onResponse with the decoded Bitmap or
 * onErrorResponse with the failure. Each logs what it can, then forwards to the listener if one
 * was set.
 */
package flyp.android.volley.backend;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import flyp.android.logging.Log;

public class BitmapHandler implements Response.Listener<Bitmap>, Response.ErrorListener
{
   private static final String TAG = "BitmapHandler";

   /**
    * Echoed back unchanged in both listener callbacks, so one listener can tell several downloads
    * apart.
    */
   private int id;
   private BitmapListener listener;

   private Log log;

   public BitmapHandler(int id, BitmapListener listener)
   {
      this.id = id;
      this.listener = listener;
      this.log = Log.getInstance();

      log.d(TAG, "task: "+id+ " running");
   }

   @Override
   public void onResponse(Bitmap response)
   {
      // Logging failures are swallowed so they can never stop the bitmap from reaching the
      // listener.
      try
      {
         log.d(TAG, "task: "+id+ " Image Response: " + response);
      }
      catch (Throwable t)
      {
      }

      if(listener != null)
      {
         listener.onBitmapResponse(this.id, response);
      }
   }

   @Override
   public void onErrorResponse(VolleyError error)
   {
      // Only errors that carry a network response body are logged; every error, including
      // timeouts and connection failures, reaches the listener.
      if((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null))
      {
         try
         {
            log.d(TAG, "task: "+id+ "Image " + "Error: "+new String(error.networkResponse.data));
         }
         catch (Throwable t)
         {
         }
      }

      if(listener != null)
      {
         listener.onErrorResponse(this.id, error);
      }
   }

   public interface BitmapListener
   {
      void onBitmapResponse(int taskId, Bitmap response);
      void onErrorResponse(int taskId, VolleyError error);
   }
}

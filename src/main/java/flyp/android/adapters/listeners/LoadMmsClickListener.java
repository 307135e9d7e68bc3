/*
 * Turns a click into a loadMmsPressed request, logging at creation and on each click. Unlike the
 * audio listeners, it stores no item of its own and reads the Communication from the clicked
 * view's tag.
 */
package flyp.android.adapters.listeners;

import android.view.View;

import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.views.activities.ContactFeedView;

public class LoadMmsClickListener implements android.view.View.OnClickListener
{

	@SuppressWarnings( "unused" )
	private static final String TAG = "LoadMmsClickListener";
	private ContactFeedView.ContactFeedViewListener listener;
	private Log log;
	
	public LoadMmsClickListener( ContactFeedView.ContactFeedViewListener listener ) {
		this.listener = listener;
		log = Log.getInstance();
		log.d( TAG, "created" );
	}

	public void onClick( View v ) {
		log.d( TAG, "onClick" );
		// The view must be tagged with a Communication before the click arrives. A null tag is
		// passed on as null, and another type throws here.
		final Communication c = (Communication) v.getTag();
		listener.loadMmsPressed( c );
	}

}

/*
 * Opens an MMS item on click by reading the Mms from the clicked view's tag and handing it to
 * viewMms. It writes debug lines when built and on every click.
 */
package flyp.android.adapters.listeners;

import android.view.View;

import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.views.activities.ContactFeedView;

public class MmsImageVideoClickListener implements android.view.View.OnClickListener
{

	@SuppressWarnings( "unused" )
	private static final String TAG = "MmsImageVideoClickListener";
	private ContactFeedView.ContactFeedViewListener listener;
	private Log log;
	
	public MmsImageVideoClickListener( ContactFeedView.ContactFeedViewListener listener ) {
		this.listener = listener;
		log = Log.getInstance();
		log.d( TAG, "created" );
	}

	public void onClick( View v ) {
		log.d( TAG, "onClick" );
		// A null tag reaches viewMms as a null Mms, and a tag of any other type throws
		// ClassCastException.
		Mms mms = (Mms) v.getTag();
		listener.viewMms( mms );
	}

}

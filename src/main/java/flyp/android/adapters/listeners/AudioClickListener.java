/*
 * Forwards a click on an audio item to the contact feed listener. The holder comes from the
 * clicked view's tag, and the Communication is the one fixed when the listener was built.
 */
package flyp.android.adapters.listeners;

import android.view.View;

import flyp.android.adapters.holders.AudioHolder;
import flyp.android.pojo.comm.Communication;
import flyp.android.views.activities.ContactFeedView;

public class AudioClickListener implements android.view.View.OnClickListener
	{

		@SuppressWarnings( "unused" )
		private static final String TAG = "AudioClickListener";
		private Communication comm;
		private ContactFeedView.ContactFeedViewListener listener;
		
		public AudioClickListener( Communication comm, ContactFeedView.ContactFeedViewListener listener ) {
			this.comm = comm;
			this.listener = listener;
		}

		public void onClick( View v ) {
			// The clicked view's tag must be an AudioHolder. Any other tag type throws
			// ClassCastException before the listener is reached.
			final AudioHolder holder = (AudioHolder) v.getTag();
			listener.audioPressed( holder, comm );
		}

	}

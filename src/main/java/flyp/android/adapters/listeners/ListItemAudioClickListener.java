/*
 * Follows the same click pattern as the communication-based audio listener. Here the item handed
 * to audioPressed is an Mms captured at construction, while the holder still comes from the
 * clicked view's tag.
 */
package flyp.android.adapters.listeners;

import android.view.View;

import flyp.android.adapters.holders.AudioHolder;
import flyp.android.pojo.mms.Mms;
import flyp.android.views.activities.ContactFeedView;

public class ListItemAudioClickListener implements android.view.View.OnClickListener
{

	@SuppressWarnings( "unused" )
	private static final String TAG = "ListItemAudioClickListener";
	private Mms mms;
	private ContactFeedView.ContactFeedViewListener listener;
	
	public ListItemAudioClickListener( Mms mms, ContactFeedView.ContactFeedViewListener listener ) {
		this.mms = mms;
		this.listener = listener;
	}

	public void onClick( View v ) {
		// A tag that is not an AudioHolder fails this cast, so audioPressed is never called.
		final AudioHolder holder = (AudioHolder) v.getTag();
		listener.audioPressed( holder, mms );
	}

}

package flyp.android.adapters.holders;

import android.view.View;

/**
 * Hold onto the audioHolder views, id's etc, for recycler view
 */
public class ListItemAudioHolder extends AudioHolder {

    private static final String TAG = "ListItemAudioHolder";

    /**
     * Adds only a log line to AudioHolder, giving a concrete holder for list items.
     */
    public ListItemAudioHolder(View holder) {
        super(holder);
        log.d(TAG, "ListItemAudioHolder created");
    }

}

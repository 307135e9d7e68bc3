/*
 * Fills one audio attachment row inside a message's attachment list. displayAudio sets the text
 * and colors, shows the play image on a green background, and hides the outbound image and the
 * seek bar. It then sets the seek bar maximum from the duration and wires the play image to a
 * click listener bound to this attachment. Unlike AudioBinder it sets no timestamp, draws no
 * state, and makes only the inbound image clickable.
 */
package flyp.android.adapters.binders;

import android.content.res.Resources;
import android.view.View;

import flyp.android.R;
import flyp.android.adapters.holders.ListItemAudioHolder;
import flyp.android.adapters.listeners.ListItemAudioClickListener;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.image.AssetManager;
import flyp.android.views.activities.ContactFeedView;

public class MmsListAudioBinder
{
    private static final String TAG = "MmsListAudioBinder";
    private AssetManager assetManager;
    private Resources resources;
    private ContactFeedView.ContactFeedViewListener listener;
    private Log log;

    public MmsListAudioBinder(AssetManager assetManager, Resources resources, ContactFeedView.ContactFeedViewListener listener)
    {
        this.assetManager = assetManager;
        this.resources = resources;
        this.listener = listener;
        this.log = Log.getInstance();
    }

    public void displayAudio(ListItemAudioHolder audioHolder, Mms mms, int duration, String messageText, int color)
    {
        audioHolder = displayBasics(audioHolder, messageText, color);

        // Images, color
        audioHolder.inbound.setImageResource(assetManager.getPlayResource());
        audioHolder.shapeBackground.setColor(resources.getColor(R.color.holo_green_light));
        audioHolder.inboundBackground.setColor(resources.getColor(R.color.holo_green_light));

        // Visibility
        audioHolder.messageText.setVisibility(View.VISIBLE);
        audioHolder.inbound.setVisibility(View.VISIBLE);
        audioHolder.outbound.setVisibility(View.GONE);
        audioHolder.instructions.setVisibility(View.VISIBLE);
        audioHolder.instructions.setText(resources.getString(R.string.press_to_listen));
        audioHolder.seekBar.setVisibility(View.GONE);

        // The duration is divided by 1000 and truncated: 999 leaves 0 and 61000 gives 61.
        int max = 0;
        if (duration >= 1000)
        {
            max = (int)(duration / 1000);
        }
        audioHolder.seekBar.setMax(max);

        // Click Listeners
        ListItemAudioClickListener audioClickListener = new ListItemAudioClickListener(mms, listener);
        audioHolder.inbound.setOnClickListener(audioClickListener);
        // The holder rides on the image's tag, so it is reachable from the clicked view.
        audioHolder.inbound.setTag(audioHolder);

        log.d(TAG, "view displaying");
    }

    private ListItemAudioHolder displayBasics(ListItemAudioHolder audioHolder, String messageText, int color)
    {
        audioHolder.messageText.setText(messageText);
        audioHolder.messageText.setTextColor(color);
        audioHolder.instructions.setTextColor(color);
        return audioHolder;
    }
}

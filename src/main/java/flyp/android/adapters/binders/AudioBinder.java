/*
 * Fills an audio message row in the contact feed. displayAudio first sets the timestamp, text and
 * text colors. It then shows the inbound play image on a green background, hides the outbound
 * image and the seek bar, and sets the seek bar's maximum from the duration. It also attaches a
 * click listener tied to this communication. Outbound audio messages additionally draw their comm
 * state.
 */
package flyp.android.adapters.binders;

import android.content.res.Resources;
import android.view.View;

import flyp.android.R;
import flyp.android.adapters.holders.SingleAudioHolder;
import flyp.android.adapters.listeners.AudioClickListener;
import flyp.android.enums.CommType;
import flyp.android.pojo.comm.Communication;
import flyp.android.util.image.AssetManager;
import flyp.android.views.activities.ContactFeedView;

public class AudioBinder
{
    private static final String TAG = "AudioBinder";
    private AssetManager assetManager;
    private Resources resources;
    private ContactFeedView.ContactFeedViewListener listener;

    public AudioBinder(AssetManager assetManager, Resources resources, ContactFeedView.ContactFeedViewListener listener)
    {
        this.assetManager = assetManager;
        this.resources = resources;
        this.listener = listener;
    }

    public void displayAudio(SingleAudioHolder audioHolder, CommType commType, Communication comm, int duration, String timeStamp, String content, int color)
    {
        audioHolder = displayBasics(audioHolder, timeStamp, content, color);

        // Images, color
        audioHolder.inbound.setImageResource(assetManager.getFeedImageResource(commType, true));
        audioHolder.shapeBackground.setColor(resources.getColor(R.color.holo_green_light));
        audioHolder.inboundBackground.setColor(resources.getColor(R.color.holo_green_light));

        // Visibility
        audioHolder.messageText.setVisibility(View.VISIBLE);
        audioHolder.timeStamp.setVisibility(View.VISIBLE);
        audioHolder.inbound.setVisibility(View.VISIBLE);
        audioHolder.outbound.setVisibility(View.GONE);
        audioHolder.instructions.setVisibility(View.VISIBLE);
        audioHolder.instructions.setText(resources.getString(R.string.press_to_listen));
        audioHolder.seekBar.setVisibility(View.GONE);

        // The duration is divided by 1000 and truncated: 2500 gives 2, while any value below 1000,
        // negative ones included, leaves 0.
        int max = 0;
        if (duration >= 1000)
        {
            max = (int)(duration / 1000);
        }
        audioHolder.seekBar.setMax(max);

        // Click Listeners
        AudioClickListener audioClickListener = new AudioClickListener(comm, listener);
        audioHolder.root.setOnClickListener(audioClickListener);
        audioHolder.inbound.setOnClickListener(audioClickListener);
        // Both clickable views carry the holder as their tag, so the holder is reachable from
        // either view.
        audioHolder.root.setTag(audioHolder);
        audioHolder.inbound.setTag(audioHolder);

        // State drawing is limited to OUTBOUND_MMS_AUDIO, and the type checked is the
        // communication's own, not the commType argument.
        if (comm.getCommType() == CommType.OUTBOUND_MMS_AUDIO)
        {
            audioHolder.drawState(comm.getCommState());
        }
    }

    private SingleAudioHolder displayBasics(SingleAudioHolder audioHolder, String timeStamp, String messageText, int color)
    {
        audioHolder.timeStamp.setText(timeStamp);
        audioHolder.messageText.setText(messageText);
        audioHolder.timeStamp.setTextColor(color);
        audioHolder.messageText.setTextColor(color);
        audioHolder.instructions.setTextColor(color);
        return audioHolder;
    }
}

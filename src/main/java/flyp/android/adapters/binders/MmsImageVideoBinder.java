/*
 * Binds a single multimedia message in the contact feed. displayMms clears the holder, then
 * initializes it with the timestamp and a bubble chosen by persona color and comm type. It shows
 * only the first attachment: text content, an image thumbnail or a video from a local file. With
 * attachments present, taps go to a listener given the attachment through the tag; with none, the
 * communication itself is tagged and taps go to a load listener. A communication with no state
 * gets one derived from whether a thumbnail was shown, and the holder then draws that state.
 */
package flyp.android.adapters.binders;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import flyp.android.adapters.holders.SingleImageVideoHolder;
import flyp.android.adapters.listeners.LoadMmsClickListener;
import flyp.android.adapters.listeners.MmsImageVideoClickListener;
import flyp.android.enums.CommState;
import flyp.android.enums.CommType;
import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.mms.Text;
import flyp.android.util.image.AssetManager;
import flyp.android.views.activities.ContactFeedView;

import java.io.File;
import java.util.List;

public class MmsImageVideoBinder
{
    private static final String TAG = "MmsImageVideoBinder";
    private ContactFeedView.ContactFeedViewListener listener;
    private String personaColorIndex;
    private AssetManager assetManager;
    private Log log;

    /**
     * personaColorIndex selects the bubble drawable together with the comm type.
     */
    public MmsImageVideoBinder(ContactFeedView.ContactFeedViewListener listener, String personaColorIndex)
    {
        this.listener = listener;
        this.personaColorIndex = personaColorIndex;
        this.assetManager = AssetManager.getInstance();
        log = Log.getInstance();
    }

    public void displayMms(SingleImageVideoHolder mmsHolder, CommType type, Communication comm, String timeStamp, int position)
    {
        log.d(TAG, " drawing position: " + position + " comm: " + comm.toString() + " type: " + type.name());

        // Background bubble
        Drawable drawable = assetManager.getTextBubbleDrawable(personaColorIndex, type);

        // Inits
        mmsHolder.clear();
        mmsHolder.init(timeStamp, drawable);

        // Display the mms
        List<Mms> mmsList = comm.getMmsList();
        boolean mmsDisplayed = false;
        if (mmsList.size() > 0)
        {
            Mms mms = mmsList.get(0); // Only the first mms is shown
            MmsType mmsType = mms.getType();

            log.d(TAG, "first mmsType: " + mmsType);

            switch (mmsType)
            {
                case TEXT:
                    Text text = (Text)mms;
                    mmsHolder.setTextContent(text.getContent());
                    break;
                case IMAGE:
                    // Only an image with a thumbnail sets mmsDisplayed; text and video leave it
                    // false, which decides the state chosen below.
                    mmsDisplayed = displayThumbnail(mms, mmsHolder);
                    break;
                case VIDEO:
                    // With no break, VIDEO falls into default, which only breaks, so the effect
                    // matches having one.
                    setupVideo(mms, mmsHolder);

                default:
                    break;
            }

            // Click listener
            MmsImageVideoClickListener mmsClickListener = new MmsImageVideoClickListener(listener);
            mmsHolder.root.setTag(mms);
            mmsHolder.playButton.setTag(mms);

            mmsHolder.playButton.setOnClickListener(mmsClickListener);
            mmsHolder.root.setOnClickListener(mmsClickListener);
        }
        else // No mms data yet, clicking loads it
        {
            LoadMmsClickListener loadMmsClickListener = new LoadMmsClickListener(listener);
            mmsHolder.root.setTag(comm);
            mmsHolder.playButton.setTag(comm);

            mmsHolder.playButton.setOnClickListener(loadMmsClickListener);
            mmsHolder.root.setOnClickListener(loadMmsClickListener);
        }

        // Comm state
        if (comm.getCommState() == null)
        {
            if (mmsDisplayed)
            {
                if (type == CommType.INBOUND_MMS)
                {
                    comm.setCommState(CommState.LOADED);
                }
                else
                {
                    comm.setCommState(CommState.SENT);
                }
            }
            else
            {
                comm.setCommState(CommState.EMPTY);
            }

        }

        // By this point the state is never null, since a null one was just replaced with an enum
        // value.
        mmsHolder.drawState(comm.getCommState());
    }

    /**
     * Casts to Image without a type check, so only IMAGE attachments may be passed; returns true
     * only when a thumbnail bitmap was set on the holder.
     */
    private boolean displayThumbnail(Mms mms, SingleImageVideoHolder mmsHolder)
    {
        if (mms != null)
        {
            Image image = (Image)mms;
            Bitmap thumb = image.getThumbBitmap();

            if (thumb != null)
            {
                mmsHolder.setImage(thumb);

                return true;
            }
        }
        return false;
    }

    /**
     * Sets the video only when the attachment has a local file; otherwise the holder is left
     * unchanged.
     */
    private void setupVideo(Mms mms, SingleImageVideoHolder mmsHolder)
    {
        if (mms != null)
        {
            File file = mms.getFile();

            if (file != null)
            {
                log.d(TAG, "setting video to view");
                mmsHolder.setVideo(Uri.fromFile(file));
            }
        }
    }
}

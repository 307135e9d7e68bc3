/*
 * Fills one image, video or text item in a message's attachment list. displayMmsListItem chooses
 * the display by the attachment's type. Text shows its content, an image shows its thumbnail when
 * one exists, and a video is set from its local file when one exists. The root is then tagged with
 * the attachment and given a click listener that reports it to the feed listener.
 */
package flyp.android.adapters.binders;

import android.graphics.Bitmap;
import android.net.Uri;

import flyp.android.adapters.holders.ListItemImageVideoHolder;
import flyp.android.adapters.listeners.MmsImageVideoClickListener;
import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.mms.Text;
import flyp.android.views.activities.ContactFeedView;

import java.io.File;

public class MmsListImageVideoBinder
{
    private static final String TAG = "MmsListImageVideoBinder";
    private ContactFeedView.ContactFeedViewListener listener;
    private Log log;

    public MmsListImageVideoBinder(ContactFeedView.ContactFeedViewListener listener)
    {
        this.listener = listener;
        log = Log.getInstance();
    }

    public void displayMmsListItem(ListItemImageVideoHolder mmsHolder, Mms mms, int position)
    {
        log.d(TAG, " drawing position: " + position + " type: " + mms.getType());

        MmsType mmsType = mms.getType();

        // Types other than TEXT, IMAGE and VIDEO display nothing but still receive the tag and the
        // click listener.
        switch (mmsType)
        {
            case TEXT:
                Text text = (Text)mms;
                mmsHolder.setTextContent(text.getContent());
                break;
            case IMAGE:
                displayThumbnail(mms, mmsHolder);
                break;
            case VIDEO:
                // With no break, VIDEO falls into default, which only breaks.
                setupVideo(mms, mmsHolder);

            default:
                break;
        }

        // Click listener
        mmsHolder.root.setTag(mms);

        MmsImageVideoClickListener mmsClickListener = new MmsImageVideoClickListener(listener);
        mmsHolder.root.setOnClickListener(mmsClickListener);
    }

    /**
     * Casts without a type check, so only IMAGE attachments may be passed; returns true only when
     * a thumbnail bitmap was set.
     */
    private boolean displayThumbnail(Mms mms, ListItemImageVideoHolder mmsHolder)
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
     * Leaves the holder unchanged when the attachment has no local file.
     */
    private void setupVideo(Mms mms, ListItemImageVideoHolder mmsHolder)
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

/*
 * Shows a message with several attachments as a nested list. displayMmsList initializes the holder
 * with the timestamp and the inbound bubble for the persona color. It then gives the holder's
 * inner RecyclerView a new MmsListAdapter over the attachments, which works with the two item
 * binders passed in at construction.
 */
package flyp.android.adapters.binders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.adapters.MmsListAdapter;
import flyp.android.adapters.holders.MmsListHolder;
import flyp.android.enums.CommType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.image.AssetManager;

import java.util.List;

public class MmsListBinder
{
    private static final String TAG = "MmsListBinder";

    private Context ctx;
    private MmsListImageVideoBinder mmsListImageVideoBinder;
    private MmsListAudioBinder mmsListAudioBinder;
    private String personaColorIndex;

    private AssetManager assetManager;
    private Log log;

    public MmsListBinder(Context ctx, MmsListImageVideoBinder mmsListImageVideoBinder, MmsListAudioBinder mmsListAudioBinder, String personaColorIndex)
    {
        this.ctx = ctx;
        this.mmsListImageVideoBinder = mmsListImageVideoBinder;
        this.mmsListAudioBinder = mmsListAudioBinder;
        this.personaColorIndex = personaColorIndex;
        this.assetManager = AssetManager.getInstance();
        this.log = Log.getInstance();
    }

    public void displayMmsList(MmsListHolder holder, List<Mms> mmsList, String timeStamp)
    {
        log.d(TAG, "displaying list with size: " + mmsList.size());

        // The bubble is always the inbound one, whatever the message's direction.
        holder.init(timeStamp, assetManager.getTextBubbleDrawable(personaColorIndex, CommType.INBOUND_MMS));

        // A new adapter is built on every bind, so the nested list reflects the mmsList passed in
        // this time.
        RecyclerView.Adapter<RecyclerView.ViewHolder> mmsListAdapter = new MmsListAdapter(ctx, mmsList, mmsListImageVideoBinder, mmsListAudioBinder);
        holder.recyclerView.setAdapter(mmsListAdapter);
        mmsListAdapter.notifyDataSetChanged();
    }
}

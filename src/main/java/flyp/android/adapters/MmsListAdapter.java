/*
 * Shows MMS items in their given list order, choosing a layout per item from its MmsType. Text,
 * image and video share one holder and binder, and audio uses another. getItemViewType returns the
 * type's ordinal, and onCreateViewHolder turns it back into the enum. The filling of each holder
 * is left to the two injected binders.
 */
package flyp.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.binders.MmsListAudioBinder;
import flyp.android.adapters.binders.MmsListImageVideoBinder;
import flyp.android.adapters.holders.ListItemAudioHolder;
import flyp.android.adapters.holders.ListItemImageVideoHolder;
import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.audio.AudioUtil;
import flyp.android.util.text.TextUtil;

import java.util.List;

public class MmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MmsListAdapter";
    private Context ctx;
    private List<Mms> mmsList;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private AudioUtil audioUtil;
    private MmsListImageVideoBinder mmsListImageVideoBinder;
    private MmsListAudioBinder mmsListAudioBinder;
    private Log log;

    public MmsListAdapter(Context ctx, List<Mms> mmsList,
                          MmsListImageVideoBinder mmsListImageVideoBinder,
                          MmsListAudioBinder mmsListAudioBinder) {
        this.ctx = ctx;
        this.resources = ctx.getResources();
        this.layoutInflater = LayoutInflater.from(ctx);

        this.mmsList = mmsList;
        this.mmsListImageVideoBinder = mmsListImageVideoBinder;
        this.mmsListAudioBinder = mmsListAudioBinder;
        this.audioUtil = AudioUtil.getInstance();

        this.log = Log.getInstance();
        log.d(TAG, "new adapter created for list: " + mmsList.size());

        // Logs each item's type only; the list is not changed.
        for (Mms m : mmsList) {
            log.d(TAG, "contains: " + m.getType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType, so values()[viewType] recovers the same
        // constant, for example ordinal 0 maps back to the first declared MmsType.
        MmsType type = MmsType.values()[viewType];
        log.d(TAG, "onCreateViewHolder type: " + type + " viewType: " + viewType );

        // Text falls through with image and video, so all three use the image/video layout.
        switch (type) {
            case TEXT:
            case IMAGE:
            case VIDEO:
                return new ListItemImageVideoHolder(ctx, layoutInflater.inflate(R.layout.licf_mms_list_image_vid, parent, false));
            case AUDIO:
                return new ListItemAudioHolder(layoutInflater.inflate(R.layout.licf_mms_list_audio, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        log.d(TAG, "onBindViewHolder: " + position);
        // Items are bound in list order; the list is neither sorted nor copied here.
        Mms mms = mmsList.get(position);

        MmsType type = mms.getType();

        switch (type) {
            case TEXT:
            case IMAGE:
            case VIDEO:
                // The cast holds because getItemViewType gave this position the same type that
                // chose the holder in onCreateViewHolder.
                mmsListImageVideoBinder.displayMmsListItem((ListItemImageVideoHolder) holder, mms, position);
                break;
            case AUDIO:
                // The length is read from the file on each bind. It is passed both as a number and
                // inside the label, which is the audio_message string followed by TextUtil's
                // duration text.
                int duration = audioUtil.determineAudioLength(mms.getFilePath());
                mmsListAudioBinder.displayAudio((ListItemAudioHolder) holder, mms, duration, resources.getString(R.string.audio_message) + " " + TextUtil.getDurationText(duration), resources.getColor(R.color.md_white_1000));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.mmsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position and type are tied through the ordinal, so one holder kind is created for each
        // MmsType that appears.
        MmsType t = this.mmsList.get(position).getType();
        return t.ordinal();
    }
}

/*
 * Renders a conversation feed of Communication items with one layout per CommType. The enum
 * ordinal serves as the view type; onCreateViewHolder maps it back to a left (inbound) or right
 * (outbound) holder. onBindViewHolder formats the time and duration, then hands the holder to the
 * binder for that type. DATE rows are separator headers whose createdAt text is shown as is, and
 * the id lookups skip them. Items can be replaced by id, appended, or merged in by updatedAt. The
 * first batch into an empty list is sorted and formatted by CommunicationUtil instead.
 */
package flyp.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.binders.AudioBinder;
import flyp.android.adapters.binders.CallBinder;
import flyp.android.adapters.binders.MmsImageVideoBinder;
import flyp.android.adapters.binders.MmsListAudioBinder;
import flyp.android.adapters.binders.MmsListBinder;
import flyp.android.adapters.binders.MmsListImageVideoBinder;
import flyp.android.adapters.binders.TextBinder;
import flyp.android.adapters.holders.CallHolder;
import flyp.android.adapters.holders.DateHolder;
import flyp.android.adapters.holders.MmsListHolder;
import flyp.android.adapters.holders.SingleAudioHolder;
import flyp.android.adapters.holders.SingleImageVideoHolder;
import flyp.android.adapters.holders.TextMessageHolder;
import flyp.android.enums.CommType;
import flyp.android.logging.Log;
import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.mms.Mms;
import flyp.android.util.audio.AudioUtil;
import flyp.android.util.comm.CommunicationUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.views.activities.ContactFeedView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactFeedAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContactFeedAdapter";
    private Context ctx;
    /**
     * Holds the caller's list reference, which addItem, addItems and updateItem change in place.
     */
    private List<Communication> comms = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Resources resources;
    private AudioUtil audioUtil;
    private DateTimeUtil dateTimeUtil;
    private AssetManager assetManager;
    /**
     * The persona color index is passed to the binders and to the asset lookups for bubble
     * drawables and the outbound call color.
     */
    private String personaColorIndex;
    private MmsImageVideoBinder mmsImageVideoBinder;
    private TextBinder textBinder;
    private CallBinder callBinder;
    private AudioBinder audioBinder;
    private Log log;
    private MmsListBinder mmsListBinder;

    public ContactFeedAdapter(Context ctx, List<Communication> communications, String personaColorIndex,
                              ContactFeedView.ContactFeedViewListener listener) {
        this.ctx = ctx;
        this.comms = communications;
        this.personaColorIndex = personaColorIndex;
        layoutInflater = LayoutInflater.from(ctx);
        resources = ctx.getResources();
        audioUtil = AudioUtil.getInstance();
        dateTimeUtil = DateTimeUtil.getInstance();
        assetManager = AssetManager.getInstance();
        // Binders are built once here and reused for every bind.
        mmsImageVideoBinder = new MmsImageVideoBinder(listener, personaColorIndex);
        textBinder = new TextBinder();
        callBinder = new CallBinder(assetManager, resources);
        audioBinder = new AudioBinder(assetManager, resources, listener);
        mmsListBinder = new MmsListBinder(ctx, new MmsListImageVideoBinder(listener),
                new MmsListAudioBinder(assetManager, resources, listener), personaColorIndex);
        log = Log.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType, which returns the ordinal. A view type not produced by this
        // adapter would be out of range for values().
        CommType ct = CommType.values()[viewType];
        // OUTBOUND_TEXT, and any type not listed, falls to default and gets the right-hand text
        // bubble.
        switch (ct) {
            case INBOUND_MMS:
            case INBOUND_MMS_VIDEO: {
                return new SingleImageVideoHolder(ctx, layoutInflater.inflate(R.layout.licf_mms_image_vid_left, parent, false));
            } case OUTBOUND_MMS:
            case OUTBOUND_MMS_VIDEO: {
                return new SingleImageVideoHolder(ctx, layoutInflater.inflate(R.layout.licf_mms_image_vid_right, parent, false));
            } case INBOUND_MMS_AUDIO: {
                return new SingleAudioHolder(layoutInflater.inflate(R.layout.licf_audio_left, parent, false));
            } case OUTBOUND_MMS_AUDIO: {
                return new SingleAudioHolder(layoutInflater.inflate(R.layout.licf_audio_right, parent, false));
            } case INBOUND_MMS_LIST: {
                return new MmsListHolder(ctx, layoutInflater.inflate(R.layout.licf_mms_list_left, parent, false));
            } case OUTBOUND_MMS_LIST: {
                return new MmsListHolder(ctx, layoutInflater.inflate(R.layout.licf_mms_list_right, parent, false));
            } case INBOUND_CALL_MISSED:  {
                // Missed and received calls share the left call layout. Voicemail reuses the left
                // audio layout.
                return new CallHolder(layoutInflater.inflate(R.layout.licf_call_left, parent, false));
            } case INBOUND_CALL_RECIEVED: {
                return new CallHolder(layoutInflater.inflate(R.layout.licf_call_left, parent, false));
            } case VOICEMAIL: {
                return new SingleAudioHolder(layoutInflater.inflate(R.layout.licf_audio_left, parent, false));
            } case OUTBOUND_CALL: {
                return new CallHolder(layoutInflater.inflate(R.layout.licf_call_right, parent, false));
            } case INBOUND_TEXT: {
                return new TextMessageHolder(layoutInflater.inflate(R.layout.licf_text_message_left, parent, false));
            } case DATE: {
                return new DateHolder(layoutInflater.inflate(R.layout.licf_date, parent, false));
            } default:
                return new TextMessageHolder(layoutInflater.inflate(R.layout.licf_text_message_right, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Communication comm = comms.get(position);
        CommType commType = comm.getCommType();
        if (commType == CommType.DATE) {
            DateHolder dateHolder = (DateHolder) holder;
            // For DATE rows, createdAt already holds the display text and is not parsed.
            dateHolder.date.setText(comm.getCreatedAt());
        } else {
            // getLength is scaled by 1000, so 65 becomes 65000. That scaled value feeds
            // getDurationText and the voicemail binder.
            int length = comm.getLength() * 1000;
            Date dateCreatedAt = dateTimeUtil.parse(comm.getCreatedAt());
            String prettyTime = dateTimeUtil.formatPrettyTimeTimestamp(dateCreatedAt);
            String duration = TextUtil.getDurationText(length);
            int audio;
            // default sits among the cases but still matches only types without their own case. It
            // shares the INBOUND_TEXT branch with black text. DATE never reaches this switch
            // because it is handled above.
            switch (commType) {
                case OUTBOUND_TEXT: {
                    Drawable textBubbleDrawable = assetManager.getTextBubbleDrawable(personaColorIndex, commType);
                    textBinder.displayText((TextMessageHolder) holder, textBubbleDrawable, comm, prettyTime,
                            resources.getColor(R.color.md_white_1000));
                    break;
                } case INBOUND_TEXT:
                default: {
                    Drawable textBubbleDrawable = assetManager.getTextBubbleDrawable(personaColorIndex, commType);
                    textBinder.displayText((TextMessageHolder) holder, textBubbleDrawable, comm, prettyTime,
                            resources.getColor(R.color.black));
                    break;
                } case INBOUND_MMS_AUDIO:
                case OUTBOUND_MMS_AUDIO: {
                    // Audio MMS length is read from the first attachment's file rather than from
                    // getLength. With no attachment, audio stays 0 for the duration text.
                    audio = 0;
                    List<Mms> mmsList = comm.getMmsList();
                    if (mmsList.size() > 0) {
                        Mms audioMms = mmsList.get(0);
                        audio = audioUtil.determineAudioLength(audioMms.getFilePath());
                    }
                    audioBinder.displayAudio((SingleAudioHolder) holder, commType, comm, audio, prettyTime,
                            resources.getString(R.string.audio_message) + " " + TextUtil.getDurationText(audio),
                            resources.getColor(R.color.md_white_1000));
                    break;
                } case INBOUND_CALL_MISSED: {
                    callBinder.displayInboundCall((CallHolder) holder, commType, prettyTime,
                            resources.getString(R.string.call_missed), resources.getColor(R.color.black));
                    break;
                } case INBOUND_CALL_RECIEVED: {
                    callBinder.displayInboundCall((CallHolder) holder, commType, prettyTime,
                            resources.getString(R.string.incoming) + " " + duration, resources.getColor(R.color.black));
                    break;
                } case VOICEMAIL: {
                    audioBinder.displayAudio((SingleAudioHolder) holder, commType, comm, length,
                            prettyTime, resources.getString(R.string.voicemail) + " " + duration,
                            resources.getColor(R.color.md_white_1000));
                    break;
                } case OUTBOUND_CALL: {
                    // Only outbound calls take the persona color; inbound calls use the binder's
                    // default styling.
                    callBinder.displayOutboundCall((CallHolder) holder, commType, assetManager.getPersonaColor(personaColorIndex),
                            prettyTime, resources.getString(R.string.outgoing) + " " + duration, resources.getColor(R.color.md_white_1000));
                    break;
                } case INBOUND_MMS:
                case OUTBOUND_MMS:
                case INBOUND_MMS_VIDEO:
                case OUTBOUND_MMS_VIDEO: {
                    // The adapter position is passed on to the image/video binder, unlike the
                    // other binders.
                    mmsImageVideoBinder.displayMms((SingleImageVideoHolder) holder, commType, comm, prettyTime, position);
                    break;
                } case INBOUND_MMS_LIST:
                case OUTBOUND_MMS_LIST: {
                    mmsListBinder.displayMmsList((MmsListHolder) holder, comm.getMmsList(), prettyTime);
                    break;
                }

            }
        }
    }

    /**
     * Scans from the end, so the last row with a matching id is the one replaced. DATE rows are
     * skipped before their id is compared. If no id matches, nothing changes and no notify is
     * sent.
     */
    public void updateItem(Communication communication) {
        log.d(TAG, "updating item: " + communication.getId());
        for (int i = comms.size() - 1; i >= 0; i--) {
            Communication existing = comms.get(i);
            if (existing.getCommType() == CommType.DATE) {
                continue;
            }
            if (!existing.getId().equals(communication.getId())) {
                continue;
            }
            log.d(TAG, "item found, updating");
            comms.set(i, communication);
            notifyItemChanged(i);
            return;
        }
    }

    @Override
    public int getItemCount() {
        return comms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The CommType ordinal is the view type that onCreateViewHolder decodes.
        return comms.get(position).getCommType().ordinal();
    }

    /**
     * Appends at the end with no ordering or duplicate check, unlike addItems.
     */
    public void addItem(Communication comm) {
        this.comms.add(comm);
        this.notifyItemInserted(comms.size() - 1);
    }

    public void addItems(List<Communication> newComms) {
        log.d(TAG, "adding items - size: " + newComms.size());
        // Empty list: the batch is sorted, and whatever formatCommunications returns is stored in
        // place of newComms, followed by one full refresh.
        if (this.comms.size() == 0) {
            CommunicationUtil.sortCommunications(newComms, dateTimeUtil);
            this.comms.addAll(CommunicationUtil.formatCommunications(dateTimeUtil, newComms));
            notifyDataSetChanged();
        } else {
            for (Communication communication: newComms) {
                // Items whose id is already present are skipped. Items inserted earlier in this
                // loop are in comms, so repeats inside newComms are skipped too.
                if (hasRow(communication)) {
                    continue;
                }
                boolean inserted = false;
                // Walk back from the newest item and insert after the first one not newer than it
                for (int i = this.comms.size() - 1; i >= 0; i -- ) {
                    Communication existing = this.comms.get(i);
                    if (existing.getCommType() == CommType.DATE) {
                        continue;
                    }
                    // Example: existing updatedAt values 10, 20, 30 and a new item at 25. At i=2,
                    // 30 is greater and skipped; at i=1, 20 is not greater, so the item goes to
                    // index 2, giving 10, 20, 25, 30. This path adds no DATE rows.
                    if (dateTimeUtil.parse(existing.getUpdatedAt()).getTime() <=
                            dateTimeUtil.parse(communication.getUpdatedAt()).getTime()) {
                        // An equal updatedAt puts the new item after the existing one. If every
                        // row is newer, the item is added at the top below.
                        this.comms.add(i + 1, communication);
                        notifyItemInserted(i + 1);
                        inserted = true;
                        break;
                    }
                }
                // Reached only when no non-DATE row has updatedAt at or below the new item's,
                // including when all rows are DATE rows.
                if (!inserted) {
                    this.comms.add(0, communication);
                    notifyItemInserted(0);
                }
            }
        }
    }

    /**
     * Linear scan per call, so addItems does a full pass over comms for each new item.
     */
    private boolean hasRow(Communication communication) {
        for (Communication existing : this.comms) {
            if (existing.getCommType() != CommType.DATE
                    && existing.getId().equals(communication.getId())) {
                return true;
            }
        }
        return false;
    }
}

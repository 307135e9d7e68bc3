/*
 * Shows communications newest first, ordered by parsed creation time in a SortedList. The adapter
 * is itself the click and long-click listener for every row. Binding stores the holder as the
 * row's tag and the row's contact and persona ids on the holder, and the handlers read them back
 * from there. A long click copies those ids into adapter fields before showing a menu, and its
 * delete item reports them to GlobalFeedListener. filterComms narrows the feed by sender prefix,
 * and replaceAll swaps the shown items wholesale.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.models.GlobalFeed;
import flyp.android.pojo.comm.Communication;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.DateTimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GlobalFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "GlobalFeedAdapter";
    private Context ctx;
    private GlobalFeed globalFeed;
    private AssetManager assetManager;
    private DateTimeUtil dateTimeUtil;
    private Log log;
    private GlobalFeedListener listener;
    /**
     * Ids of the row last long-clicked; onLongClick sets them and PopupListener reads them, so
     * only the most recently opened menu's row is acted on.
     */
    private String popupContactId, popupPersonaId;
    private SortedList<Communication> sortedFeed;

    public interface GlobalFeedListener {
        void onConversationSelected(String contactId);
        void onDeleteConversationPressed(String personaId, String contactId);
    }

    public GlobalFeedAdapter(Context ctx, GlobalFeed globalFeed, AssetManager assetManager, GlobalFeedListener listener) {
        this.ctx = ctx;
        this.globalFeed = globalFeed;
        this.assetManager = assetManager;
        this.listener = listener;

        this.dateTimeUtil = DateTimeUtil.getInstance();
        this.log = Log.getInstance();

        log.d(TAG, "GlobalFeedAdapter created with size: " + globalFeed.size());

        // ContactCallbacks is reused with a Communication comparator; the SortedList orders and
        // notifies through it.
        sortedFeed = new SortedList<>(Communication.class,
                new ContactCallbacks(
                        this,
                        new Comparator<Communication>() {
                            @Override
                            public int compare(Communication o1, Communication o2) {
                                Date d1 = dateTimeUtil.parse(o1.getCreatedAt());
                                Date d2 = dateTimeUtil.parse(o2.getCreatedAt());

                                // A creation time that cannot be parsed counts as 0, so such items
                                // sort after every dated one.
                                Long a = (d1 != null) ? d1.getTime() : 0;
                                Long b = (d2 != null) ? d2.getTime() : 0;

                                // Arguments are swapped for descending order: d1 = 2000 ms and d2
                                // = 1000 ms give Long.compare(1000, 2000) = -1, so o1, the newer
                                // item, comes first.
                                return Long.compare(b, a);
                            }
                        }));

        sortedFeed.addAll(globalFeed);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.list_item_global_comm, parent, false);
        return new CommunicationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Communication communication = sortedFeed.get(position);

        log.d(TAG, "drawing feed item: " + communication.getCreatedAt());

        CommunicationHolder c = (CommunicationHolder) holder;

        // mutate() keeps this badge's colour from leaking into other rows that share the
        // background drawable.
        GradientDrawable drawable = (GradientDrawable) c.button.getBackground().mutate();
        drawable.setColor(assetManager.getPersonaColor(communication.getColorIndex()));

        c.button.setImageResource(assetManager.getFeedImageResource(communication.getType()));

        c.fromText.setText(communication.getFrom());
        c.payloadText.setText(communication.getContent());
        c.createdAtText.setText(dateTimeUtil.formatPrettyTimeTimestamp(dateTimeUtil.parse(communication.getCreatedAt())));

        String type = communication.getContactType();
        // The type label shows the contact type, and is cleared when none is present.
        if (type != null) {
            // Both branches set the label, so a recycled row never keeps the previous item's type.
            c.typeText.setText(type);
        } else {
            c.typeText.setText(null);
        }

        // The ids are kept on the holder so the click handlers can reach them without looking up
        // an adapter position.
        c.personaId = communication.getPersonaId();
        c.contactId = communication.getContactId();

        // The tag is how the shared onClick and onLongClick find this row's holder; the listeners
        // are set again on each bind because the adapter is the single listener.
        c.root.setTag(c);
        c.root.setOnClickListener(this);
        c.root.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return sortedFeed.size();
    }

    private class CommunicationHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView fromText, payloadText, createdAtText, typeText;
        String contactId, personaId;
        ImageButton button;

        CommunicationHolder(View v) {
            super(v);

            root = (RelativeLayout) v.findViewById(R.id.li_comm_item_root);
            fromText = (TextView) v.findViewById(R.id.li_comm_item_from);
            payloadText = (TextView) v.findViewById(R.id.li_comm_item_payload);
            createdAtText = (TextView) v.findViewById(R.id.li_comm_item_timestamp);
            typeText = (TextView) v.findViewById(R.id.li_comm_item_type);
            button = (ImageButton) v.findViewById(R.id.li_comm_item_badge);
        }
    }

    @Override
    public void onClick(View v) {
        log.d(TAG, "onClick");
        CommunicationHolder c = (CommunicationHolder) v.getTag();
        // The contact id comes from the last bind of this holder.
        listener.onConversationSelected(c.contactId);
    }

    @Override
    public boolean onLongClick(View v) {
        log.d(TAG, "onLongClick");
        CommunicationHolder c = (CommunicationHolder) v.getTag();
        // The ids are saved before the menu opens because the menu listener has no view of its own
        // to read them from.
        popupContactId = c.contactId;
        popupPersonaId = c.personaId;
        //creating a popup menu
        android.widget.PopupMenu popup = new android.widget.PopupMenu(v.getContext(), v);
        //inflating menu from xml resource
        popup.inflate(R.menu.menu_comm_list);
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupListener());

        //displaying the popup
        popup.show();
        // Returning true consumes the long press, so the row's plain click does not also fire and
        // open the conversation.
        return true;
    }

    private class PopupListener implements android.widget.PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_comm_delete:
                    listener.onDeleteConversationPressed(popupPersonaId, popupContactId);
                    break;
                }
            // Returning false leaves the menu click unconsumed; menu items other than delete do
            // nothing.
            return false;
        }
    }

    /**
     * Case-insensitive prefix match on the sender: "jo" keeps "John" but not "Bjorn", and an empty
     * query keeps the whole feed.
     */
    public void filterComms(String query) {
        query = query.toLowerCase();

        final List<Communication> filteredModelList = new ArrayList<>();
        for (Communication comm : globalFeed) {
            final String text = comm.getFrom().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(comm);
            }
        }
        replaceAll(filteredModelList);
    }

    /**
     * Everything is removed and then re-added, so items present before and after are also reported
     * as changes. The batch lets the SortedList send its notifications together when the batch
     * ends.
     */
    public void replaceAll(List<Communication> models) {
        sortedFeed.beginBatchedUpdates();

        sortedFeed.clear();
        sortedFeed.addAll(models);

        sortedFeed.endBatchedUpdates();
    }
}

/*
 * Shows contacts in a RecyclerView, ordered by name through a SortedList whose callback is built
 * from this adapter and the comparator below. The full list in contactViews stays the source for
 * filtering, while sortedContacts holds only what is displayed, and every adapter position indexes
 * into it. Tapping a row reports the contact id to ContactItemListener. The row's "more" button
 * opens a popup menu whose picks go to the PopupMenuListener given through setPopupListener.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.Contact;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.TextUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    private static final String TAG = "ContactListAdapter";
    private static Log log = Log.getInstance();

    private Context ctx;
    /**
     * Unfiltered source list that filterContacts scans; it is not changed by filtering, so
     * clearing the query brings every contact back.
     */
    private List<Contact> contactViews;
    private ContactItemListener listener;
    private PopupMenuListener popupListener;
    /**
     * Displayed, sorted subset; getItemCount, binding and click handling all read positions from
     * here, never from contactViews.
     */
    private SortedList<Contact> sortedContacts;
    private AssetManager assetManager = AssetManager.getInstance();

    public ContactListAdapter(Context ctx, List<Contact> contactViews, ContactItemListener listener) {
        this.ctx = ctx;
        this.contactViews = contactViews;
        this.listener = listener;

        // Names are compared with String.compareTo, so the order is case-sensitive by character
        // code and "Zed" sorts before "amy". A contact with a null name sorts as "".
        this.sortedContacts = new SortedList<>(Contact.class, new ContactCallbacks(this, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                final String name1 = o1.getName() == null ? "" : o1.getName();
                final String name2 = o2.getName() == null ? "" : o2.getName();
                return name1.compareTo(name2);
            }
        }));

        // At first every contact is shown; the SortedList places each one by the comparator, so
        // the order of the incoming list does not matter.
        this.sortedContacts.addAll(contactViews);
    }

    public void setPopupListener(PopupMenuListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position follows sorted order, so row 0 is the contact with the smallest name.
        Contact contact = sortedContacts.get(position);

        String name = contact.getName();

        // set badge text
        holder.badge.setText(TextUtil.getInitials(name));

        // draw name
        holder.name.setText(name);

        // set blocked
        if (contact.isBlocked()) {
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // the contact is blocked; recycled holders need both branches to reset the state.
            holder.blocked.setVisibility(View.VISIBLE);
        } else {
            holder.blocked.setVisibility(View.INVISIBLE);
        }
        // draw number
        holder.number.setText(contact.getNumber());

        // set color
        GradientDrawable badgeGradient = (GradientDrawable) holder.badge.getBackground().mutate();
        // mutate() above gives this badge its own drawable state, so setting one contact's colour
        // does not recolour other badges that share the same background resource.
        badgeGradient.setColor(assetManager.getPersonaColor(contact.getColorIndex()));

        // set category text
        if (name != null && name.length() > 0) {
            // The section letter is the name's first character, for example "Amy" gives "A", and
            // it is only shown on contacts flagged to head a group.
            String first = name.substring(0, 1);
            if (contact.isShowHeader()) {
                holder.category.setText(first);
            } else {
                holder.category.setText("");
            }
        } else {
            // Empty or null names get no letter; the text is cleared because a recycled holder
            // still carries the previous row's value.
            holder.category.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return sortedContacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView number;
        public TextView category;
        public TextView blocked;
        public Button badge;
        public Button more;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            name = (TextView) itemView.findViewById(R.id.li_contact_name);
            number = (TextView) itemView.findViewById(R.id.li_contact_number);
            category = (TextView) itemView.findViewById(R.id.li_contact_category);
            blocked = (TextView) itemView.findViewById(R.id.li_contact_blocked);
            badge = (Button) itemView.findViewById(R.id.li_contact_badge);
            more = (Button) itemView.findViewById(R.id.li_contact_more);
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an item, for example while a removal
            // is being laid out, so the click is dropped instead of reading a wrong index.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The row and the "more" button share this listener, so the view id decides between
            // selecting the contact and opening the menu.
            if (v.getId() != R.id.li_contact_more) {
                listener.onContactSelected(sortedContacts.get(getAdapterPosition()).getId());
            } else {
                final Contact contact = sortedContacts.get(getAdapterPosition());
                //creating a popup menu
                android.widget.PopupMenu popup = new android.widget.PopupMenu(v.getContext(), v);
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_contact_list);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupListener(contact.getId()));

                // Only the first word goes into the menu titles: "Amy Lee" gives "Amy", and a name
                // without a space is used whole.
                String formattedName = contact.getName().split(" ", 2)[0];

                popup.getMenu().findItem(R.id.menu_contact_text).setTitle(ctx.getString(R.string.action_text) + " " + formattedName);
                popup.getMenu().findItem(R.id.menu_contact_call).setTitle(ctx.getString(R.string.action_call) + " " + formattedName);
                popup.getMenu().findItem(R.id.menu_contact_delete).setTitle(ctx.getString(R.string.action_delete) + " " + formattedName);

                MenuItem blocked = popup.getMenu().findItem(R.id.menu_contact_block);

                // The same menu item reads as block or unblock depending on the contact's current
                // state; the listener gets onBlockPressed either way.
                if(!contact.isBlocked()) {
                    blocked.setTitle("Block " + formattedName);
                } else {
                    blocked.setTitle("Unblock " + formattedName);
                }

                //displaying the popup
                popup.show();
            }
        }

        /**
         * The contact is taken when the menu was opened, not when a menu item is picked.
         * Returning false leaves the click unconsumed.
         */
        private class PopupListener implements android.widget.PopupMenu.OnMenuItemClickListener {
            /**
             * Fixed id of the contact the menu was opened for, so a later re-sort or filter cannot
             * change which contact an item acts on.
             */
            private final String contactId;

            PopupListener(String contactId) {
                this.contactId = contactId;
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_contact_text:
                        popupListener.onTextPressed(contactId);
                        break;
                    case R.id.menu_contact_call:
                        popupListener.onCallPressed(contactId);
                        break;
                    case R.id.menu_contact_delete:
                        popupListener.onDeletePressed(contactId);
                        break;
                    case R.id.menu_contact_block:
                        popupListener.onBlockPressed(contactId);
                        break;
                }
                return false;
            }
        }
    }

    public void filterContacts(String query) {
        // Case-insensitive prefix match: "am" keeps "Amy" and "amber" but not "Sam", and an empty
        // query keeps every contact.
        query = query.toLowerCase();

        final List<Contact> filteredModelList = new ArrayList<>();
        for (Contact contact : contactViews) {
            final String text = contact.getName().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(contact);
            }
        }
        replaceAll(filteredModelList);
    }

    /**
     * Makes the displayed set equal to models without clearing it, so unchanged rows stay in
     * place; models.contains relies on Contact.equals.
     */
    private void replaceAll(List<Contact> models) {
        sortedContacts.beginBatchedUpdates();
        // Walks backwards so removing an item does not shift the indexes still to be visited.
        for (int i = sortedContacts.size() - 1; i >= 0; i--) {
            final Contact model = sortedContacts.get(i);
            if (!models.contains(model)) {
                sortedContacts.remove(model);
            }
        }
        // Contacts already shown are re-added here too; batching between begin and end lets the
        // SortedList merge the notifications it sends through its callback.
        sortedContacts.addAll(models);
        sortedContacts.endBatchedUpdates();
    }

    /**
     * Receives the id of a tapped contact row.
     */
    public interface ContactItemListener {
        void onContactSelected(String id);
    }

    /**
     * Receives the id of the contact whose popup menu item was picked; block and unblock both
     * arrive at onBlockPressed.
     */
    public interface PopupMenuListener {
        void onTextPressed(String id);
        void onCallPressed(String id);
        void onDeletePressed(String id);
        void onBlockPressed(String id);
    }
}

/*
 * Renders the navigation drawer's list of personas and handles the do-not-disturb toggle and a
 * per-persona popup menu. getView builds each row from its persona. It varies the avatar by build
 * flavour, shows the expiry according to plan and build, and wires three click handlers. The row
 * selects the persona through NDAdapterListener, and the status icon toggles DND. The more button
 * opens a popup whose choices go to PopupMenuListener. A DND toggle changes the status on the
 * persona objects, sends them to the backend through UpdatePersonaRoutine with this adapter as its
 * callback, and invalidates the list; a successful update then notifies DndManager's listeners.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import flyp.android.FlypApp;
import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.analytics.StatTracker;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;
import flyp.android.util.view.DndManager;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.persona.UpdatePersonaRoutine;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<Persona> implements UpdatePersonaRoutine.PersonaListener
{
    private static final String TAG = "NavDrawerAdapter";
    private Context ctx;
    /**
     * The list passed to the constructor; getView, isAllDnd and onDNDPressed read it and change
     * its personas directly.
     */
    private List<Persona> personas;
    private FlypApp app;

    // LISTENERS
    private NDAdapterListener listener;
    private PopupMenuListener popupMenuListener;

    // UTILS
    private DateTimeUtil dateTimeUtil;
    private MDNUtil mdnUtil;
    private FileManager fileManager;
    private AssetManager assetManager;
    private StatTracker statTracker;
    private Log log;

    // VAR
    private String popupPersonaId;

    public NavDrawerAdapter(Context context, int resource, List<Persona> models, FlypApp app, NDAdapterListener listener,
                            PopupMenuListener popListen)
    {
        super(context, resource, models);
        this.ctx = context;
        this.personas = models;
        this.app = app;
        this.listener = listener;
        this.popupMenuListener = popListen;

        this.dateTimeUtil = DateTimeUtil.getInstance();
        this.mdnUtil = MDNUtil.getInstance();
        this.fileManager = FileManager.getInstance();
        this.assetManager = AssetManager.getInstance();
        this.statTracker = FlypApp.getStatTracker();
        this.log = Log.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so attributes that depend on the parent's
            // layout params are not applied from the XML root.
            convertView = inflater.inflate(R.layout.row_navigation, null);
        }

        final Button personaButton = convertView.findViewById(R.id.nav_personaButton);
        final TextView personaName = convertView.findViewById(R.id.nav_personaName);
        TextView personaNumber = convertView.findViewById(R.id.nav_personaNumber);
        TextView personaExpiry = convertView.findViewById(R.id.nav_personaExpiry);
        final ImageButton personaStatus = convertView.findViewById(R.id.nav_personaStatus);
        final Button moreButton = convertView.findViewById(R.id.nav_personaMenu);

        final Persona persona = this.personas.get(position);
        String name = persona.getName();

        // Solo builds use the persona's flag image as the button background. They fall back to the
        // globe drawable when no flag name is set, when the file does not decode, or when any
        // error is thrown. The button text is cleared so that only the image shows.
        if(Build.isSolo())
        {
            // If no flag has been set use default flag image
            boolean flagSet = false;
            String flag;

            try {
                flag = persona.getFlagFileName();
                if (flag != null && flag.length() > 0) {
                    // decodeFile returns null for a missing or undecodable file, which leaves
                    // flagSet false and triggers the fallback.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileManager.getFlagFile(flag).getPath());
                    if (bitmap != null) {
                        personaButton.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
                        flagSet = true;
                    }
                }
            } catch (Throwable tr) {
                log.e(tr);
            }

            if (!flagSet) {
                personaButton.setBackgroundResource(R.drawable.solo_globe);
            }

            personaButton.setText("");
        }
        else
        {
            // Other builds show the name's initials on a shape tinted with the persona's palette
            // colour. mutate() gives this button its own drawable state, so setting the colour
            // does not tint other views that share the background resource.
            personaButton.setText(TextUtil.getInitials(name));
            // Select color from assets list
            GradientDrawable d = (GradientDrawable) personaButton.getBackground().mutate();
            int color = assetManager.getPersonaColor(persona.getColorIndex());
            d.setColor(color);
        }

        personaName.setText(TextUtil.truncateName(persona.getName(), 12));
        personaNumber.setText(mdnUtil.formatInternational(persona.getNumber(), persona.getCountryCode()));

        // Display Expiration
        personaExpiry.setVisibility(View.VISIBLE);
        String timestamp = persona.getExpiration();
        // The expiry text and colour rules below apply only when the timestamp has more than three
        // characters.
        if (timestamp != null && timestamp.length() > 3)
        {
            personaExpiry.setText(ctx.getString(R.string.exp) + dateTimeUtil.formatTimestamp(timestamp));

            // In these builds, a persona with a subscription id hides its expiry unless that id
            // equals "trial", ignoring case. An expired persona shows the expiry again whatever
            // its plan. For example, an unexpired persona with id "Trial" keeps the expiry, while
            // any other id hides it.
            if(Build.isFlyp() || Build.isFlex())
            {
                // Do not show expiry for any subscription
                // unless the persona is a free trial
                if (persona.getSubscriptionId() != null) {
                    if (!persona.getSubscriptionId().equalsIgnoreCase("trial")) {
                        personaExpiry.setVisibility(View.INVISIBLE);
                    }
                }

                if (persona.isExpired()) {
                    personaExpiry.setVisibility(View.VISIBLE);
                }
            }

            // White is reset on every bind because a recycled row may still carry red from an
            // expired persona.
            personaExpiry.setTextColor(Color.WHITE);
            // Show expired or persona deactivated.
            if(persona.isExpired())
            {
                personaExpiry.setTextColor(Color.RED);
                if(persona.isInactive()) {
                    personaExpiry.setText("Tap to activate!");
                } else {
                    personaExpiry.setText("Subscription Expired");
                }
            }
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is kept in a field because the popup's item listener is a separate object
                // that reads it later; opening another row's menu overwrites it.
                popupPersonaId = persona.getId();

                //creating a popup menu
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_persona_list);

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupListener());

                //displaying the popup
                popup.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.personaSelected(persona);
            }
        });

        personaStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDNDPressed(persona);
            }
        });


        int resource = R.drawable.dnd_on;

        // With more than one persona, the first row is drawn as a combined row. Its number, its
        // expiry and its more button are hidden. Its DND icon shows on only when isAllDnd holds.
        // With a single persona, the first row is drawn like any other.
        if (position == 0 && this.personas.size() > 1) {
            moreButton.setVisibility(View.INVISIBLE);
            personaNumber.setVisibility(View.GONE);
            personaExpiry.setVisibility(View.GONE);

            // Select based on all DND status
            if (!isAllDnd())
            {
                resource = R.drawable.dnd_off;
            }

        } else {
            moreButton.setVisibility(View.VISIBLE);
            personaNumber.setVisibility(View.VISIBLE);
            // Only the exact status "donotdisturb" shows the on icon; any other status shows off.
            boolean dnd = persona.getStatus().equals("donotdisturb");
            if (!dnd)
            {
                resource = R.drawable.dnd_off;
            }
        }

        personaStatus.setBackgroundResource(resource);

        return convertView;
    }

    /**
     * Toggles DND for one persona, or for every persona that has an id when the tapped persona's
     * id is null. The changed personas are sent in a single UpdatePersonaRoutine run. The local
     * status is set before the routine starts, and the list is invalidated right after it, so the
     * icons redraw from the new status.
     */
    private void onDNDPressed(Persona persona) {
        ArrayList<Persona> updatePersonas = new ArrayList<>();
        String id = persona.getId();

        if (id == null) {
            // Set DND for all
            displayPrompt();

            // Bulk toggle: if every persona with an id is already in DND, all of them become
            // available; otherwise all of them become DND. For example, statuses available and
            // donotdisturb give allDnd false, so both are set to donotdisturb.
            boolean allDnd = isAllDnd();
            String status = "donotdisturb";
            String message = "Setting DND ALL ON";
            if (allDnd) {
                status = "available";
                message = "Setting DND ALL OFF";
            }

            for (Persona p : this.personas) {
                // Entries with a null id are skipped, so they are neither changed nor sent.
                if (p != null && p.getId() != null) {
                    p.setStatus(status);
                    updatePersonas.add(p);
                }
            }

            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        } else {
            String status = persona.getStatus();
            // Only "available" switches to DND; any other status, null included, switches to
            // available. The prompt is shown only when turning DND on.
            if (status != null && status.equals("available")) {
                displayPrompt();

                persona.setStatus("donotdisturb");
                persona.setStatus("donotdisturb");
                Toast.makeText(ctx, "Setting DND ON", Toast.LENGTH_SHORT).show();

                statTracker.onDndEnable("NavDrawerAdapter", "picker");
            } else {
                persona.setStatus("available");
                persona.setStatus("available");
                Toast.makeText(ctx, "Setting DND OFF", Toast.LENGTH_SHORT).show();

                statTracker.onDndDisable("NavDrawerAdapter", "picker");
            }

            updatePersonas.add(persona);
        }

        // Send UPDATE to Backend
        new UpdatePersonaRoutine(ctx, VolleyBackend.getInstance(), app.getPersonaDAO(),
                updatePersonas, app.getPlanDAO(), FileUtil.getInstance(),
                false, this).run();

        // Send UPDATE to UI
        notifyDataSetInvalidated();

    }

    /**
     * Returns true unless some persona with an id has the status "available". An empty list, or
     * one holding only entries without an id, therefore counts as all DND.
     */
    private boolean isAllDnd() {
        for (Persona p : this.personas) {
            if (p != null && p.getId() != null && p.getStatus().equals("available")) {
                return false;
            }
        }

        return true;
    }

    private void displayPrompt() {
        this.listener.showDnDMessage();
    }

    @Override
    public void onPersonaUpdated(int response) {
        // 1 signals a successful update
        if (response == 1) {
            DndManager.getInstance().notifyListeners();
        }
    }

    @Override
    public void connectionError(Call call, String message) {
        // Hands the routine's error message to the host listener to display.
        this.listener.showNoConnectionMessage(message);
    }

    /**
     * Click listener for popup menu items
     * */
    private class PopupListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only these five items are dispatched. Every item returns false.
            switch (item.getItemId()) {
                case R.id.menu_share_number:
                    popupMenuListener.onShareNumberPressed(popupPersonaId);
                    break;
                case R.id.menu_swap_number:
                    popupMenuListener.onSwapNumber(popupPersonaId);
                    break;
                case R.id.menu_voicemail_greeting:
                    popupMenuListener.onVoicemailGreetingPressed(popupPersonaId);
                    break;
                case R.id.menu_quick_reply:
                    popupMenuListener.onQuickReplyPressed(popupPersonaId);
                    break;
                case R.id.menu_number_settings:
                    popupMenuListener.onNumberSettingsPressed(popupPersonaId);
                    break;
            }

            return false;
        }
    }

    /*
     *  LISTENERS
     */

    public interface PopupMenuListener
    {
        /**
         * Each callback receives the id of the persona whose more button opened the popup.
         */
        void onQuickReplyPressed(String personaId);

        void onShareNumberPressed(String personaId);

        void onSwapNumber(String personaId);

        void onVoicemailGreetingPressed(String personaId);

        void onNumberSettingsPressed(String personaId);
    }

    /**
     * Host callbacks cover three cases: selecting a persona from a row tap, showing the DND prompt
     * when DND is turned on, and showing connection error text from the update routine.
     */
    public interface NDAdapterListener
    {
        void personaSelected(Persona persona);
        void showDnDMessage();
        void showNoConnectionMessage(String msg);
    }

}

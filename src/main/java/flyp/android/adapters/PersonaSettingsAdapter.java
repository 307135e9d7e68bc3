/*
 * Renders the settings list of personas. Each row is filled with the persona's palette colour and
 * shows its initials, name, formatted number and an expiry line worded for trial or other plans.
 * All utilities are injected through the constructor. Every tappable part of a row, the more
 * button included, produces the same onPersonaSelected call on PersonaAdapterListener.
 */
package flyp.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.DateTimeUtil;
import flyp.android.util.text.MDNUtil;
import flyp.android.util.text.TextUtil;

import java.util.List;

public class PersonaSettingsAdapter extends ArrayAdapter<Persona>
{
    private Context ctx;
    private List<Persona> personas;
    private PersonaAdapterListener listener;

    // UTILS
    private DateTimeUtil dateTimeUtil;
    private MDNUtil mdnUtil;
    private AssetManager assetManager;

    // Android Resources
    private Resources resources;

    public PersonaSettingsAdapter(Context context, int resource,
                                  List<Persona> models, AssetManager am,
                                  DateTimeUtil dtu, MDNUtil mu,
                                  PersonaAdapterListener listener)
    {
        super(context, resource, models);
        this.ctx = context;
        this.personas = models;
        this.assetManager = am;
        this.dateTimeUtil = dtu;
        this.mdnUtil = mu;
        this.listener = listener;

        // Resources are fetched once here for the expiry labels used on every bind.
        this.resources = this.ctx.getResources();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; each bind rewrites the row's colours, texts and
            // listeners.
            convertView = inflater.inflate(R.layout.list_item_settings, null);
        }

        final Persona persona = this.personas.get(position);
        // The same palette colour is used for the row background and for the initials text.
        int color = assetManager.getPersonaColor(persona.getColorIndex());

        RelativeLayout personaLayout = convertView.findViewById(R.id.li_settings_layout);
        TextView personaName = convertView.findViewById(R.id.li_settings_personaName);
        TextView personaNumber = convertView.findViewById(R.id.li_settings_personaNumber);
        TextView personaExpiry = convertView.findViewById(R.id.li_settings_expiry);
        personaLayout.setBackgroundColor(color);

        ImageButton moreButton = convertView.findViewById(R.id.li_settings_moreButton);
        Button personaButton = convertView.findViewById(R.id.li_settings_personaButton);
        personaButton.setTextColor(color);
        personaButton.setText(TextUtil.getInitials(persona.getName()));

        personaName.setText(persona.getName());
        String number = mdnUtil.formatInternational(persona.getNumber(), persona.getCountryCode());
        personaNumber.setText(number);

        // Set expiry text based on plan
        if (persona.getSubscriptionId() != null && persona.getSubscriptionId().equals("trial")) {
            // Only the exact, case-sensitive id "trial" uses the trial label and
            // formatTrialTimestamp. A null id, or any other id, uses the general label and
            // formatTimestamp, and the expiration is passed in either case as it is.
            personaExpiry.setText(resources.getString(R.string.trial_expires) + " " +
                    dateTimeUtil.formatTrialTimestamp(persona.getExpiration()));
        } else {
            personaExpiry.setText(resources.getString(R.string.expires) + " " +
                    dateTimeUtil.formatTimestamp(persona.getExpiration()));
        }

        // One listener instance is shared by the row and four of its child views. A tap anywhere
        // on the row therefore gives the same selection, and the more button opens no separate
        // menu here.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onPersonaSelected(persona);
            }
        };

        personaName.setOnClickListener(clickListener);
        personaNumber.setOnClickListener(clickListener);
        personaButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * A single callback serves every tap on a row.
     */
    public interface PersonaAdapterListener
    {
        void onPersonaSelected(Persona persona);
    }
}

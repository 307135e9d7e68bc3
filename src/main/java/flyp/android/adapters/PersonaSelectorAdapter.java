/*
 * Lists personas for a picker dialog. Each row shows a coloured initial, the name and the
 * internationally formatted number. Tapping either the row or the initial button reports the
 * persona through the listener set by setListener. setListener has to be called before any tap,
 * because the click handler calls that listener directly.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import flyp.android.R;
import flyp.android.dialogs.PersonaSelectorDialog;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.image.AssetManager;
import flyp.android.util.text.MDNUtil;

import java.util.List;

public class PersonaSelectorAdapter extends ArrayAdapter<Persona>
{
    private Context ctx;
    private List<Persona> personas;
    private PersonaSelectorDialog.PersonaSelectorListener listener;

    // UTILS
    private MDNUtil mdnUtil;
    private AssetManager assetManager;

    public PersonaSelectorAdapter(Context context, int resource, List<Persona> models, MDNUtil mdnUtil)
    {
        super(context, resource, models);
        this.ctx = context;
        this.personas = models;
        this.assetManager = AssetManager.getInstance();
        this.mdnUtil = mdnUtil;
    }

    public void setListener(PersonaSelectorDialog.PersonaSelectorListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are; each bind overwrites their text, colour and
            // click handler.
            convertView = inflater.inflate(R.layout.list_item_persona_picker, null);
        }

        final Persona persona = this.personas.get(position);
        Button personaButton = convertView.findViewById(R.id.li_personaButton);
        TextView personaName = convertView.findViewById(R.id.li_personaName);
        TextView personaNumber = convertView.findViewById(R.id.li_personaNumber);

        // The name must be non-empty: its first character, upper-cased, becomes the button text,
        // so "work" shows W.
        personaButton.setText(persona.getName().substring(0, 1).toUpperCase());
        personaButton.setTextColor(Color.WHITE);

        // mutate() keeps the tint on this button's own drawable rather than on every view sharing
        // the background resource.
        GradientDrawable d = (GradientDrawable) personaButton.getBackground().mutate();
        int color = assetManager.getPersonaColor(persona.getColorIndex());
        d.setColor(color);

        personaName.setText(persona.getName());
        personaNumber.setText(mdnUtil.formatInternational(persona.getNumber(), persona.getCountryCode()));

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onPersonaSelected(persona);
            }
        };

        convertView.setOnClickListener(clickListener);
        // The button gets the same listener because a clickable button takes the tap itself rather
        // than passing it to the row.
        personaButton.setOnClickListener(clickListener);

        return convertView;
    }
}

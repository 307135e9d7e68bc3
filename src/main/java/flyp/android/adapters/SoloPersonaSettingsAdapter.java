/*
 * Shows a list of personas as clickable rows and hands the tapped persona to a listener. Each row
 * is inflated from one layout. On binding, the row gets a label built from the persona's name, its
 * label looked up by id, and its number formatted internationally. The persona is stored in the
 * row's tag, and the adapter registers itself as the row's click handler. On a click it reads the
 * persona back from that tag and passes it to the listener given at construction.
 */
package flyp.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.pojo.persona.Persona;
import flyp.android.util.text.MDNUtil;

import java.util.List;
import java.util.Map;

public class SoloPersonaSettingsAdapter extends RecyclerView.Adapter<SoloPersonaSettingsAdapter.SoloPersonaHolder> implements View.OnClickListener
{
    private static final String TAG = "SoloPersonaSettingsAdapter";
    private Context ctx;
    private List<Persona> personas;
    private Map<String, String> idsToLabel; // persona id to label
    private MDNUtil mdnUtil;
    private SoloPersonaListListener listener;

    public SoloPersonaSettingsAdapter(Context ctx, List<Persona> personas, Map<String, String> idsToLabel, MDNUtil mdnUtil, SoloPersonaListListener listener)
    {
        this.ctx = ctx;
        this.personas = personas;
        this.idsToLabel = idsToLabel;
        this.mdnUtil = mdnUtil;
        this.listener = listener;
    }

    @Override
    public SoloPersonaHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View rowView = inflater.inflate(R.layout.list_item_solo_settings_persona, parent, false);
        return new SoloPersonaHolder(rowView);
    }

    @Override
    public void onBindViewHolder(SoloPersonaHolder holder, int position)
    {
        Persona persona = personas.get(position);
        // The label reads name, dash, the map's label for this persona's id, then the formatted
        // number in parentheses, e.g. Alice - Work (<formatted number>).
        String name = persona.getName() + " - " + idsToLabel.get(persona.getId()) +
                " (" + mdnUtil.formatInternational(persona.getNumber(), persona.getCountryCode()) + ")";

        holder.personaName.setText(name);
        // The persona rides on the row's tag so the one shared click handler can tell which row
        // was pressed without tracking positions; a recycled row gets its tag overwritten on every
        // bind.
        holder.root.setTag(persona);
        holder.root.setOnClickListener(this);
    }

    @Override
    public int getItemCount()
    {
        return personas.size();
    }

    @Override
    public void onClick(View v)
    {
        // The cast relies on onBindViewHolder having set a Persona tag on every view this handler
        // is attached to.
        Persona persona = (Persona)v.getTag();
        listener.onPersonaPressed(persona);
    }

    public class SoloPersonaHolder extends RecyclerView.ViewHolder
    {
        public TableRow root;
        public TextView personaName;

        public SoloPersonaHolder(View emailView)
        {
            super(emailView);
            this.root = (TableRow) emailView.findViewById(R.id.li_solo_persona_root);
            this.personaName = (TextView) emailView.findViewById(R.id.li_solo_persona_name);
        }
    }

    /**
     * Implemented by the screen that owns the list; receives the persona whose row was tapped.
     */
    public interface SoloPersonaListListener
    {
        public void onPersonaPressed(Persona persona);
    }
}

/*
 * Lists plans, one row per plan, and reports the tapped plan to a listener. Binding fills the
 * label, a two-line description and an optional flag image, and stores the plan in the row's tag.
 * The adapter itself handles clicks and reads the plan back from that tag. The description's
 * second line depends on Build.isKddi() and on the plan's unlimited flags. The price is formatted
 * by a currency formatter created once in the constructor.
 */
package flyp.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.pojo.purchase.SystemPlan;

import java.text.NumberFormat;
import java.util.List;

public class SystemPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    private static final String TAG = "SystemPlanAdapter";
    private Context ctx;
    private List<SystemPlan> planList;
    private SystemPlanAdapterListener listener;
    private NumberFormat formatter;

    public SystemPlanAdapter(Context ctx, List<SystemPlan> planList, SystemPlanAdapterListener listener)
    {
        this.ctx = ctx;
        this.planList = planList;
        this.listener = listener;
        // Currency formatter for the device's default locale, reused for every row instead of
        // being created per bind.
        this.formatter = NumberFormat.getCurrencyInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View rowView = inflater.inflate(R.layout.list_item_system_plan, parent, false);
        return new SystemPlanHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SystemPlan plan = planList.get(position);
        SystemPlanHolder han = (SystemPlanHolder) holder;
        // Minute and SMS counts arrive as strings and are replaced by the word Unlimited when the
        // plan flags them so.
        String sMin = plan.getMinutes();
        String sSms = plan.getSms();

        if( plan.isUnlimitedMinutes() )
        {
            sMin = "Unlimited";
        }

        if( plan.isUnlimitedSms() )
        {
            sSms = "Unlimited";
        }

        han.label.setText(plan.getLabel());

        // Only when Build.isKddi() is true and both allowances are unlimited do the two counts
        // collapse into one phrase; every other combination takes the else branch.
        if( Build.isKddi() && plan.isUnlimitedMinutes() && plan.isUnlimitedSms() )
        {
            // getAmount must hold a decimal string, since parseDouble throws on anything else;
            // e.g. 9.99 prints as $9.99 under a US locale.
            String s =  plan.getShortDescription() + "\n" +
                        "Unlimited calls & texts" + " | " +
                        formatter.format(Double.parseDouble(plan.getAmount()));
            han.description.setText(s);
        }
        else
        {
            // Example: 500 minutes, unlimited SMS and amount 10 give a second line of 500 minutes
            // | Unlimited SMS | $10.00 in a US locale.
            String s =  plan.getShortDescription() + "\n" +
                        sMin + " minutes" + " | " +
                        sSms + " SMS" + " | " +
                        formatter.format(Double.parseDouble(plan.getAmount()));
            han.description.setText(s);
        }

        han.root.setTag(plan);
        han.root.setOnClickListener(this);

        // The flag view is only touched when the plan has a bitmap.
        Bitmap flagBitmap = plan.getFlagBitmap();
        if (flagBitmap != null)
        {
            han.flag.setImageBitmap(flagBitmap);
        }
    }

    @Override
    public void onClick(View view)
    {
        SystemPlan plan = (SystemPlan)view.getTag();
        listener.onSystemPlanSelected(plan);
    }

    @Override
    public int getItemCount()
    {
        return planList.size();
    }

    /**
     * Position lookup for callers outside the adapter; like List.get, it throws
     * IndexOutOfBoundsException for a position outside the list.
     */
    public SystemPlan getSystemPlan(int position)
    {
        return planList.get(position);
    }

    /**
     * Caches the row's views, found once per inflated row.
     */
    private class SystemPlanHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout root;
        ImageView flag;
        TextView label;
        TextView description;
        Button button;

        public SystemPlanHolder(View systemPlanView)
        {
            super(systemPlanView);
            this.root = (RelativeLayout) systemPlanView.findViewById(R.id.systemplan_root);
            this.flag = (ImageView) systemPlanView.findViewById(R.id.systemplan_flag);
            this.label = (TextView) systemPlanView.findViewById(R.id.systemplan_label);
            this.description = (TextView) systemPlanView.findViewById(R.id.systemplan_description);
            this.button = (Button) systemPlanView.findViewById(R.id.systemplan_button);
        }
    }

    public interface SystemPlanAdapterListener
    {
        public void onSystemPlanSelected(SystemPlan systemPlan);
    }
}

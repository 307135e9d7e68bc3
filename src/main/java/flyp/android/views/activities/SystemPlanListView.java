/*
 * Shows the plan list, with a progress spinner from inflation until init or stopProgress hides it.
 * init either shows the no-plans message or attaches the adapter with a vertical
 * LinearLayoutManager. setBitmap sets a plan's flag image and asks the adapter to rebind just that
 * row. It relies on init having stored the adapter first.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.SystemPlanAdapter;

public class SystemPlanListView extends RelativeLayout {

    private static final String TAG = "SystemPlanView";
    private Context ctx;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textView;
    private SystemPlanAdapter adapter;

    public SystemPlanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.systemplan_progressBar);
        textView = (TextView) findViewById(R.id.systemplan_text);
        recyclerView = (RecyclerView) findViewById(R.id.systemplan_recycler);
        progressBar.setVisibility(View.VISIBLE);
    }

    /** must call this method after each instantiation */
    public void init(SystemPlanAdapter systemPlanAdapter) {
        stopProgress();
        // The adapter is stored even when it is empty, although it is only attached to the
        // RecyclerView when it has items.
        adapter = systemPlanAdapter;
        if (systemPlanAdapter.getItemCount() == 0) {
            textView.setText(R.string.no_plans_available);
        } else {
            // Clears any earlier message so a filled list shows no leftover text.
            textView.setText("");

            /* configure layout */
            LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            /* bind data */
            recyclerView.setAdapter(systemPlanAdapter);
        }
    }

    public void stopProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setBitmap(int position, Bitmap bitmap) {
        adapter.getSystemPlan(position).setFlagBitmap(bitmap);
        // notifyItemChanged rebinds only that position, so the new flag appears without redrawing
        // the whole list.
        adapter.notifyItemChanged(position);
    }
}

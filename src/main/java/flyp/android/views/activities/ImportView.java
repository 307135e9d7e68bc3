/*
 * Shows device contacts in a vertical RecyclerView with a search box above it; every change to the
 * query filters the adapter and scrolls back to the top. drawContacts must run before any query or
 * getContactViews call, since both go through the adapter it creates.
 */
package flyp.android.views.activities;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import flyp.android.R;
import flyp.android.adapters.NativeContactAdapter;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.util.text.StyleUtil;

import java.util.List;

public class ImportView extends LinearLayout implements SearchView.OnQueryTextListener{
    private Context ctx;
    private RecyclerView recList;
    private SearchView searchView;

    private NativeContactAdapter adapter;

    public List<NativeContact> getContactViews() {
        // Delegates to the adapter, so this fails before drawContacts has run.
        return adapter.getContactViews();
    }

    public ImportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recList = findViewById(R.id.import_list);
        searchView = findViewById(R.id.import_search);
        searchView.setOnQueryTextListener(this);

        // A tap anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(ctx);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
    }

    public void init() {
        StyleUtil.getInstance(getResources()).changeSearchViewTextColor(searchView);
        searchView.setBackgroundColor(Color.WHITE);
    }

    public void drawContacts(List<NativeContact> viewContacts) {
        // Each call builds a fresh adapter, so any filter applied to the previous one is dropped.
        adapter = new NativeContactAdapter(ctx, viewContacts);
        recList.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering already happens on each text change, so submit is left to the default
        // handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        adapter.filterContacts(searchQuery);
        // Jumping to position 0 keeps the first filtered match in view.
        recList.scrollToPosition(0);
        return true;
    }
}

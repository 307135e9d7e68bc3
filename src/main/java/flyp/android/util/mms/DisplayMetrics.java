package flyp.android.util.mms;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * One shared set of display metrics. An activity fills it from its display
 * (Display.getMetrics(DisplayMetrics.getInstance())); until then it holds the system's metrics.
 */
public class DisplayMetrics extends android.util.DisplayMetrics {

    private static final String TAG = "DisplayMetrics";
    private static DisplayMetrics instance;

    public static DisplayMetrics getInstance() {
        if (instance == null) {
            instance = new DisplayMetrics();
        }
        return instance;
    }

    private DisplayMetrics() {
        super();
        setTo(Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Sets a ListView's height to the sum of its rows and dividers, so it shows every row without
     * scrolling inside another scrolling view. A list without an adapter is left as it is.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int listWidth = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = listWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View item = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            item = adapter.getView(i, item, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}

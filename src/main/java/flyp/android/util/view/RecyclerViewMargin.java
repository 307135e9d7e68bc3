package flyp.android.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Each gap between cells is one margin wide, because inner edges get it only once.
 */
public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    
    private int margin;
    private final int columns;

    public RecyclerViewMargin(@IntRange(from = 0) int margin, @IntRange(from = 0) int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 3 columns, positions 0-2 form the first row and 0, 3, 6 the first column.
        int position = parent.getChildLayoutPosition(view);

        // the right and bottom side need the margin
        outRect.right = margin;
        outRect.bottom = margin;


        // we only add top margin for the first row
        if (position < columns) {
            outRect.top = margin;
        }

        // we add left margin to elements on the first column
        if (position % columns == 0) {
            outRect.left = margin;
        }
    }
}

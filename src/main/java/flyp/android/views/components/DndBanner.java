/*
 * A banner view that shows or hides itself from text pushed through onNotify: non-null text is
 * displayed and the banner made visible, while null clears it and hides it.
 */
package flyp.android.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.util.view.interfaces.Notifyable;

public class DndBanner extends LinearLayout implements Notifyable {

	private final static String TAG = "DndBanner";

	private TextView dndText;
	private Log log;
	
	public DndBanner(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		log = Log.getInstance();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The text view exists only after inflation, so onNotify must not run before this.
		dndText = findViewById(R.id.banner_dnd_txt);
	}

	@Override
	public void onNotify(String data) {
		if (data != null) {
			dndText.setText(data);
			setVisibility(VISIBLE);
		} else {
			dndText.setText("");
			// GONE rather than INVISIBLE, so the hidden banner takes no layout space.
			setVisibility(GONE);
		}
	}
}

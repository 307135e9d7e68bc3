/*
 * An EditText that tells a registered listener when the back key is released, before the input
 * method handles the key, and then lets normal handling continue.
 */
package flyp.android.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackPressed extends EditText {

	private EditTextBackListener listener;
	
	public void setEditTextBackListener(EditTextBackListener listener) {
		this.listener = listener;
	}
	
    public EditTextBackPressed(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press gives one callback instead of two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // setEditTextBackListener must have been called first, as there is no null check.
            listener.onBackPressed();
        }
        // The event is not consumed here.
        return super.onKeyPreIme(keyCode, event);
    }
    
    public interface EditTextBackListener {
    	public void onBackPressed();
    }
}

/*
 * Dialog listener that, on a positive press only, calls EmailUtil.emailForMinutes with the stored
 * context; a negative press is ignored.
 */
package flyp.android.listeners;

import android.content.Context;

import flyp.android.dialogs.GenericDialogFragment;
import flyp.android.util.feature.EmailUtil;

public class MinutesListener implements GenericDialogFragment.GenericDialogListener {

    private Context ctx;

    public MinutesListener(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void positivePressed(boolean positive) {
        if (positive) {
            EmailUtil.emailForMinutes(ctx);
        }

    }
}

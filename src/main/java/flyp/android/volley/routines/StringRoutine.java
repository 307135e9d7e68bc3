/*
 * Base for a request routine whose reply is plain text: subclasses start the request in run and
 * read the string, while every error goes straight to the construction-time RoutineListener.
 */
package flyp.android.volley.routines;

import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.StringHandler;

public abstract class StringRoutine implements StringHandler.StringListener {

    public interface RoutineListener {
        void connectionError(Call call, String message);
    }

    private RoutineListener listener;

    public StringRoutine(RoutineListener listener) {
        this.listener = listener;
    }

    public abstract void run();

    public abstract void onStringResponse(Call call, String response);

    @Override
    public void onErrorResponse(Call call, String error) {
        listener.connectionError(call, error);
    }
}

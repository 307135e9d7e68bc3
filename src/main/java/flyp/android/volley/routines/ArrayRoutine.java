/*
 * Base for a request routine whose reply is a JSON array: subclasses start the request in run and
 * handle the array, while any error is forwarded unchanged to the RoutineListener given at
 * construction.
 */
package flyp.android.volley.routines;

import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonArrayHandler;

import org.json.JSONArray;

public abstract class ArrayRoutine implements JsonArrayHandler.JsonArrayListener {

    public interface RoutineListener {
        void connectionError(Call call, String message);
    }

    private RoutineListener listener;

    public ArrayRoutine(RoutineListener listener) {
        this.listener = listener;
    }

    public abstract void run();

    public abstract void onJsonArrayResponse(Call call, JSONArray response);

    @Override
    public void onErrorResponse(Call call, String error) {
        listener.connectionError(call, error);
    }
}

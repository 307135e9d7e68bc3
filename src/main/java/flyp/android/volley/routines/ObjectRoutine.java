/*
 * Base for a request routine whose reply is a JSON object: subclasses start the request in run and
 * handle the object, while errors are passed unchanged to the RoutineListener given at
 * construction.
 */
package flyp.android.volley.routines;

import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.JsonObjectHandler;

import org.json.JSONObject;

public abstract class ObjectRoutine implements JsonObjectHandler.JsonObjectListener {

    public interface RoutineListener {
        void connectionError(Call call, String message);
    }

    private RoutineListener listener;

    public ObjectRoutine(RoutineListener listener) {
        this.listener = listener;
    }

    public abstract void run();

    public abstract void onJsonObjectResponse(Call call, JSONObject response);

    @Override
    public void onErrorResponse(Call call, String error) {
        listener.connectionError(call, error);
    }
}

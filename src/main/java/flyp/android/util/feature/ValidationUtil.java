/*
 * Reads the validation token from a JSON response. A non-empty token is set on the client and
 * saved through ClientDAO, returning SUCCESS; an empty one leaves the client unchanged and returns
 * ERROR.
 */
package flyp.android.util.feature;

import flyp.android.pojo.Client;
import flyp.android.storage.ClientDAO;
import flyp.android.volley.backend.JsonParser;

public class ValidationUtil {
    private static final String TAG = "ValidationUtil";
    public static final int ERROR = -1;
    public static final int SUCCESS = 1;

    public static int handleValidationCode(String json, Client client, ClientDAO clientDAO) {
        String code = JsonParser.getValidationToken(json);
        if (code.length() == 0) {
            return ERROR;
        } else {
            client.setValidationCode(code);
            clientDAO.updateClient(client);
            return SUCCESS;
        }
    }
}

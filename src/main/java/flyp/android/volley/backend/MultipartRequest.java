/*
 * Sends a file, such as a recorded greeting or media, as a multipart body on top of the
 * authenticated StringRequest. The constructor builds the whole MultipartEntity once from the type
 * code, greeting and file; the header, content-type and body overrides then read that same entity.
 * The type code picks the leading parts, and a file part follows when a file is given.
 */
package flyp.android.volley.backend;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.greeting.Greeting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends StringRequest {

    /**
     * Type codes passed to the constructor; any other value adds no type part, only the file part
     * if there is one.
     */
    public static final int MMS = 20;
    public static final int GREETING = 10;
    private static final String TAG = "MultipartRequest";

    private File file;
    private MultipartEntity multiEntity;
    private int type;
    private Greeting greeting;

    private Log log = Log.getInstance();

    public MultipartRequest(int method, String url, StringHandler handler, Client client, Greeting greeting, int type, File file) {
        super(method, url, handler, client);

        //common variables
        this.greeting = greeting;
        this.type = type;
        this.file = file;
        // Must run after the fields are set, since the entity reads them; later changes to the
        // fields are not reflected in the body.
        buildMultipartEntity();
    }

    private void buildMultipartEntity()
    {
        // The fixed boundary from JsonParser also ends up in the content type returned by
        // getBodyContentType.
        multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, JsonParser.BOUNDARY, Charset.defaultCharset());
        try
        {
            if(type == GREETING) {
                multiEntity.addPart(JsonParser.TYPE, new StringBody(JsonParser.AUDIO_WAV));
                // The greeting travels as a JSON string in its own form field, next to the audio
                // file part.
                multiEntity.addPart(JsonParser.GREETING, new StringBody(new Gson().toJson(greeting)));
            } else if(type == MMS) {
                multiEntity.addPart(JsonParser.TYPE, new StringBody(JsonParser.MULTIPART_MIXED));
            }

            if(file != null) {
                multiEntity.addPart(JsonParser.FILE, new FileBody(file));
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The parent builds a fresh map each call with the user, auth, platform and user-agent
        // headers, so adding to it here is allowed.
        Map<String, String> headers = super.getHeaders();

        if(file != null) {
            // Guarded because getName dereferences file.
            headers.put(JsonParser.CONTENT_DISPOSITION, JsonParser.FORM_DATA_NAME + getName());
        }
        headers.put(JsonParser.CONTENT_TRANSFER_ENCODING, JsonParser.BINARY);

        log.d(TAG, " URL: " + getUrl() + " CONTENTTYPE: " + getBodyContentType() + " METHOD: " + getMethod());
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        // Replaces the parent's application/json so the server gets the multipart type together
        // with its boundary.
        return multiEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            multiEntity.writeTo(bos);
        }
        catch (IOException e)
        {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // getBody may only throw AuthFailureError, so the write failure is wrapped in one.
            throw new AuthFailureError("Unable to write multipart body", e);
        }
        return bos.toByteArray();
    }

    private String getName() {
        //get string name from the file
        String entireName = file.getAbsolutePath();
        // Keeps the text after the last slash, e.g. "/data/files/greeting.wav" gives
        // "greeting.wav"; with no slash, lastIndexOf returns -1 and the whole path is kept.
        String name = entireName.substring(entireName.lastIndexOf("/") + 1, entireName.length()); // get the name of the file
        return name;
    }

}

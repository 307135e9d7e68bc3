package flyp.android.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import flyp.android.logging.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Turns the audio URL of a voicemail (the comm's content) into a Uri the media player can open,
 * percent-encoding the characters a URL may not carry as they are (spaces, non-ASCII). The
 * listener gets null when the content is not a URL.
 */
public class EncodeURITask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "EncodeURITask";

    private String content;
    private EncodeURIListener listener;

    private Uri uri;

    private Log log;

    public EncodeURITask(String content, EncodeURIListener listener) {
        this.content = content;
        this.listener = listener;

        log = Log.getInstance();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            String address = content.trim();
            URI encoded;
            try {
                // A URL that is already valid (encoded or plain ASCII) is kept as it is, so its
                // escapes are not encoded a second time.
                encoded = new URI(address);
                if (!encoded.isAbsolute()) {
                    throw new URISyntaxException(address, "No scheme");
                }
            } catch (URISyntaxException e) {
                // The multi-argument constructor quotes the illegal characters of each part.
                URL url = new URL(address);
                encoded = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                        url.getPath(), url.getQuery(), url.getRef());
            }
            // toASCIIString encodes whatever is left outside US-ASCII.
            uri = Uri.parse(encoded.toASCIIString());
            log.d(TAG, "encoded uri: " + uri);
        } catch (Throwable e) {
            log.e(TAG, "caught: " + e, e);
            uri = null;
            return -1;
        }

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onURIEncoded(uri);
    }

    public interface EncodeURIListener {
        void onURIEncoded(Uri uri);
    }
}

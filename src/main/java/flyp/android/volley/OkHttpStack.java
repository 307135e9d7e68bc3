package flyp.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley stack that runs every request through one OkHttp client. The request's method, headers
 * and body go out as Volley gives them; DELETE carries its body too, since the app sends JSON on
 * DELETE.
 */
public class OkHttpStack extends BaseHttpStack {

    private static final String TAG = "OkHttpStack";

    private final OkHttpClient client;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The request's timeout applies to connect, read and write alike; 0 means no timeout, as
        // with HttpURLConnection.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());

        // Request headers first, then Volley's cache headers on top.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A null value is left out, as HttpURLConnection would send no value for it.
            if (header.getKey() != null && header.getValue() != null) {
                headersBuilder.addUnsafeNonAscii(header.getKey(), header.getValue());
            }
        }
        builder.headers(headersBuilder.build());

        setMethodAndBody(builder, request);

        Response response = callClient.newCall(builder.build()).execute();

        int statusCode = response.code();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }

        ResponseBody body = response.body();
        if (!hasResponseBody(request.getMethod(), statusCode) || body == null) {
            response.close();
            return new HttpResponse(statusCode, responseHeaders);
        }

        // Volley reads and closes the stream, which releases the connection.
        return new HttpResponse(statusCode, responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // A body makes it a POST, no body a GET.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                if (deleteBody != null) {
                    builder.delete(RequestBody.create(MediaType.parse(request.getBodyContentType()), deleteBody));
                } else {
                    builder.delete();
                }
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * POST, PUT and PATCH must carry a body; a request without one sends an empty body.
     */
    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        return requestMethod != Request.Method.HEAD
                && !(100 <= responseCode && responseCode < 200)
                && responseCode != 204
                && responseCode != 304;
    }
}

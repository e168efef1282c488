/*
 * Builds a Volley request whose body is multipart/form-data. Text fields from getParams come
 * first, then files from the subclass's getFileParts. Each part opens with the boundary line, and
 * a closing boundary ends the body. The raw NetworkResponse goes to the listener without a cache
 * entry.
 */
package com.jaldeza.prestashopgenericapp.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A request whose body is multipart/form-data of getParams() and getFileParts(). */
public abstract class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Created once per request and used in both the content type and the body so that the receiver
     * can split the parts. It must not occur inside any part's content.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Subclasses supply the files; each map key becomes the form field name of its part.
     */
    protected abstract Map<String, FilePart> getFileParts();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getParams must return a map rather than null, or this loop throws.
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            // For example, key "lang" with value "en" writes "--" plus the boundary, a CRLF,
            // Content-Disposition with name="lang", an empty line, then "en" and a CRLF.
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, FilePart> file : getFileParts().entrySet()) {
            // File parts carry no Content-Type header; the raw bytes follow directly after the
            // empty line.
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().fileName + "\"\r\n\r\n");
            body.write(file.getValue().bytes, 0, file.getValue().bytes.length);
            write(body, "\r\n");
        }
        // The closing delimiter is the boundary with a trailing "--".
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        // Headers and field values are always encoded as UTF-8.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // A null cache entry means Volley does not cache this response.
        return Response.success(response, null);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Pairs the filename sent in Content-Disposition with the content bytes; the array is kept as
     * given.
     */
    public static class FilePart {
        final String fileName;
        final byte[] bytes;

        public FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }
}

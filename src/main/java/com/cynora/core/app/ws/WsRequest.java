/*
 * Sends form-encoded calls to the API and parses the JSON answer with Gson into the given class.
 * executeGet appends the encoded pairs to the path as a query string, and executePost sends them
 * as the body. Both end in execute(), which opens the connection, reads the whole answer as UTF-8
 * and returns null on any I/O or parse failure, so callers must check for null. Subclasses build
 * the pair list, mostly through add().
 */
package com.cynora.core.app.ws;

import android.content.Context;
import android.util.Log;

import com.cynora.core.app.CynoraApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the pairs to the API (base URL + accion) and parses the JSON answer. Values go out
 * URL-encoded as ISO-8859-1, so text is passed through add(), which turns it into UTF-8 bytes
 * first, as the request classes do by hand.
 */
public class WsRequest<T> {

    private static final String TAG = "WsRequest";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30000;

    protected Context context;

    public WsRequest(Context context) {
        this.context = context;
    }

    public T executeGet(String accion, List<NameValuePair> param, Class<T> clazz) {
        String query = encode(param);
        // An empty pair list adds no "?" to the path.
        return execute(query.isEmpty() ? accion : accion + "?" + query, null, clazz);
    }

    public T executePost(String accion, List<NameValuePair> param, Class<T> clazz) {
        return execute(accion, encode(param), clazz);
    }

    protected static void add(List<NameValuePair> param, String name, Object value) {
        if (value != null) {
            // Null values are skipped. Text is turned into its UTF-8 bytes, each held as one
            // ISO-8859-1 char, so encode() percent-escapes those bytes: "é" becomes "Ã©" here and
            // "%C3%A9" on the wire.
            param.add(new BasicNameValuePair(name, new String(value.toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
        }
    }

    private T execute(String accion, String body, Class<T> clazz) {
        // The system property "cynora.api.url" overrides the environment's base URL when set;
        // accion is appended as is, so the base must end where the path begins.
        String base = System.getProperty("cynora.api.url", CynoraApplication.appEntorno.ruta);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + accion).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only executePost passes a body, and a POST with no pairs still sends an empty form
            // body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
                out.close();
            }
            // HttpURLConnection throws IOException here for an HTTP error status, so such answers
            // also end as null.
            String json = read(conn.getInputStream());
            T result = new Gson().fromJson(json, clazz);
            // The raw JSON is kept on WsResponse results; the field is transient, so Gson itself
            // never fills it.
            if (result instanceof WsResponse) {
                ((WsResponse) result).responseString = json;
            }
            return result;
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, accion + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(List<NameValuePair> param) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : param) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "ISO-8859-1")).append('=');
                // A null value yields "name=" with nothing after it.
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "ISO-8859-1"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The bytes are collected first and decoded once, so a multibyte UTF-8 character split
        // across two reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

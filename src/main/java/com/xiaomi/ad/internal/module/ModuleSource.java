/*
 * Fetches update information for a module from a server over HTTP, making at most two attempts.
 * Subclasses supply the request through buildRequest and turn the response text into an UpdateInfo
 * through parseResult. fetchUpdate drives both: it sends headers and timeouts, writes a form body,
 * reads the status and then parses a 200 reply. The failed flag records whether the last attempt
 * ended in an exception. A caller can read isFailed after fetchUpdate to tell an error apart from
 * a reply that simply gave nothing usable.
 */
package com.xiaomi.ad.internal.module;

import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

public abstract class ModuleSource {
    private static final String TAG = "ModuleUpdater";

    /**
     * Set to true when an attempt throws, and reset to false as soon as a status code arrives, so
     * after fetchUpdate it reflects the last attempt.
     */
    private boolean failed;

    /**
     * Returns the first non-null UpdateInfo parsed from a response. Returns null when both
     * attempts throw, get no readable stream, or parse to null.
     */
    public final UpdateInfo fetchUpdate(int version) {
        InputStream stream = null;

        // at most two attempts
        for (int i = 0; i < 2; i++) {
            try {
                // A fresh request is built on every attempt, so buildRequest runs again and can
                // recompute values such as a signature.
                UpdateRequest request = new UpdateRequest();
                buildRequest(request, version);

                Logger.debug(TAG, "request " + request.url);

                HttpURLConnection connection =
                        (HttpURLConnection) new URL(request.url).openConnection();
                // Headers must be set before the body is written or connect is called;
                // HttpURLConnection rejects property changes once it is connected.
                for (NameValuePair param : request.headers) {
                    connection.setRequestProperty(param.getName(), param.getValue());
                }
                // Set before the body is written, which opens the connection.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                // RequestMethod.POST is sent as GET; RequestMethod.GET posts the params as a form body
                connection.setRequestMethod(
                        request.method == RequestMethod.POST ? "GET" : "POST");
                // Params travel only in the body, so with the other method value no params are
                // sent at all.
                if (request.method == RequestMethod.GET) {
                    writeRequestBody(connection, request);
                }

                // Has no effect when writing the body already opened the connection.
                connection.connect();

                int statusCode = connection.getResponseCode();
                Logger.debug(TAG, "statusCode " + statusCode);

                // Getting a status code means the exchange itself worked, so a failure from an
                // earlier attempt is cleared here, even if parsing later yields null.
                failed = false;

                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK: {
                        stream = connection.getInputStream();
                        // The encoding is matched with indexOf, so both "gzip" and "x-gzip" select
                        // the GZIPInputStream wrapper around a fresh getInputStream.
                        if (!TextUtils.isEmpty(connection.getContentEncoding())) {
                            String encode = connection.getContentEncoding().toLowerCase(Locale.getDefault());
                            if (!TextUtils.isEmpty(encode) && encode.indexOf("gzip") >= 0) {
                                stream = new GZIPInputStream(connection.getInputStream());
                            }
                        }
                        break;
                    }

                    // For any other status, nothing is assigned to stream on this attempt.
                    default:
                        break;
                }

                if (stream != null) {
                    byte[] bytes = IOUtils.readFully(stream);
                    // Decoded with the platform default charset.
                    String result = new String(bytes);
                    Logger.debug(TAG, "result " + result);

                    // A null from parseResult does not end the loop; control falls through to the
                    // next attempt.
                    UpdateInfo info = parseResult(result);
                    if (info != null) {
                        return info;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a timeout from the 5-second limits, marks the attempt
                // failed and moves on to the next one.
                failed = true;
                Logger.error(TAG, "doUpdate ", e);
            }
        }

        return null;
    }

    /**
     * Form-encodes the params in UTF-8 as name=value pairs joined by '&', and writes them as the
     * body. For example, a=1, b="" and c="x y" give "a=1&c=x+y". Pairs that are null or have an
     * empty name or value are dropped. Exceptions are swallowed, so a failed write shows up only
     * in later calls on the connection.
     */
    private static void writeRequestBody(HttpURLConnection connection, UpdateRequest request) {
        OutputStreamWriter writer = null;
        try {
            // Must be set before getOutputStream, which otherwise throws.
            connection.setDoOutput(true);

            List<NameValuePair> params = request.params;

            // With an empty list nothing is written, although doOutput has already been set.
            if (params.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    NameValuePair pair = params.get(i);
                    if (pair != null && !TextUtils.isEmpty(pair.getName())
                            && !TextUtils.isEmpty(pair.getValue())) {
                        sb.append(URLEncoder.encode(pair.getName(), "UTF8"));
                        sb.append("=");
                        sb.append(URLEncoder.encode(pair.getValue(), "UTF8"));
                        sb.append("&");
                    }
                }

                // Strips the trailing '&'. This step is skipped when every pair was filtered out,
                // and then an empty body is written.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                String body = sb.toString();

                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(body);
                writer.flush();
            }

        } catch (Exception e) {
            // ignore
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Fills url, params and headers for the given version; fetchUpdate calls it once per attempt.
     */
    protected abstract void buildRequest(UpdateRequest request, int version);

    /**
     * Returning null marks the response as unusable, which makes fetchUpdate try again while
     * attempts remain.
     */
    protected abstract UpdateInfo parseResult(String response);

    protected abstract boolean shouldUpdate();

    public final boolean isFailed() {
        return failed;
    }
}

/*
 * Sends HTTP GET and POST requests through HttpURLConnection on Android and turns each outcome
 * into an HttpResponse holding either the server status and body or a local error code. Both
 * request methods share one path: open a connection, possibly through an HTTP proxy; install a
 * freshly built SSL socket factory on HTTPS; apply headers and timeouts; optionally read the body;
 * then copy the status and two headers. Exceptions are mapped to codes 2998 and 3001 to 3007
 * instead of being thrown. The static sslContext, trustManager and sslHandshakeFailed fields are
 * shared by every call, so a handshake failure in one request changes how later contexts are
 * built.
 */
package cn.jiguang.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jiguang.log.Logger;
import cn.jiguang.util.StringUtils;
import cn.jiguang.util.TrustAllManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpHelper {
    /**
     * Decodes response bodies and URL-encodes query values; it is set once in the static
     * initializer.
     */
    public static final String charset;
    /**
     * Host used for the HTTP proxy, on port 80, when openConnection chooses the proxy route.
     */
    public static final String proxyHost;
    /**
     * Reassigned by initSslContext on every HTTPS request; get and post only install its socket
     * factory when it is non-null.
     */
    private static SSLContext sslContext = null;
    /**
     * Get and post cast this to HostnameVerifier, so any value stored here must also implement
     * that interface, or the cast fails and the request ends with code 3006.
     */
    private static TrustManager trustManager = null;
    /**
     * Set to true by get or post on an SSLHandshakeException and not reset anywhere here, so every
     * later initSslContext call takes the SecureRandom branch.
     */
    private static boolean sslHandshakeFailed;
    private static final SimpleDateFormat dateFormat;
    /**
     * Decoded messages, names and keys, read only by position; for example, index 19 is the log
     * tag for every error.
     */
    private static final String[] strings;

    static {
        // Charset and proxyHost are decoded before the table, and the table is built before
        // dateFormat because dateFormat reads strings[22].
        charset = decryptString("");
        proxyHost = decryptString("");
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        // The array holds 23 slots because indices up to 22 are read; decoding keeps each string
        // at the position of its encoded form.
        String[] decoded = new String[23];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decryptString(encoded[i]);
        }
        strings = decoded;
        dateFormat = new SimpleDateFormat(strings[22], Locale.ENGLISH);
    }

    /**
     * Returns null only when requestParams is null; otherwise it returns a response that is always
     * filled. No request method is set, so HttpURLConnection sends its default GET.
     */
    public static HttpResponse get(Context context, RequestParams requestParams) {
        HttpResponse httpResponse = null;
        if (requestParams != null) {
            // The response is created before connecting so that every catch block below can write
            // its error code into it.
            httpResponse = new HttpResponse(requestParams.getUrl());
            HttpURLConnection conn = null;
            try {
                conn = HttpHelper.openConnection(context, requestParams.getUrl());
                if (conn instanceof HttpsURLConnection) {
                    // The context is rebuilt for every HTTPS request, so a handshake failure
                    // recorded by an earlier call takes effect here.
                    HttpHelper.initSslContext();
                    if (sslContext != null) {
                        HttpsURLConnection sslCon = (HttpsURLConnection) conn;
                        sslCon.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    if (trustManager != null) {
                        HttpsURLConnection sslCon = (HttpsURLConnection) conn;
                        sslCon.setHostnameVerifier((HostnameVerifier) trustManager);
                    }
                }
                // Headers must be set before getResponseCode connects, because HttpURLConnection
                // rejects request properties once it is connected.
                HttpHelper.applyRequestConfig(requestParams, conn);
                if (requestParams.shouldReadResponse()) {
                    // A 4xx or 5xx status keeps its code: its body comes from the error stream
                    InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    // A null error stream leaves the body unset rather than empty.
                    byte[] body = in == null ? null : HttpHelper.readStream(in);
                    if (body != null) {
                        String bodyString = new String(body, charset);
                        httpResponse.setResponseBody(bodyString);
                    }
                }
                // Runs after the body is read, so the real status replaces nothing; when
                // shouldReadResponse is false, the getResponseCode call inside it is what sends
                // the request.
                HttpHelper.fillResponse(conn, httpResponse);
            } catch (MalformedURLException malformedURLException) {
                Logger.error(strings[19], strings[20] + malformedURLException.getMessage());
                httpResponse.setResponseCode(3004);
                httpResponse.setResponseBody(strings[15]);
            } catch (IOException iOException) {
                // 2998 is the default for any IOException and is refined below; for example, a
                // SocketTimeoutException ends as 3001 with strings[18] as its body.
                httpResponse.setResponseCode(2998);
                httpResponse.setResponseBody(strings[10]);
                if (iOException instanceof SocketTimeoutException) {
                    httpResponse.setResponseCode(3001);
                    httpResponse.setResponseBody(strings[18]);
                } else if (iOException instanceof UnknownHostException) {
                    httpResponse.setResponseCode(3003);
                    httpResponse.setResponseBody(strings[14]);
                } else if (iOException instanceof SSLHandshakeException) {
                    httpResponse.setResponseCode(3005);
                    httpResponse.setResponseBody(strings[13]);
                    // Makes the next initSslContext call seed the context with a new SecureRandom.
                    sslHandshakeFailed = true;
                }
                Logger.error(strings[19], strings[16] + iOException.getMessage());
            } catch (Exception exception) {
                Logger.error(strings[19], strings[17] + exception.getMessage());
                httpResponse.setResponseCode(3006);
                httpResponse.setResponseBody(strings[12] + exception.getMessage());
            } catch (StackOverflowError stackOverflowError) {
                Logger.error(strings[19], strings[11]);
                httpResponse.setResponseCode(3007);
                httpResponse.setResponseBody(strings[11]);
            } finally {
                // The connection is released on success and on every caught failure.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return httpResponse;
    }

    /**
     * Appends each key, a separator and the value URL-encoded with charset, and returns an empty
     * string for a null or empty map. An exception while encoding a value ends the loop, and the
     * part built so far is returned.
     */
    public static String buildQueryString(Map<String, String> parameters) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (parameters != null && parameters.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    stringBuilder.append(entry.getKey()).append("").append(URLEncoder.encode(entry.getValue(), charset));
                    // The last entry skips the separator, so none trails the string.
                    if (!iterator.hasNext()) continue;
                    stringBuilder.append("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The URL is parsed first, so a malformed address throws before any network lookup. Without a
     * context or the checked permission, a direct connection is returned; the returned connection
     * has not yet connected.
     */
    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        URL address = new URL(url);
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        if (context != null && context.getPackageManager().checkPermission(strings[4], context.getPackageName()) == 0) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(strings[5]);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // On non-WiFi networks with a matching extra info, connect through the proxy host
            if (networkInfo != null && 1 != networkInfo.getType()) {
                String extraInfo = networkInfo.getExtraInfo();
                // Only these three decoded extra-info values select the proxy; any other value
                // falls through to the direct connection.
                if (extraInfo != null && (extraInfo.equals(strings[2]) || extraInfo.equals(strings[3]) || extraInfo.equals(strings[1]))) {
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(proxyHost, 80);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) address.openConnection(proxy);
                    return httpURLConnection;
                }
            }
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) address.openConnection();
        return httpURLConnection;
    }

    /**
     * If getInstance throws, the exception is printed and sslContext keeps its previous value,
     * which is null before any success.
     */
    public static void initSslContext() {
        try {
            // Both branches use the platform's default trust managers, which check the server
            // certificate; trustManager stays null, so the default hostname check holds too
            if (sslHandshakeFailed) {
                sslContext = SSLContext.getInstance(strings[0]);
                sslContext.init(null, null, new SecureRandom());
            } else {
                sslContext = SSLContext.getInstance(strings[0]);
                sslContext.init(null, null, null);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative timeout leaves the connection's default, while 0 is passed through and, for
     * HttpURLConnection, means wait without limit.
     */
    private static void applyRequestConfig(RequestParams requestParams, HttpURLConnection conn) {
        if (requestParams != null && conn != null) {
            HttpHelper.setHeaders(requestParams.getHeaders(), conn);
            if (requestParams.getConnectTimeout() >= 0) {
                conn.setConnectTimeout(requestParams.getConnectTimeout());
            }
            if (requestParams.getReadTimeout() >= 0) {
                conn.setReadTimeout(requestParams.getReadTimeout());
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive as 1024,
     * 1024 and 452. The stream is closed after the end is reached.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bufferBytes = new byte[1024];
        int lineSize = -1;
        while ((lineSize = inputStream.read(bufferBytes)) != -1) {
            outputStream.write(bufferBytes, 0, lineSize);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Sets the status code and copies two response headers under decoded names; a header that is
     * absent is stored as null.
     */
    private static void fillResponse(HttpURLConnection conn, HttpResponse httpResponse) throws IOException {
        if (conn != null) {
            httpResponse.setResponseCode(conn.getResponseCode());
            httpResponse.putHeader(strings[9], conn.getHeaderField(strings[6]));
            httpResponse.putHeader(strings[7], conn.getHeaderField(strings[8]));
        }
    }

    /**
     * Entries with an empty key are skipped, and values are passed through as given;
     * setRequestProperty replaces any earlier value for the same key.
     */
    public static void setHeaders(Map<String, String> headers, HttpURLConnection conn) {
        if (headers != null && headers.size() != 0 && conn != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (StringUtils.isEmpty(entry.getKey())) continue;
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Follows the same path and error codes as get, but sets the method from strings[21] and
     * writes the request body before any response is read.
     */
    public static HttpResponse post(Context context, RequestParams requestParams) {
        HttpResponse httpResponse = null;
        if (requestParams != null) {
            httpResponse = new HttpResponse(requestParams.getUrl());
            HttpURLConnection conn = null;
            try {
                conn = HttpHelper.openConnection(context, requestParams.getUrl());
                if (conn instanceof HttpsURLConnection) {
                    HttpHelper.initSslContext();
                    if (sslContext != null) {
                        HttpsURLConnection sslCon = (HttpsURLConnection) conn;
                        sslCon.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    if (trustManager != null) {
                        HttpsURLConnection sslCon = (HttpsURLConnection) conn;
                        sslCon.setHostnameVerifier((HostnameVerifier) trustManager);
                    }
                }
                HttpHelper.applyRequestConfig(requestParams, conn);
                // The method and the output flag must be set before getOutputStream, because that
                // call connects.
                conn.setRequestMethod(strings[21]);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                byte[] postBody = requestParams.getBody();
                if (postBody != null) {
                    // Writing the body starts the request, so all configuration above must come
                    // first; a null body sends no payload.
                    conn.getOutputStream().write(postBody);
                }
                if (requestParams.shouldReadResponse()) {
                    InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    byte[] responseBody = in == null ? null : HttpHelper.readStream(in);
                    if (responseBody != null) {
                        httpResponse.setResponseBody(new String(responseBody, charset));
                    }
                }
                HttpHelper.fillResponse(conn, httpResponse);
            } catch (MalformedURLException malformedURLException) {
                Logger.error(strings[19], strings[20] + malformedURLException.getMessage());
                httpResponse.setResponseCode(3004);
                httpResponse.setResponseBody(strings[15]);
            } catch (IOException iOException) {
                httpResponse.setResponseCode(2998);
                httpResponse.setResponseBody(strings[10]);
                if (iOException instanceof SocketTimeoutException) {
                    httpResponse.setResponseCode(3001);
                    httpResponse.setResponseBody(strings[18]);
                } else if (iOException instanceof UnknownHostException) {
                    httpResponse.setResponseCode(3003);
                    httpResponse.setResponseBody(strings[14]);
                } else if (iOException instanceof SSLHandshakeException) {
                    httpResponse.setResponseCode(3005);
                    httpResponse.setResponseBody(strings[13]);
                    sslHandshakeFailed = true;
                }
                Logger.error(strings[19], strings[16] + iOException.getMessage());
            } catch (Exception exception) {
                Logger.error(strings[19], strings[17] + exception.getMessage());
                httpResponse.setResponseCode(3006);
                httpResponse.setResponseBody(strings[12] + exception.getMessage());
            } catch (StackOverflowError stackOverflowError) {
                Logger.error(strings[19], strings[11]);
                httpResponse.setResponseCode(3007);
                httpResponse.setResponseBody(strings[11]);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return httpResponse;
    }

    // XORs each character with a five-step repeating key; the first character is always processed
    private static String decryptString(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (keyAt(index) ^ chars[index]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Key by position modulo 5; for example, index 7 gives 7 % 5 = 2, so the key is 113.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 86;
            case 1:
                return 15;
            case 2:
                return 113;
            case 3:
                return 106;
            default:
                return 122;
        }
    }
}

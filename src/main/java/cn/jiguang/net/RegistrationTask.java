/*
 * Runs a background registration that sends the identifiers resolved through DeviceUtils (user id,
 * phone, email) to a stored endpoint, then stores and reports the value the server returns.
 * startRegistration queues a task on a single-thread executor. run chooses one or all three stored
 * endpoint prefixes, and requestRegistration builds a signed, URL-encoded query and calls
 * sendRequest, which handles retries, manual redirects, cookies and optional multipart upload. A
 * 200 JSON reply carries an encrypted value that is decrypted and checked against a phone pattern;
 * a non-JSON reply is written to a file, archived and uploaded back through retryRequest.
 * reportResult saves the value and passes an encrypted report to Reporter, and the static cookie
 * manager, executor, lock and counter are shared by every instance.
 */
package cn.jiguang.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import cn.jiguang.base.Globals;
import cn.jiguang.base.io.IoUtils;
import cn.jiguang.base.security.SecurityUtils;
import cn.jiguang.base.security.cipher.CipherUtils;
import cn.jiguang.base.settings.Settings;
import cn.jiguang.http.HttpHelper;
import cn.jiguang.log.Logger;
import cn.jiguang.service.config.ConfigHelper;
import cn.jiguang.service.report.Reporter;
import cn.jiguang.store.Prefs;
import cn.jiguang.utils.ArchiveUtils;
import cn.jiguang.utils.DeviceUtils;
import cn.jiguang.utils.StreamUtils;
import cn.jiguang.utils.StringUtils;


import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread, but the shown code only hands instances to the executor as Runnables, so run
 * executes on the executor's single worker thread.
 */
public final class RegistrationTask extends Thread {
    /**
     * Incremented when run starts and decremented in its finally block; startRegistration reads it
     * to refuse new tasks once two are counted.
     */
    private static AtomicInteger runningCount;
    /**
     * Shared by all instances and replaced by every constructor, which also installs it as the
     * process-wide default CookieHandler; sendRequest replays its cookies and storeCookies fills
     * it.
     */
    private static CookieManager cookieManager;
    private static ExecutorService executor;
    /**
     * Guards the fixed-name dump and archive files that resolveResponse writes and
     * requestRegistration deletes, so two instances cannot interleave on them.
     */
    private static Object lock;
    /**
     * Filled once in the static block; log tags and messages, settings keys, header names and URL
     * pieces are all taken from it by index.
     */
    private static final String[] stringTable;
    /**
     * Endpoint prefix chosen by loadCachedValue; requestRegistration and retryRequest put it in
     * front of every request URL, so it must be loaded before either runs.
     */
    private String cachedValue;
    private Context context;
    private String email;
    private String phone;
    /**
     * Limits how often retryRequest recurses through resolveResponse; requestRegistration resets
     * it to zero before each diagnostic round.
     */
    private int retryCount = 0;
    private String userId;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", ""
        };
        // Sized to 124 slots, the same count as the encoded array; the highest index read anywhere
        // below is 123.
        String[] strArr = new String[124];
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int length = charArray.length;
            int i5 = 0;
            // XOR with a repeating five-value key; the first character is always processed
            do {
                int i;
                switch (i5 % 5) {
                    case 0:
                        i = 42;
                        break;
                    case 1:
                        i = 47;
                        break;
                    case 2:
                        i = 16;
                        break;
                    case 3:
                        i = 90;
                        break;
                    default:
                        i = 101;
                        break;
                }
                // The key value depends only on the position modulo five, so for example the sixth
                // character (i5 = 5) is combined with the same value as the first.
                charArray[i5] = (char) (i ^ charArray[i5]);
                i5++;
            } while (i5 < length);
            strArr[n] = new String(charArray).intern();
        }
        stringTable = strArr;
        // A single worker thread means queued tasks run strictly one after another, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor();
        lock = new Object();
        runningCount = new AtomicInteger();
    }

    /**
     * Compares case-insensitively against three table entries and returns 2, 0 or 1; null, empty
     * or unmatched input returns -1.
     */
    public static int parseChannel(String str) {
        int i = -1;
        if (!StringUtils.isEmpty(str)) {
            if (str.equalsIgnoreCase(stringTable[65])) {
                i = 2;
            } else if (str.equalsIgnoreCase(stringTable[67])) {
                i = 0;
            } else if (str.equalsIgnoreCase(stringTable[66])) {
                i = 1;
            }
        }
        return i;
    }

    /**
     * Arguments are the URL, a redirect budget, a delay in milliseconds between retries, whether
     * the connection follows redirects itself, an optional file for multipart upload and that
     * part's field name. Returns null on 404, on failure while offline or when the redirect budget
     * runs out; otherwise returns a response.
     */
    private HttpResponse sendRequest(Context context2, String str, int i, long j, boolean z, File file, String str2) {
        Logger.debug(stringTable[3], stringTable[87]);
        Logger.debug(stringTable[3], new StringBuilder(stringTable[99]).append(str).append(stringTable[105]).append(file != null ? file.getAbsolutePath() : file).append(stringTable[78]).append(str2).append(stringTable[73]).append(file != null ? file.getName() : file).append(stringTable[94]).append(z).toString());
        // Delays outside 200–60000 ms fall back to 2000: the redirect call passes 0 and gets 2000,
        // while the callers' 30000 is kept.
        if (j < 200 || j > 60000) {
            j = 2000;
        }
        String uuid = UUID.randomUUID().toString();
        String str3 = stringTable[93];
        String str4 = stringTable[77];
        String str5 = stringTable[91];
        InputStream inputStream2 = null;
        Map<String, List<String>> map = null;
        int i2 = -1;
        // The field is static and may already hold a manager from a constructor; one is only
        // created here if none exists yet.
        if (cookieManager == null) {
            cookieManager = new CookieManager();
        }
        int i3 = 0;
        HttpURLConnection httpURLConnection = null;
        // Each pass is one attempt; received becomes true only on the 200 path, after the body has
        // been read.
        while (true) {
            String str7 = null;
            boolean received = false;
            try {
                httpURLConnection = HttpHelper.openConnection(context2, str);
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod(stringTable[69]);
                httpURLConnection.setRequestProperty(stringTable[86], stringTable[34]);
                httpURLConnection.addRequestProperty(stringTable[98], stringTable[96]);
                // On platform API levels below 8 a system property is set before any connection is
                // made.
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty(stringTable[101], stringTable[103]);
                }
                // Stored cookies are sent back as one request header, with the entries joined
                // without a separator.
                if (cookieManager.getCookieStore().getCookies().size() > 0) {
                    httpURLConnection.setRequestProperty(stringTable[106], TextUtils.join("", cookieManager.getCookieStore().getCookies()));
                }
                // The callers shown pass false, so a 302 is not followed by the connection and
                // reaches the manual branch below.
                httpURLConnection.setInstanceFollowRedirects(z);
                Logger.debug(stringTable[3], new StringBuilder(stringTable[82]).append(file).toString());
                // Only retryRequest passes a file; plain registration requests send no body.
                if (file != null) {
                    // multipart upload of the given file
                    httpURLConnection.setRequestProperty(stringTable[83], new StringBuilder().append(str5).append(stringTable[100]).append(uuid).toString());
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(str3).append(uuid).append(str4);
                    stringBuffer.append(new StringBuilder().append(stringTable[107]).append(str2).append(stringTable[97]).append(file.getName()).append("").append(str4).toString());
                    stringBuffer.append(new StringBuilder().append(stringTable[88]).append(str4).toString());
                    stringBuffer.append(str4);
                    dataOutputStream.write(stringBuffer.toString().getBytes());
                    InputStream fileInputStream = new FileInputStream(file);
                    // The file is copied in 1024-byte chunks, so its size is not limited by
                    // memory.
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        dataOutputStream.write(bArr, 0, read);
                    }
                    fileInputStream.close();
                    dataOutputStream.write(str4.getBytes());
                    dataOutputStream.write((str3 + uuid + str3 + str4).getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                // Reading the status code sends the request; cookies from every response,
                // including redirects and errors, are kept before the status is handled.
                i2 = httpURLConnection.getResponseCode();
                storeCookies(httpURLConnection.getHeaderFields());
                Logger.debug(stringTable[3], new StringBuilder(stringTable[104]).append(i2).toString());
                // Each redirect recurses with the budget reduced by one; starting from 10,
                // redirects are followed while the budget is 10 down to 0 (eleven in all), and a
                // twelfth 302 returns null.
                if (i2 == 302) {
                    String headerField = httpURLConnection.getHeaderField(stringTable[84]);
                    Logger.debug(stringTable[3], new StringBuilder(stringTable[72]).append(headerField).toString());
                    if (i < 0) {
                        return null;
                    }
                    return sendRequest(context2, headerField, i - 1, 0, z, null, null);
                }
                if (i2 == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    inputStream2 = inputStream;
                    map = httpURLConnection.getHeaderFields();
                    // The whole body is read into memory and decoded with the charset name held in
                    // the table.
                    str7 = new String(StreamUtils.readAll(inputStream), stringTable[34]);
                    received = true;
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger.error(stringTable[3], stringTable[89]);
            } catch (Exception e) {
                Logger.traceWithCause(stringTable[3], stringTable[81], e);
            } catch (AssertionError e) {
                Logger.error(stringTable[3], new StringBuilder(stringTable[95]).append(e.toString()).toString());
            } finally {
                // Runs after every attempt, including the redirect and 200 returns, so each
                // connection is closed before the next attempt or recursive call.
                if (inputStream2 != null) {
                    try {
                        inputStream2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // Because received is only set on the 200 path, the returned response carries code 200
            // together with the headers and the body read above.
            if (received) {
                String str6 = null;
                if (i2 < 200 || i2 >= 300) {
                    if (i2 < 400 || i2 >= 500) {
                        if (i2 < 500 || i2 >= 600) {
                            Logger.info(stringTable[3], new StringBuilder(stringTable[85]).append(i2).append(stringTable[74]).append(str).toString());
                            str6 = stringTable[68];
                        } else {
                            Logger.info(stringTable[3], new StringBuilder(stringTable[71]).append(i2).append(stringTable[74]).append(str).toString());
                            str6 = stringTable[68];
                        }
                    } else if (400 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[102]).append(str).toString());
                        str6 = stringTable[75];
                    } else if (401 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[92]).append(str).toString());
                        str6 = stringTable[68];
                    } else if (404 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[76]).append(str).toString());
                        str6 = stringTable[68];
                    } else if (406 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[90]).append(str).toString());
                        str6 = stringTable[68];
                    } else if (408 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[109]).append(str).toString());
                        str6 = stringTable[68];
                    } else if (409 == i2) {
                        Logger.info(stringTable[3], new StringBuilder(stringTable[108]).append(str).toString());
                        str6 = stringTable[68];
                    }
                } else if (str7 == null) {
                    try {
                        Logger.traceWithCause(stringTable[3], stringTable[80], null);
                        str6 = stringTable[68];
                    } catch (Exception e6) {
                        Logger.debugWithCause(stringTable[3], stringTable[70], e6);
                        str6 = stringTable[68];
                    }
                } else {
                    str6 = str7;
                }
                return new HttpResponse(i2, map, str6);
            }
            // retry only while the failure is not a 404 and the network is still available
            if (i2 == 404 || i2 != 200 && !DeviceUtils.isNetworkConnected(context2)) {
                return null;
            }
            // One first attempt plus at most three retries, sleeping j ms before each retry; with
            // j = 30000 the waits add up to 90 seconds. An interrupted sleep is ignored and the
            // retry still runs.
            if (i3 >= 3) {
                break;
            }
            i3++;
            try {
                Thread.sleep(j);
            } catch (InterruptedException e4) {
            }
        }
        // After the retries are used up the result has code -1; every caller treats any code other
        // than 200 as failure.
        return new HttpResponse(-1, map, stringTable[79]);
    }

    /**
     * Indices 0 to 2 read the settings key made of a table prefix plus the index (for example the
     * prefix followed by "1" for index 1); any other index, such as -1, gets the default without
     * reading settings. The result is also stored in cachedValue for the request methods.
     */
    private String loadCachedValue(int i) {
        Context context2 = this.context;
        this.cachedValue = (i < 0 || i >= 3) ? stringTable[62] : Settings.getString(context2, stringTable[63] + i, stringTable[62]);
        Logger.debug(stringTable[3], stringTable[64] + this.cachedValue);
        return this.cachedValue;
    }

    /**
     * Writes the response into the dump and archive files; only if that works is the archive
     * uploaded, and the upload's decoded value or null is returned.
     */
    private String resolveResponse(String str, HttpResponse httpResponse) {
        if (startRegistrationCheck(this.context, httpResponse)) {
            return retryRequest(str);
        }
        return null;
    }

    /**
     * Returns null for an empty map; otherwise it appends the values in key order, adds the secret
     * key from ConfigHelper, digests the whole string and upper-cases the result.
     */
    private String signParams(TreeMap<String, String> treeMap) {
        if (treeMap.size() == 0) {
            Logger.warn(stringTable[3], stringTable[21]);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates in ascending key order, so the signed string does not depend on
        // insertion order; keys themselves are not part of it.
        for (Map.Entry<String, String> value : treeMap.entrySet()) {
            sb.append(value.getValue());
        }
        String secretKey = ConfigHelper.getSecretKey(this.context);
        Logger.debug(stringTable[3], stringTable[20]);
        // sorted parameter values followed by the secret key
        String upperCase = DeviceUtils.digest(sb.toString() + secretKey).toUpperCase();
        Logger.debug(stringTable[3], stringTable[23] + sb);
        Logger.debug(stringTable[3], stringTable[22] + upperCase);
        return upperCase;
    }

    /**
     * Only reads the counter that run maintains; a task queued behind a running one is not counted
     * until it starts.
     */
    public static void startRegistration(Context context2) {
        Logger.debug(stringTable[3], stringTable[48]);
        if (runningCount.get() >= 2) {
            Logger.debug(stringTable[3], stringTable[49]);
        } else {
            executor.execute(new RegistrationTask(context2));
        }
    }

    /**
     * Only the first cookie parsed from each header value is kept, with no URI attached; a parse
     * error propagates to sendRequest's catch and ends that attempt.
     */
    private static void storeCookies(Map<String, List<String>> map) {
        List<String> list = map.get(stringTable[123]);
        if (list != null) {
            for (String parse : list) {
                cookieManager.getCookieStore().add(null, (HttpCookie) HttpCookie.parse(parse).get(0));
            }
        }
    }

    private RegistrationTask() {
    }

    /**
     * The instance fields are still null here, so each DeviceUtils lookup receives null as its
     * second argument.
     */
    private RegistrationTask(Context context2) {
        String str = this.userId;
        String resolvedUserId = DeviceUtils.getUserId(context2, str);
        String str2 = this.phone;
        String resolvedPhone = DeviceUtils.getPhone(context2, str2);
        String str3 = this.email;
        String resolvedEmail = DeviceUtils.getEmail(context2, str3);
        // Each new task replaces the shared manager and drops cookies stored by earlier tasks.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        this.context = context2;
        this.userId = resolvedUserId;
        this.phone = resolvedPhone;
        this.email = resolvedEmail;
    }

    /**
     * Returns true only when the context and response are non-null, the dump file is written and
     * the archive is built; any write error logs and returns false.
     */
    private static boolean startRegistrationCheck(Context context2, HttpResponse httpResponse) {
        boolean z = false;
        if (context2 == null) {
            Logger.warn(stringTable[3], stringTable[30]);
        } else if (httpResponse != null) {
            try {
                Logger.debug(stringTable[3], stringTable[36] + httpResponse);
            } catch (Exception e) {
                Logger.infoWithCause(stringTable[3], stringTable[38], e);
            }
            String str = stringTable[35];
            StringBuilder sb = new StringBuilder("");
            // Each header becomes one line: the key (if not null) and a separator, then its values
            // joined by a second separator; the body follows after a marker entry.
            if (httpResponse.headers != null && httpResponse.headers.size() > 0) {
                for (Map.Entry next : httpResponse.headers.entrySet()) {
                    if (next.getKey() != null) {
                        sb.append((String) next.getKey()).append(stringTable[25]);
                    }
                    Iterator it = ((List) next.getValue()).iterator();
                    if (it.hasNext()) {
                        sb.append((String) it.next());
                        while (it.hasNext()) {
                            sb.append(stringTable[29]).append((String) it.next());
                        }
                    }
                    sb.append("\n");
                }
            }
            sb.append(stringTable[37]);
            if (!TextUtils.isEmpty(httpResponse.body)) {
                sb.append(httpResponse.body);
            }
            FileOutputStream fileOutputStream = null;
            try {
                // The old dump is deleted first, and mode 0 opens the new file privately for
                // writing, replacing any content.
                context2.deleteFile(str);
                fileOutputStream = context2.openFileOutput(str, 0);
                fileOutputStream.write(sb.toString().getBytes(stringTable[34]));
            } catch (FileNotFoundException e3) {
                Logger.info(stringTable[3], stringTable[27] + str + stringTable[24] + e3.getMessage());
                return z;
            } catch (UnsupportedEncodingException e5) {
                Logger.info(stringTable[3], stringTable[26] + str + stringTable[28] + e5.getMessage());
                return z;
            } catch (IOException e6) {
                Logger.info(stringTable[3], stringTable[33] + str + stringTable[28] + e6.getMessage());
                return z;
            } catch (NullPointerException e7) {
                Logger.info(stringTable[3], stringTable[39] + str + stringTable[31] + e7.getMessage());
                return z;
            } finally {
                // Runs on the early returns too, so the output stream is closed before the archive
                // step or any failure return.
                IoUtils.close(fileOutputStream);
            }
            // The dump file is put into a fresh archive in the app's files directory; the
            // archive's path is what retryRequest uploads.
            try {
                String str2 = stringTable[32];
                context2.deleteFile(str2);
                String str3 = context2.getFilesDir() + File.separator;
                ArrayList arrayList = new ArrayList();
                arrayList.add(new File(str3 + stringTable[35]));
                ArchiveUtils.archive(arrayList, new File(str3 + str2));
                z = true;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return z;
    }

    /**
     * Digests the concatenated user id, phone and email, each with an empty default; the same
     * identifiers always give the same key, which reportResult uses to store the value. A null
     * context returns an empty string.
     */
    public static String buildSignature(Context context2) {
        if (context2 == null) {
            Logger.warn(stringTable[3], stringTable[121]);
            return "";
        }
        String signature = DeviceUtils.digest(DeviceUtils.getUserId(context2, "") + DeviceUtils.getPhone(context2, "") + DeviceUtils.getEmail(context2, ""));
        Logger.debug(stringTable[3], stringTable[122] + signature);
        return signature;
    }

    /**
     * Returns true only when a decoded value is obtained and reported; every other path, including
     * exceptions from sendRequest, returns false so run can try the next endpoint.
     */
    private boolean requestRegistration(String str, String str2, String str3) {
        Logger.debug(stringTable[3], stringTable[112] + str + stringTable[113] + str2 + stringTable[116] + str3);
        TreeMap<String, String> treeMap = new TreeMap<>();
        // Empty identifiers are left out, so they add nothing to the signature or the query.
        if (!StringUtils.isEmpty(str)) {
            treeMap.put(stringTable[53], str);
        }
        if (!StringUtils.isEmpty(str2)) {
            treeMap.put(stringTable[51], str2);
        }
        if (!StringUtils.isEmpty(str3)) {
            treeMap.put(stringTable[58], str3);
        }
        // These three entries are always present, so the map is never empty when signParams is
        // called from here.
        treeMap.put(stringTable[117], Settings.getString(this.context, stringTable[115], stringTable[114]));
        treeMap.put(stringTable[110], Settings.getString(this.context, stringTable[120], ""));
        treeMap.put(stringTable[119], SecurityUtils.getRequestToken());
        // The signature is computed before its own entry is added, so it covers every other
        // parameter but not itself.
        treeMap.put(stringTable[111], signParams(treeMap));
        String str4 = "";
        // Each key and its URL-encoded value are appended in key order; an entry whose encoding
        // throws UnsupportedEncodingException is skipped.
        for (Map.Entry next : treeMap.entrySet()) {
            try {
                str4 = str4 + "" + ((String) next.getKey()) + "" + URLEncoder.encode((String) next.getValue(), stringTable[34]);
            } catch (UnsupportedEncodingException e) {
            }
        }
        Logger.debug(stringTable[3], stringTable[118] + str4);
        HttpResponse sendRequest;
        try {
            // Redirect budget 10, retry delay 30000 ms, no automatic redirects and no upload.
            sendRequest = sendRequest(this.context, this.cachedValue + stringTable[47] + str4, 10, 30000, false, null, null);
        } catch (Throwable th2) {
            return false;
        }
        // null: a 404, no network or too many redirects; run then tries the next endpoint
        if (sendRequest == null) {
            return false;
        }
        Logger.debug(stringTable[3], new StringBuilder(stringTable[46]).append(sendRequest.code).append(stringTable[40]).append(sendRequest.body).toString());
        // A successful call always carries 200, so this mainly rejects the -1 returned when
        // retries run out.
        if (sendRequest.code != 200) {
            return false;
        }
        String str5 = null;
        JSONObject parseJson = parseJson(sendRequest.body);
        if (parseJson != null) {
            // The JSON status field must be exactly 200; a missing field reads as -1 and fails.
            if (parseJson.optInt(stringTable[43], -1) != 200) {
                return false;
            }
            str5 = decodePhone(parseJson.optString(stringTable[44]));
        } else if (!(sendRequest.headers == null && TextUtils.isEmpty(sendRequest.body))) {
            synchronized (lock) {
                this.retryCount = 0;
                try {
                    str5 = resolveResponse(str4, sendRequest);
                } catch (Throwable th) {
                }
                // Both temporary files are removed while still holding the lock, whether or not
                // the upload succeeded.
                this.context.deleteFile(stringTable[35]);
                this.context.deleteFile(stringTable[32]);
            }
        }
        if (TextUtils.isEmpty(str5)) {
            return false;
        }
        reportResult(str5);
        return true;
    }

    /**
     * Returns the decrypted text only if it fully matches Android's phone pattern; a decryption
     * failure, an empty result or any other text gives null.
     */
    private String decodePhone(String phone2) {
        String decryptResponse = decryptResponse(phone2);
        Logger.debug(stringTable[3], new StringBuilder(stringTable[2]).append(decryptResponse).toString());
        if (StringUtils.isEmpty(decryptResponse)) {
            Logger.warn(stringTable[3], stringTable[0]);
            return null;
        } else if (Patterns.PHONE.matcher(decryptResponse).matches()) {
            return decryptResponse;
        } else {
            Logger.warn(stringTable[3], stringTable[1]);
            return null;
        }
    }

    private String decryptResponse(String str) {
        try {
            // The key is the first 16 characters of the secret key; a shorter or null key throws,
            // is caught below and gives null.
            return CipherUtils.decrypt(str, ConfigHelper.getSecretKey(this.context).substring(0, 16));
        } catch (Exception e) {
            Logger.warn(stringTable[3], new StringBuilder(stringTable[4]).append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Returns null for empty or unparsable text instead of throwing.
     */
    private static JSONObject parseJson(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * Uploads the archive from the files directory as a multipart field to the same endpoint and
     * query; like requestRegistration it accepts only a 200 reply whose JSON status is 200.
     */
    private String retryRequest(String str) {
        Logger.info(stringTable[3], new StringBuilder(stringTable[41]).append(str).toString());
        if (TextUtils.isEmpty(str)) {
            Logger.warn(stringTable[3], stringTable[42]);
            return null;
        }
        HttpResponse sendRequest;
        try {
            sendRequest = sendRequest(this.context, this.cachedValue + stringTable[47] + str, 10, 30000, false, new File(this.context.getFilesDir() + File.separator + stringTable[32]), stringTable[45]);
        } catch (Throwable th2) {
            return null;
        }
        if (sendRequest == null) {
            return null;
        }
        Logger.debug(stringTable[3], new StringBuilder(stringTable[46]).append(sendRequest.code).append(stringTable[40]).append(sendRequest.body).toString());
        if (sendRequest.code != 200) {
            return null;
        }
        String str2 = null;
        JSONObject parseJson = parseJson(sendRequest.body);
        if (parseJson != null) {
            if (parseJson.optInt(stringTable[43], -1) == 200) {
                str2 = decodePhone(parseJson.optString(stringTable[44]));
            }
        } else if (sendRequest.headers == null && TextUtils.isEmpty(sendRequest.body)) {
            return null;
        } else {
            // Recursion stops once retryCount passes 4; starting from 0 that allows six uploads in
            // one round, the last being made when the count is already 5.
            if (this.retryCount > 4) {
                return null;
            }
            this.retryCount++;
            try {
                // resolveResponse rewrites the dump and archive from this newer response before
                // uploading again.
                return resolveResponse(str, sendRequest);
            } catch (Throwable th) {
                return null;
            }
        }
        return str2;
    }

    /**
     * Saves the value under the identifier signature (or a fixed table key when the signature is
     * empty), then builds a JSON report with the value and any non-empty identifiers.
     */
    private void reportResult(String str) {
        String str2;
        Logger.debug(stringTable[3], stringTable[60] + str);
        Context context2 = this.context;
        String signature = buildSignature(context2);
        String key = StringUtils.isEmpty(signature) ? stringTable[55] : signature;
        Settings.putString(context2, key, str);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(stringTable[44], str);
            if (!StringUtils.isEmpty(this.userId)) {
                jSONObject.put(stringTable[53], this.userId);
            }
            if (!StringUtils.isEmpty(this.email)) {
                jSONObject.put(stringTable[58], this.email);
            }
            if (!StringUtils.isEmpty(this.phone)) {
                jSONObject.put(stringTable[51], this.phone);
            }
            String jSONObject2 = jSONObject.toString();
            try {
                // If encryption throws, the plain JSON text is sent instead.
                str2 = Settings.encrypt(jSONObject2);
            } catch (Exception e2) {
                Exception exc = e2;
                str2 = jSONObject2;
                exc.printStackTrace();
            }
            if (!StringUtils.isEmpty(str2)) {
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put(stringTable[52], str2);
                jSONObject3.put(stringTable[59], Settings.getReportId());
                jSONObject3.put(stringTable[57], stringTable[61]);
                Logger.debug(stringTable[3], stringTable[56] + str2);
                Logger.debug(stringTable[3], stringTable[54] + jSONObject3.toString());
                Reporter.report(this.context, jSONObject3);
                // Clearing this flag means run will report the cached value next time instead of
                // asking the server again, until something sets the flag to true.
                Prefs.putBoolean(this.context, stringTable[12], false);
            }
        } catch (JSONException e3) {
            Logger.errorWithCause(stringTable[3], stringTable[50], e3);
        }
    }

    @Override
    public final void run() {
        runningCount.incrementAndGet();
        try {
            // With no user id, phone or email there is nothing to register, so nothing is sent.
            if (StringUtils.isEmpty(this.userId) && StringUtils.isEmpty(this.phone) && StringUtils.isEmpty(this.email)) {
                Logger.warn(stringTable[3], stringTable[19]);
            } else {
                String cachedPhone = ConfigHelper.getCachedPhone(this.context);
                // A new request is made only when no value is cached or the flag is set; otherwise
                // the cached value is reported again without network access.
                if (StringUtils.isEmpty(cachedPhone) || Prefs.getBoolean(this.context, stringTable[12], false)) {
                    Prefs.putLong(Globals.appContext, stringTable[10], System.currentTimeMillis());
                    String str = this.email;
                    int i = -1;
                    if (!StringUtils.isEmpty(str)) {
                        // The email's prefix picks one endpoint index (0, 1 or 2); an empty email
                        // or unmatched prefix leaves -1.
                        if (str.startsWith(stringTable[18]) || str.startsWith(stringTable[15]) || str.startsWith(stringTable[16]) || str.startsWith(stringTable[11])) {
                            i = 0;
                        } else if (str.startsWith(stringTable[6]) || str.startsWith(stringTable[13]) || str.startsWith(stringTable[5])) {
                            i = 1;
                        } else if (str.startsWith(stringTable[9]) || str.startsWith(stringTable[8]) || str.startsWith(stringTable[7])) {
                            i = 2;
                        }
                    }
                    Logger.debug(stringTable[3], stringTable[17] + i);
                    if (i == -1) {
                        // try each stored endpoint once, skipping empty or repeated ones
                        String str2 = "";
                        for (int i2 = 0; i2 < 3; i2++) {
                            loadCachedValue(i2);
                            Logger.debug(stringTable[3], stringTable[17] + i2);
                            // Only the last endpoint tried is remembered, so stored prefixes A, A,
                            // B give requests to A and B, while A, B, A sends three requests.
                            if (!StringUtils.isEmpty(this.cachedValue) && !str2.equals(this.cachedValue)) {
                                str2 = this.cachedValue;
                                if (requestRegistration(this.userId, this.phone, this.email)) {
                                    return;
                                }
                            } else {
                                Logger.debug(stringTable[3], stringTable[14]);
                            }
                        }
                        return;
                    }
                    // With a known index only that one endpoint is tried, and its result is not
                    // checked.
                    loadCachedValue(i);
                    if (!StringUtils.isEmpty(this.cachedValue)) {
                        requestRegistration(this.userId, this.phone, this.email);
                        return;
                    }
                    return;
                }
                reportResult(cachedPhone);
            }
        } catch (Exception e) {
        } finally {
            // Runs on every exit, including the early returns and caught exceptions, so the
            // counter read by startRegistration drops again.
            runningCount.decrementAndGet();
        }
    }
}

/*
 * Performs the blocking HTTP calls of the login flow against one fixed base URL. Each public
 * method returns null for a null session and otherwise delegates to sendRequest with an endpoint
 * suffix, an HTTP method, an optional login type and a TokenTypes value. sendRequest builds a JSON
 * body from the session, picks the Authorization header from the token type and login type, sends
 * the call and maps the reply to a TobitLoginResponseV2 carrying a status, the server date, a
 * cache max-age or a retry-after time. Token values are passed through session.shortenToken before
 * they go into the log record, which is emitted on failures.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.sdk.LogUtil;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequestV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.utils.JWTUtils;
import com.Renrivo.android.sdk.login.utils.Parser;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * The Class TobitLoginNetV2 is responsible for all network communications between the app and chayns.
 */
public class TobitLoginNetV2 {
    /**
     * Fully qualified class name, used as the tag for every LogUtil call in this class.
     */
    private final String TAG = TobitLoginNetV2.class.getName();

    /**
     * Request URLs are this base plus a suffix, so suffixes have no leading slash; for example
     * "token/renew" becomes ".../v2/token/renew".
     */
    private static final String BASE_URL = "https://auth.login-service.example/v2/";

    private final String DEVICE_ACCESS_TOKEN = "device_access_token";


    /**
     * gets a new short token
     *
     * @param session the session
     * @return TobitLoginResponses response that holds the data
     */
    public TobitLoginResponseV2 getShortToken(SessionV2 session) {
        if (session == null) {
            return null;
        }

        // POST to "token" with no login type and USER_TOKEN, so sendRequest authorizes with the
        // session's long token as a Bearer token.
        return sendRequest(session, "token", null, "POST", TokenTypes.USER_TOKEN);
    }

    /**
     * gets a device access token
     *
     * @param session the session
     * @return TobitLoginResponses response that holds the data
     */
    public TobitLoginResponseV2 getDeviceAccessToken(SessionV2 session) {
        if (session == null) {
            return null;
        }

        // Same endpoint and token type as getShortToken, but passing LoginTypes.DeviceToken makes
        // sendRequest send the session's device token as the Bearer credential instead of the long
        // token.
        return sendRequest(session, "token", LoginTypes.DeviceToken, "POST", TokenTypes.USER_TOKEN);
    }

    /**
     * renews all current tokens for given session
     *
     * @param session the session
     * @return TobitLoginResponses response that holds the data
     */
    public TobitLoginResponseV2 renewLongToken(SessionV2 session) {
        if (session == null) {
            return null;
        }

        // device tokens are not renewed
        try {
            // Decodes the long token's JWT payload and reads its numeric "type" claim, skipping
            // renewal when it matches DEVICE_TOKEN's value 7. Any failure here, such as a null or
            // malformed token or a missing claim, is only printed, and renewal goes ahead as for a
            // user token.
            if (new JSONObject(JWTUtils.decoded(session.getLongToken())).getInt("type") == TokenTypes.DEVICE_TOKEN.getValue()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This record is separate from the one sendRequest builds, and it is logged at info level
        // before the request starts.
        LogData logData = new LogData();
        logData.add("identifier", session.getDeviceIdentifier());
        if (session.getLongToken() != null) {
            logData.add("LongToken", session.shortenToken(session.getLongToken()));
        }
        LogUtil.Companion.i(TAG, "Renewing LongToken...", logData);

        // As a GET, no body is written even though sendRequest still serializes one; the long
        // token is the Bearer credential.
        return sendRequest(session, "token/renew", null, "GET", TokenTypes.USER_TOKEN);
    }

    /**
     * gets a new long token for given login types and session
     *
     * @param session   the session
     * @param loginType type of login
     * @return TobitLoginResponses response that hold the data
     */
    public TobitLoginResponseV2 getLongToken(SessionV2 session, LoginTypes loginType) {
        if (session == null) {
            return null;
        }
        // RENEW_TOKEN makes sendRequest use the session's access token if present, otherwise Basic
        // alias:password. loginType should be non-null, because a null value reaches
        // loginType.name(), which throws inside the request try block, so the call returns null.
        return sendRequest(session, "token", loginType, "POST", TokenTypes.RENEW_TOKEN);
    }

    /**
     * sending the request to the TobitLoginAPI and get the response
     *
     * @param session       the session
     * @param suffix        path appended to the base url
     * @param loginType     type of login
     * @param requestMethod http request method
     * @param tokenType     type of token used for authorization
     * @return TobitLoginResponses response that holds the data
     */
    private TobitLoginResponseV2 sendRequest(SessionV2 session, String suffix, LoginTypes loginType, String requestMethod, TokenTypes tokenType) {
        InputStream inputStream = null;
        BufferedReader r = null;
        HttpURLConnection conn;
        // -1 means no status has been received yet, which lets the catch block tell exceptions
        // thrown before a status apart from those thrown after it.
        int responseCode = -1;

        TobitLoginResponseV2 response = null;

        LogstashData data = new LogstashData();
        if (session.getLongToken() != null) {
            data.add("LongTermToken", session.shortenToken(session.getLongToken()));
        }
        if (session.getShortToken() != null) {
            data.add("ShortToken", session.shortenToken(session.getShortToken()));
        }
        if (session.getDeviceAccessToken() != null) {
            data.add("DeviceAccessToken", session.shortenToken(session.getDeviceAccessToken()));
        }
        if (session.getDeviceToken() != null) {
            data.add("DeviceToken", session.shortenToken(session.getDeviceToken()));
        }
        data.add("TokenType", tokenType);
        if (session.getLoginType() != null) {
            data.add("LoginType", session.getLoginType().name());
        }

        // The person ID and device identifier are attached to the log record only when present, so
        // records without them stay valid.
        if (session.getShortTokenData() != null) {
            String personID = session.getShortTokenData().getPersonID();
            if (personID != null) {
                data.setPersonId(personID);
            }
        }
        if (!TextUtils.isEmpty(session.getDeviceIdentifier())) {
            data.setIdentifier(session.getDeviceIdentifier());
        }

        // The body is built from the same three session values for every endpoint; only its token
        // type field varies between calls.
        TobitRenewFBRequestV2 tobitRenewRequest = new TobitRenewFBRequestV2(session.getLocationID(), tokenType.getValue(), session.getShortTokenExpire());

        // The hash flag is set only for the Tobit login type with a password present and
        // isPasswordNotHashed() false.
        if (session.getLoginType() == LoginTypes.Tobit && session.getPassword() != null && !session.isPasswordNotHashed()) {
            tobitRenewRequest.setHash(true);
        }

        ObjectMapper mapper = new ObjectMapper();
        // Field visibility ANY lets Jackson serialize private fields that have no getters. If
        // serialization fails, the JSON stays null and a POST goes out without a body.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        String tobitRequestJsonData = null;
        try {
            tobitRequestJsonData = mapper.writeValueAsString(tobitRenewRequest);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        conn = null;
        // serverDate stays -1 unless a Date header parses; useServerTime gates whether a
        // retry-after header is honoured.
        long serverDate = -1;
        boolean useServerTime = false;

        try {
            URL url = new URL(BASE_URL + suffix);
            conn = (HttpURLConnection) url
                    .openConnection();

            conn.setDoInput(true);

            conn.setRequestMethod(requestMethod);
            // With USER_TOKEN the Bearer credential is the device token for the DeviceToken login
            // and the long token otherwise. With RENEW_TOKEN it is the access token or Basic
            // credentials. Any other token type, such as DEVICE_TOKEN, sends no Authorization
            // header.
            if (tokenType.getValue() == TokenTypes.USER_TOKEN.getValue()) {
                if (loginType == LoginTypes.DeviceToken) {
                    conn.setRequestProperty("Authorization", "Bearer " + session.getDeviceToken());
                } else {
                    conn.setRequestProperty("Authorization", "Bearer " + session.getLongToken());
                }
            } else if (tokenType.getValue() == TokenTypes.RENEW_TOKEN.getValue()) {
                if (session.getAccessToken() != null) {
                    conn.setRequestProperty("Authorization", "Bearer " + session.getAccessToken());
                } else {
                    // NO_WRAP keeps the Base64 text on one line so no line break ends up inside
                    // the header value.
                    conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((session.getAlias() + ":" + session.getPassword()).getBytes(), Base64.NO_WRAP));
                }
                // Names the external provider by its enum constant name; the header is left out
                // for the Tobit login type.
                if (loginType != LoginTypes.Tobit) {
                    conn.setRequestProperty("X-Authorization-Provider", loginType.name());
                }
            }
            // setDoOutput must be true before getOutputStream is called below. POST requests also
            // advertise gzip and declare a JSON body.
            if (requestMethod.equals("POST")) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestProperty("Content-Type", "application/json");
            } else {
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Content-Type", "Accept: *");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(10000);
            session.getLocationID();
            // For example, version name 5.1, model Pixel 7, release 14, version code 300 and site
            // ID 123-456 give ".../5.1 (App; Pixel 7; Android 14; Build: 300; 123-456)", with "
            // internal" appended for internal apps.
            String userAgent = "chayns/" + session.getAppVersionName() + " (App; " + Build.MODEL + "; Android "
                    + Build.VERSION.RELEASE + "; Build: " + session.getAppVersionCode();
            // The site ID segment is added only when non-empty; otherwise the closing parenthesis
            // follows the build code directly.
            boolean isSiteIdInUserAgent = session.getSiteID() != null && !TextUtils.isEmpty(session.getSiteID());
            if (isSiteIdInUserAgent) {
                userAgent += "; " + session.getSiteID();
            }
            userAgent += ")";
            conn.setRequestProperty("User-Agent", session.isAppInternal() ? userAgent + " internal" : userAgent);

            // The body is written only for POST with non-empty JSON; closing the writer flushes
            // the UTF-8 text to the connection.
            if (requestMethod.equals("POST") && tobitRequestJsonData != null && !TextUtils.isEmpty(tobitRequestJsonData)) {
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter( outputStream, "UTF-8"));
                writer.write(tobitRequestJsonData);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            // For GET nothing has been sent yet, so this starts the exchange; for POST the
            // connection was already opened by getOutputStream.
            conn.connect();

            String requestId = conn.getHeaderField("X-Request-Id");
            // nameUUIDFromBytes derives a name-based UUID by hashing the header text, so the same
            // request ID always maps to the same UUID, but the header itself is not parsed as a
            // UUID.
            UUID uuid = requestId != null ? UUID.nameUUIDFromBytes(requestId.getBytes()) : null;
            if (uuid != null) {
                data.setRequestUid(uuid);
            }

            responseCode = conn.getResponseCode();

            data.add("ResponseCode", responseCode);

            String serverDateString = conn.getHeaderField("date");


            if (serverDateString != null && !TextUtils.isEmpty(serverDateString)) {
                try {
                    // A parse failure is logged and leaves serverDate at -1, so the response
                    // carries no server date and useServerTime stays false.
                    serverDate = Parser.parseHeaderTime(serverDateString);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.Companion.w(TAG, e1, "Failed to get serverDate", new LogData().add("serverDate", serverDateString));
                }
            }

            try {
                // For example, a device clock at 12:00 and a server date of 15:30 differ by 3.5
                // hours, so useServerTime becomes true; a server date of 17:00 would leave it
                // false.
                if (serverDate > 0) {
                    // the server time is only trusted if it differs at most 4 hours from the device time
                    if (Math.abs(System.currentTimeMillis() - serverDate) <= 14400000L) {
                        useServerTime = true;
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                LogUtil.Companion.w(TAG, e3, "Failed to calculate systemTime difference", new LogData().add("serverDate", serverDateString));
            }

            // Only 200 is treated as success; other 2xx codes fall through and leave response
            // null.
            if (responseCode == 200) {
                inputStream = conn.getInputStream();
                String contentEncoding = conn.getHeaderField("Content-Encoding");
                String cacheControlString = conn.getHeaderField("Cache-Control");

                // A body the server marks as gzip is unwrapped here before reading; other
                // encodings are read as they arrive.
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
                    inputStream = new GZIPInputStream(inputStream);

                r = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder total = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined without separators, which is
                // harmless for JSON.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                // An empty 200 body leaves response null.
                if (total.length() > 0) {
                    try {
                        response = new TobitLoginResponseV2(new JSONObject(total.toString()));
                        response.setStatus(ResponseStatusCode.SUCCESS);
                        if (cacheControlString != null) {
                            if (!TextUtils.isEmpty(cacheControlString)) {
                                // For example, "no-cache, max-age=300" splits into "no-cache" and
                                // " max-age=300", and stripping the non-digits leaves 300. If
                                // several parts contain max-age, the last one wins, while
                                // "max-age=" with no digits makes parseInt throw, which is only
                                // logged.
                                String[] cacheControlArray = cacheControlString.split(",");
                                if (cacheControlArray.length > 0) {
                                    for (String con : cacheControlArray) {
                                        if (con.contains("max-age")) {
                                            try {
                                                response.setCacheControl(Integer.parseInt(con.replaceAll("[^0-9]", "")));
                                            } catch (Exception e1) {
                                                LogUtil.Companion.e(TAG, e1, "Invalid max-age", data);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (serverDate != -1) {
                            response.setServerDate(serverDate);
                        }

                    } catch (Throwable t) {
                        LogUtil.Companion.e(TAG, t, "Failed to cast response to TobitLoginResponseV2", data);
                    }
                }
            } else {
                // The error body is read only into the log record's Message field and is not
                // parsed into a response.
                InputStream errorStream = conn.getErrorStream();

                if (errorStream != null) {
                    r = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    data.add("Message", total.toString());
                }
            }

            // Only 401 and 429 produce a response object on failure; any other error code returns
            // null.
            if (responseCode == 401) { // unauthorized
                response = new TobitLoginResponseV2();
                response.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
                if (serverDate != -1) {
                    response.setServerDate(serverDate);
                }
            }

            if (responseCode == 429) {
                response = new TobitLoginResponseV2();
                response.setStatus(ResponseStatusCode.TOO_MANY_REQUESTS);
                if (serverDate != -1) {
                    response.setServerDate(serverDate);
                }
                // Retry-after is parsed only when the server clock is trusted; otherwise
                // retryAfter stays unset on the response.
                String retryAfterString = conn.getHeaderField("retry-after");
                try {
                    if (!TextUtils.isEmpty(retryAfterString) && useServerTime) {
                        response.setRetryAfter(Parser.parseHeaderTime(retryAfterString));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.Companion.w(TAG, e1, "Failed to get retryAfter use default", new LogData().add("retryAfterHeader", retryAfterString));
                }
            }

            // Every status of 400 or above is logged together with the collected token, status and
            // message data.
            if (responseCode >= 400) {
                LogUtil.Companion.e(TAG, "Request not successful", data);
            }

        } catch (Exception e2) {
            // If the exception came after a 401 or 429 status arrived, the caller still gets a
            // status response, but without a server date. Timeouts and connection failures keep
            // responseCode at -1 and return null.
            if (responseCode == 401) { // unauthorized
                response = new TobitLoginResponseV2();
                response.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
            }

            if (responseCode == 429) {
                response = new TobitLoginResponseV2();
                response.setStatus(ResponseStatusCode.TOO_MANY_REQUESTS);
                String retryAfterString = conn != null ? conn.getHeaderField("retry-after") : null;
                try {
                    if (!TextUtils.isEmpty(retryAfterString) && useServerTime) {
                        response.setRetryAfter(Parser.parseHeaderTime(retryAfterString));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.Companion.w(TAG, e1, "Failed to get retryAfter use default", new LogData().add("retryAfterHeader", retryAfterString));
                }
            }

            // The log level shows whether the failure came with an error status (error) or without
            // one (warning).
            if (responseCode >= 400) {
                LogUtil.Companion.e(TAG, e2, "Request Failed with exception", data);
            } else {
                LogUtil.Companion.w(TAG, e2, "Request Failed with exception", data);
            }

            return response;
        } finally {
            // The streams are closed on every path, including the early return from the catch
            // block.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Non-null only for a 200 with a parsable body, or for a 401 or 429 status.
        return response;
    }


    /**
     * The numeric values are sent as the body's token type and compared in sendRequest.
     * DEVICE_TOKEN is used only to recognise device tokens in renewLongToken.
     */
    public enum TokenTypes {
        USER_TOKEN(1),
        RENEW_TOKEN(4),
        DEVICE_TOKEN(7);

        private int value;

        TokenTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}

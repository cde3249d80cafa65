/*
 * Logs in to the map server and downloads the variable-rate map payload as two chained
 * asynchronous form POSTs. downloadVariableRateMaps starts the chain. getToken sends the
 * credentials to /api/login, and parseToken reads the JSON reply: it either hands the token to
 * getPayload or turns the server error into a failure type. getPayload then posts the token to
 * /api/download and passes the raw reply to onSuccess. Callbacks that come from network replies
 * run on OkHttp's worker thread, not the caller's thread.
 */
package tech.i4m.project.i4mServerApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class I4mServerApi {

    /**
     * Returns at once, because the login request is only enqueued; the outcome arrives later
     * through the callback.
     */
    public static void downloadVariableRateMaps(String username, String password,
                                                I4mServerApiCallback callback) {
        getToken(username, password, callback );
    }

    private static void getToken(String username, String password, I4mServerApiCallback callback) {
        try {
            OkHttpClient client = new OkHttpClient();
            // The base URL comes from the "i4m.server.url" system property, with a built-in
            // default, and getPayload reads it the same way so both steps reach the same server.
            String postUrl = System.getProperty("i4m.server.url", "https://server.maps-service.example") + "/api/login";
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("email", username)
                    .add("password", password);


            RequestBody body = formBuilder.build();
            Request request = new Request.Builder()
                    .header("Authorization", "Basic")
                    .url(postUrl)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    callback.onFailure(
                            new I4mServerRequestFailure(I4mServerRequestFailureType.NO_REPLY));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The login body is parsed whatever the HTTP status, because server-side login
                    // errors are reported inside the JSON rather than through the status code.
                    if (response.body() != null) {
                        final String responseBodyString = response.body().string();
                        parseToken(responseBodyString, callback);
                    } else {
                        callback.onFailure(
                                new I4mServerRequestFailure(I4mServerRequestFailureType.NO_REPLY));
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or enqueuing the request, such as a URL that OkHttp rejects,
            // are reported as UNKNOWN with the exception's message.
            callback.onFailure(new I4mServerRequestFailure(I4mServerRequestFailureType.UNKNOWN,
                    e.getMessage()));
        }
    }

    /**
     * Accepts {"error":null,"token":"t"} and calls getPayload("t"). A reply such as
     * {"error":{"code":105,"message":"m"}} is routed to handleServerErrorResponse. Non-JSON text,
     * a missing "error" key, a non-object error or a missing token all throw JSONException and end
     * as INVALID_SERVER_TOKEN.
     */
    private static void parseToken(String response, I4mServerApiCallback callback) {
        try {
            JSONObject obj = new JSONObject(response);
            // a successful result carries "error":null
            if (obj.has("error") && obj.isNull("error")) {
                String token = obj.getString("token");
                // getPayload catches its own exceptions, so nothing from the download step reaches
                // the JSONException handler below.
                getPayload(token, callback);
            } else {
                JSONObject err = obj.getJSONObject("error");
                int errCode = err.getInt("code");
                String msg = err.getString("message");
                handleServerErrorResponse(msg, errCode, callback);
            }
        } catch (JSONException e) {
            callback.onFailure(
                    new I4mServerRequestFailure(I4mServerRequestFailureType.INVALID_SERVER_TOKEN));
        }
    }

    private static void handleServerErrorResponse(String message, int code,
                                               I4mServerApiCallback callback) {
        // server error codes: 103 wrong password, 105 unknown user
        switch (code) {
            case 103:
                callback.onFailure(
                        new I4mServerRequestFailure(I4mServerRequestFailureType.INVALID_PASSWORD));
                break;
            case 105:
                callback.onFailure(
                        new I4mServerRequestFailure(I4mServerRequestFailureType.INVALID_USERNAME));
                break;
            default:
                callback.onFailure(new I4mServerRequestFailure(I4mServerRequestFailureType.UNKNOWN,
                        message));
                break;
        }
    }

    /**
     * Second step of the chain, called only with a token taken from a successful login reply.
     */
    private static void getPayload(String token, I4mServerApiCallback callback) {
        try {
            OkHttpClient client = new OkHttpClient();
            String postUrl = System.getProperty("i4m.server.url", "https://server.maps-service.example") + "/api/download";
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("token", token);
            RequestBody body = formBuilder.build();
            Request request = new Request.Builder()
                    .url(postUrl)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    callback.onFailure(
                            new I4mServerRequestFailure(I4mServerRequestFailureType.NO_REPLY));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // An empty body still counts as success; the payload is handed on unparsed.
                    // An error status is a failure, whatever its body holds.
                    if (!response.isSuccessful()) {
                        // The status is checked before the body, so for example a 404 reply is
                        // reported as UNKNOWN with the message "HTTP 404".
                        callback.onFailure(new I4mServerRequestFailure(I4mServerRequestFailureType.UNKNOWN,
                                "HTTP " + response.code()));
                    } else if (response.body() != null) {
                        final String payload = response.body().string();
                        // The payload is passed on as the raw body string, and the caller is
                        // responsible for parsing it.
                        callback.onSuccess(payload);
                    } else {
                        callback.onFailure(
                                new I4mServerRequestFailure(I4mServerRequestFailureType.NULL_RESPONSE));
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(new I4mServerRequestFailure(I4mServerRequestFailureType.UNKNOWN,
                    e.getMessage()));
        }
    }
}

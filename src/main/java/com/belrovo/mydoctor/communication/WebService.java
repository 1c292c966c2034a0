/*
 * Runs a single HTTP call through OkHttp on an AsyncTask and reports the outcome to an
 * ICommunicationCompleted listener. A caller picks the method and result type in the constructor,
 * optionally adds a JSON object or multipart parts, then calls execute with the URL. onPreExecute
 * may show a spinner, doInBackground builds and sends the request and keeps status, message, MIME
 * type and body in fields, and onPostExecute turns them into a Response by status code. A 401
 * starts a token renewal that uses this task as its listener, stores the new login and reruns a
 * copy of the request.
 */
package com.belrovo.mydoctor.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.UpdateAppActivity;
import com.belrovo.mydoctor.communication.request.RenovationTokenRequest;
import com.belrovo.mydoctor.communication.response.FileResponse;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.model.User;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one HTTP request per instance, as AsyncTask allows only one execute. It delivers a Response
 * to its listener on the main thread.
 */
public class WebService extends AsyncTask<String, Integer, String> implements ICommunicationCompleted {

    // Base addresses of the API and of the blog; the JVM properties override the defaults.
    public static final String SERVER = System.getProperty("mydoctor.server", "https://www.health-portal.example");
    public static final String BLOG = System.getProperty("mydoctor.blog", "https://blog.clinic-portal.example");

    /**
     * Values of taskType; doResponse picks the HTTP method from them.
     */
    public final static int POST_TASK = 1;
    public final static int GET_TASK = 2;
    public final static int PUT_TASK = 3;
    public final static int DELETE_TASK = 4;

    /**
     * Timeouts in seconds for connecting, reading and writing, used by each client built here.
     */
    private static final int CONN_TIMEOUT = 40;
    private static final int READ_TIMEOUT = 40;
    private static final int WRITE_TIMEOUT = 40;

    private static final String TAG = "WebServiceTask";
    /**
     * Gson target type for a non-file body in onPostExecute; it is also passed to the retry after
     * a token renewal.
     */
    private final Type responseType;
    private int taskType = GET_TASK;
    private ICommunicationCompleted listener = null;
    private OkHttpClient client;
    private String url;
    private String processMessage = null;
    /**
     * HTTP status written in doInBackground; it stays 0 when no status was received, which
     * onPostExecute reports as a communication problem.
     */
    private int code;
    private String message;
    private HashMap<String, String> params = new HashMap<String, String>();
    private ProgressDialog progressDialog = null;
    /**
     * Single body object, serialized to JSON in doResponse with null fields kept as JSON nulls.
     */
    private Object objectParameter = null;
    /**
     * With the default ' ' the listener gets the one-argument callback; any other char selects the
     * two-argument one with that char, and 'Y' also saves the body to a file.
     */
    private char identifier = ' ';
    /**
     * Temp file written in doInBackground when identifier is 'Y' and handed to the listener inside
     * a FileResponse.
     */
    private File fileDownload;
    /**
     * Content-Type of the response; it picks the downloaded file's extension and is copied into
     * the FileResponse.
     */
    private String mimeType;
    private final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    /**
     * Built in doResponse and executed right after it on the same worker thread.
     */
    private Request request;
    /**
     * When either list has entries the body becomes multipart form data, which replaces any JSON
     * from objectParameter.
     */
    private List<Pair<String, String>> multiPartParameters;
    private List<Pair<String, File>> multiPartFiles;

    /**
     * The four constructors differ only in which of message and identifier they set; a null
     * message means no spinner, and each instance gets its own OkHttpClient.
     */
    public WebService(int taskType, ICommunicationCompleted listener, String message, char identifier, Type responseType) {
        this.responseType = responseType;
        this.taskType = taskType;
        this.listener = listener;
        processMessage = message;
        this.identifier = identifier;
        multiPartParameters = new ArrayList<>();
        multiPartFiles = new ArrayList<>();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public WebService(int taskType, ICommunicationCompleted listener, Type responseType) {
        this.responseType = responseType;
        this.taskType = taskType;
        this.listener = listener;
        multiPartParameters = new ArrayList<>();
        multiPartFiles = new ArrayList<>();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public WebService(int taskType, ICommunicationCompleted listener, char identifier, Type responseType) {
        this.responseType = responseType;
        this.taskType = taskType;
        this.listener = listener;
        this.identifier = identifier;
        multiPartParameters = new ArrayList<>();
        multiPartFiles = new ArrayList<>();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public WebService(int taskType, ICommunicationCompleted listener, String message, Type responseType) {
        this.responseType = responseType;
        this.taskType = taskType;
        this.listener = listener;
        processMessage = message;
        multiPartParameters = new ArrayList<>();
        multiPartFiles = new ArrayList<>();
        client = new OkHttpClient.Builder()
                .connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds request for url without sending it: fixed headers, the stored token, then a body and
     * method chosen from taskType. Any exception is only logged, not rethrown.
     */
    private void doResponse(String url) {

        try {
            RequestBody json = null;
            Request.Builder requestBuilder = new Request.Builder().url(url);
            requestBuilder.addHeader("version", "1.1");
            requestBuilder.addHeader("compilation", String.valueOf(64));
            requestBuilder.addHeader("module", "2");
            // The token comes from saveLoggedUser and already carries the "Bearer " prefix, so it
            // is sent as is; with no stored token the header is left out.
            SharedPreferences userData = listener.getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
            if (userData.contains("token")) {
                requestBuilder.addHeader("Authorization", userData.getString("token", ""));
            }
            requestBuilder = requestBuilder.addHeader("Accept", "application/json");

            if (objectParameter != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                String jsonString = gson.toJson(objectParameter, Object.class);
                json = RequestBody.create(MEDIA_TYPE_JSON, jsonString);
            }
            // Example: an object plus one file gives a multipart body with one "media" part and no
            // JSON, since json is overwritten here.
            if (multiPartFiles.size() > 0 || multiPartParameters.size() > 0) {

                MultipartBody.Builder multiBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                // Text fields go first, in the order they were added, before any file part.
                for (int n = 0; n < multiPartParameters.size(); n++) {

                    multiBuilder = multiBuilder.addFormDataPart(multiPartParameters.get(n).first, multiPartParameters.get(n).second);

                }
                // each further file part appends its counter to "media"
                String name = "media";
                int n = 1;
                for (Pair<String, File> entry : multiPartFiles) {

                    multiBuilder = multiBuilder.addFormDataPart(name, entry.second.getName(),
                            RequestBody.create(MediaType.parse(entry.first), entry.second));
                    n++;
                    // File part names: first "media", then "media2", then "media3".
                    name = "media" + n;

                }
                json = multiBuilder.build();
            }
            switch (taskType) {

                case POST_TASK:
                    // json here is the multipart body when parts exist, otherwise the object's
                    // JSON.
                    if (objectParameter != null || multiPartFiles.size() > 0 || multiPartParameters.size() > 0) {

                        Request.Builder builder = requestBuilder.post(json);
                        request = builder.build();

                    } else {
                        // OkHttp's Request.Builder refuses a POST or PUT without a body, so an
                        // empty JSON body is sent instead.
                        json = RequestBody.create(MEDIA_TYPE_JSON, "");
                        Request.Builder builder = requestBuilder.post(json);
                        request = builder.build();
                    }

                    break;
                case GET_TASK:
                    // GET never carries a body, so objectParameter and any parts are not sent.
                    if (objectParameter != null) {
                        Request.Builder builder = requestBuilder.get();
                        request = builder.build();
                    } else {
                        Request.Builder builder = requestBuilder.get();
                        request = builder.build();
                    }
                    break;
                case PUT_TASK:
                    // PUT tests only objectParameter: with it json is sent (multipart if parts
                    // exist); without it an empty JSON body goes out even when parts were added.
                    if (objectParameter != null) {
                        Request.Builder builder = requestBuilder.put(json);
                        request = builder.build();
                    } else {
                        // Same empty-body rule as the POST case.
                        json = RequestBody.create(MEDIA_TYPE_JSON, "");
                        Request.Builder builder = requestBuilder.put(json);
                        request = builder.build();
                    }
                    break;
                case DELETE_TASK:

                    // DELETE carries a body only when objectParameter is set, and that body is the
                    // multipart one if parts exist.
                    if (objectParameter != null) {
                        Request.Builder builder = requestBuilder.delete(json);
                        request = builder.build();
                    } else {
                        Request.Builder builder = requestBuilder.delete();
                        request = builder.build();
                    }

                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

    }

    private static OkHttpClient getPlatformTrustOkHttpClient() {
        try {
            // Use the platform's default trust managers
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.connectTimeout(CONN_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);


            return builder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The second argument is what this part passes to MediaType.parse. The part's filename comes
     * from file.getName().
     */
    public void addMultiPartFile(File file, String fileName) {

        Pair<String, File> entry = new Pair<>(fileName, file);
        multiPartFiles.add(entry);

    }

    /**
     * Keys may repeat; each call adds its own form field, sent in call order.
     */
    public void addMultiPartParameter(String key, String value) {

        Pair<String, String> entry = new Pair<>(key, value);
        multiPartParameters.add(entry);

    }

    public void addNameValuePair(String key, String value) {

        params.put(key, value);

    }

    /**
     * Replaces any earlier object; only one body object is kept.
     */
    public void addObjectParameter(Object objectParameter) {

        this.objectParameter = objectParameter;

    }

    /**
     * Called only when this task is the listener of a renewal request from requestTokenRenovation.
     * A 200 saves the returned login and reruns the original call; any other code logs the user
     * out.
     */
    @Override
    public void communicationCompleted(Response response) {

        if (response.getCode() != 200) {
            CommonUtils.logout((FragmentActivity) getContext());
        } else {
            // The cast holds because the renewal response was parsed with a LoginResponse type.
            LoginResponse loginResponse = (LoginResponse) response.getObject();
            saveLoggedUser(loginResponse);
            // The retry copies the task, callback, message, identifier, type, objectParameter and
            // the multipart parts.
            WebService webservice = new WebService(taskType, listener, processMessage, identifier, responseType);
            if (objectParameter != null) {
                webservice.addObjectParameter(objectParameter);
            }
            // The lists are shared by reference with the copy, not duplicated.
            webservice.multiPartParameters = multiPartParameters;
            webservice.multiPartFiles = multiPartFiles;
            // url was stored by doInBackground of the call that got the 401.
            webservice.execute(url);
        }

    }

    /**
     * The renewal task is created without an identifier, so it reports through the one-argument
     * method and this one has nothing to do.
     */
    @Override
    public void communicationCompleted(Response response, char connectionIdentifier) {

    }

    /**
     * Runs on the worker thread and returns the body text for onPostExecute; it returns "" after a
     * file download or when the call fails before a body is read. Only urls[0] is used.
     */
    @Override
    protected String doInBackground(String... urls) {
        // Kept so a 401 retry can call the same URL.
        url = urls[0];
        String response = "";
        okhttp3.Response theResponse;
        doResponse(url);
        try {
            theResponse = client.newCall(request).execute();
            code = theResponse.code();
            message = theResponse.message();
            // When the header is absent mimeType keeps its earlier value, null on a fresh task.
            if (theResponse.header("Content-Type") != null) {
                mimeType = theResponse.header("Content-Type");
            }

            if (identifier == 'Y') {

                // The prefix is "FILE_" plus a yyyyMMdd_HHmmss timestamp; createTempFile adds a
                // random part and the suffix.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "FILE_" + timeStamp + "_";
                // Example: "image/png" maps to "png", giving a ".png" suffix below.
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // A null extension gives the default ".tmp" suffix. Otherwise the extension follows
                // a dot after the random part.
                fileDownload = File.createTempFile(imageFileName, extension == null ? null : "." + extension, (listener.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
                BufferedSink sink;
                sink = Okio.buffer(Okio.sink(fileDownload));
                try {
                    // Copies the whole body to disk; the sink and the response are closed even if
                    // the copy throws.
                    sink.writeAll(theResponse.body().source());
                } finally {
                    sink.close();
                    theResponse.close();
                }

            } else {
                // string() reads the full body and closes it.
                response = theResponse.body().string();
            }
            // This IOException is thrown after the body or file is already stored and is caught
            // just below, so a 404 or 500 still reaches onPostExecute with its code and body.
            if (!theResponse.isSuccessful())
                throw new IOException("Unexpected code " + theResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
        }

        return response;
    }

    /**
     * Delegates to the listener, so a renewal task whose listener is this one uses the original
     * caller's Context.
     */
    @Override
    public Context getContext() {
        return listener.getContext();
    }

    /**
     * Runs on the main thread and switches on code: handled statuses get their own actions, all
     * others become a Response for the listener.
     */
    @Override
    protected void onPostExecute(String jsonResponse) {
        try {
            // The dialog exists only if a message was given, since onPreExecute creates it only
            // then.
            if (processMessage != null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (code) {
                // No status was received, as after a timeout or with no network, so the listener
                // gets code 0 and a generic problem message.
                case 0:

                    Response response = new Response();
                    response.setCode(code);
                    response.setMessage(listener.getContext().getString(R.string.Communication_problem));
                    if (identifier == ' ') {
                        listener.communicationCompleted(response);
                    } else {
                        listener.communicationCompleted(response, identifier);
                    }

                    return;
                // The body is parsed with responseType, or is wrapped as a FileResponse for 'Y'. A
                // null responseType leaves the object null.
                default:
                    // Though default comes first, 401, 409, 422, 505 and 406 still go to their own
                    // labels; every other status, 200 included, lands here.
                    Gson gson = new Gson();
                    response = new Response();

                    if (identifier == 'Y') {
                        FileResponse fileResponse = new FileResponse();
                        fileResponse.setFile(fileDownload);
                        fileResponse.setMimeType(mimeType);
                        response.setObject(fileResponse);
                    } else if (responseType != null) {
                        // A body that doesn't fit responseType makes fromJson throw; the catch
                        // below logs it and no callback is made.
                        response.setObject(gson.fromJson(jsonResponse, responseType));
                    }
                    response.setCode(code);
                    response.setMessage(message);

                    if (identifier == ' ') {
                        listener.communicationCompleted(response);
                    } else {
                        listener.communicationCompleted(response, identifier);
                    }

                    return;

                // The callback comes only from the retried request, not from this one. A 401 to
                // the renewal itself goes to the task that asked for it, which logs out.
                case 401:
                    if (listener instanceof WebService) {
                        response = new Response();
                        response.setCode(code);
                        listener.communicationCompleted(response);
                    } else {
                        // This task becomes the renewal's listener, so the retry starts from
                        // communicationCompleted(Response).
                        requestTokenRenovation();
                    }
                    return;

                // 409 and 505 both open the update screen as a fresh task with the back stack
                // cleared.
                case 409:

                    showUpdateActivity();
                    return;

                case 422://error de validación en el request.

                    // A 422 body holds field errors; processErrors shows the first one.
                    processErrors(jsonResponse, message);
                    return;

                case 505:

                    showUpdateActivity();
                    return;

                case 406:

                    // 406 clears the stored session and returns to the intro screen.
                    CommonUtils.logout(listener.getContext());
                    return;
            }
        } catch (Exception e) {
            // This also catches exceptions thrown inside the listener's callbacks, so they never
            // reach the caller.
            Crashlytics.logException(e);
        }

    }

    /**
     * Expects a body like {"errors":{"email":["taken"]}} and shows "taken", the first message of
     * the first key that keys() yields. If the JSON lacks that shape, it shows a Snackbar with the
     * generic error text followed by httpMessage.
     */
    private void processErrors(String jsonResponse, String httpMessage) {

        try {

            JSONObject errors = new JSONObject(jsonResponse).getJSONObject("errors");
            String firstKey = errors.keys().next();
            String firstMessage = errors.getJSONArray(firstKey).getString(0);
            Toast.makeText(listener.getContext(), firstMessage, Toast.LENGTH_LONG).show();

        } catch (JSONException e) {

            e.printStackTrace();
            // Needs the listener's Context to be an AppCompatActivity; 5000 is the duration in
            // milliseconds.
            Snackbar.make(
                    ((AppCompatActivity) listener.getContext()).findViewById(android.R.id.content),
                    listener.getContext().getString(R.string.Error_ocurred) + httpMessage,
                    5000).show();

        }
    }

    /**
     * Sends a PUT to the renewal endpoint with the stored user's email, id and refresh token,
     * showing a spinner with the loading text. It reads "userInfo", so it needs an earlier
     * saveLoggedUser; this task is the listener, so the result arrives in
     * communicationCompleted(Response).
     */
    private void requestTokenRenovation() {
        Type loginType = new TypeToken<LoginResponse>() {
        }.getType();
        SharedPreferences userData = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        User loggedUser = new Gson().fromJson(userData.getString("userInfo", ""), User.class);
        WebService webService = new WebService(PUT_TASK, this, getContext().getString(R.string.loading), loginType);
        String renewalUrl = WebService.SERVER + "//api/public/user/logintoken";
        RenovationTokenRequest tokenRequest = new RenovationTokenRequest();
        tokenRequest.setEmail(loggedUser.getEmail());
        tokenRequest.setUser_id(loggedUser.getId());
        tokenRequest.setRemember_token(userData.getString("refresh_token", ""));
        webService.addObjectParameter(tokenRequest);
        webService.execute(renewalUrl);
    }

    /**
     * Stores the login for later requests: the user as JSON, the token with a "Bearer " prefix for
     * the Authorization header, and the user's remember token as the refresh token that
     * requestTokenRenovation sends. apply makes the new values visible to later reads at once.
     */
    private void saveLoggedUser(LoginResponse response) {
        SharedPreferences userData = getContext().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        Gson gson = new Gson();
        String infoJson = gson.toJson(response.getUser());
        editor.putString("userInfo", infoJson);
        editor.putString("token", "Bearer " + response.getToken());
        editor.putString("refresh_token", response.getUser().getRemember_token());
        editor.apply();
    }

    /**
     * Runs on the main thread before doInBackground.
     */
    @Override
    protected void onPreExecute() {

        if (processMessage != null) {
            showProgressDialog();
        }
    }

    /**
     * Not cancelable, so the user can't close it while the request runs; onPostExecute dismisses
     * it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(listener.getContext());
        progressDialog.setMessage(processMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The two flags start the update screen in a new task with the old back stack removed.
     */
    private void showUpdateActivity() {
        Intent myIntent = new Intent(listener.getContext(), UpdateAppActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listener.getContext().startActivity(myIntent);
    }

}

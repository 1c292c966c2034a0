/*
 * Registers the device's refreshed Firebase messaging token with the server when a user is signed
 * in, and always saves the token locally. onTokenRefresh reads the token and compares it with the
 * one stored under "tokenFCM" in the "userData" preferences. Only a changed token for a stored
 * user goes to registerTerminal. registerTerminal calls buildRequest, which builds a JSON PUT and
 * stores it in the shared request field, then runs it synchronously. buildRequest must therefore
 * run before the call is executed.
 */
package com.belrovo.mydoctor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.FCMRequest;
import com.belrovo.mydoctor.helper.CommonUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private final MediaType jsonMediaType = MediaType.parse("application/json");
    /**
     * Written by buildRequest and read by registerTerminal right afterwards; it keeps the last
     * request built.
     */
    private Request request;

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences settings = getSharedPreferences("userData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String usuario = settings.getString("userInfo", "");

        // An empty "userInfo" means no one is signed in, so nothing is sent to the server, though
        // the token is still saved below.
        if (!usuario.equals("")) {
            // An unchanged token is not sent again.
            if (!settings.getString("tokenFCM", "").equals(refreshedToken)) {
                FCMRequest codeRequest = new FCMRequest();
                codeRequest.setCode_terminal_app(refreshedToken);
                registerTerminal(codeRequest);
            }
        }

        // The token is saved even when registration was skipped or failed, so a later refresh with
        // the same token will not resend it.
        editor.putString("tokenFCM", refreshedToken);
        editor.apply();
    }

    /**
     * Solicita al servidor registrar el token del terminal.
     */
    private void registerTerminal(FCMRequest codeTerminalRequest){
        // Each of connect, write and read may take up to 20 seconds before the call fails with an
        // IOException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        String url = WebService.SERVER + "//api/user/registercodeterminal";

        buildRequest(url, codeTerminalRequest);

        try {
            // execute() blocks the calling thread until the response arrives or a timeout passes.
            Response response = client.newCall(request).execute();
            int code = response.code();
            response.message();
            response.body().string();
            // When isSuccessful() is false, an IOException is thrown and only printed. Otherwise
            // any status other than 200 logs the user out.
            if (response.isSuccessful()) {
                if (code != 200) {
                    // logout
                    CommonUtils.logout(this);
                }
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Construye el request a enviar.
     */
    private void buildRequest(String url, FCMRequest body) {
        try {
            Request.Builder builder;
            builder = new Request.Builder().url(url);
            builder.addHeader("version", "1.1");
            builder.addHeader("compilation","1");
            builder.addHeader("module","2");
            SharedPreferences settings = getSharedPreferences("userData",
                    Context.MODE_PRIVATE);
            // The Authorization header is added only when a "token" entry exists, and its stored
            // value is sent as is.
            if (settings.contains("token")) {
                builder.addHeader("Authorization", settings.getString("token",""));
            }
            builder.addHeader("Accept", "application/json");
            // serializeNulls makes unset fields of the request appear as JSON null rather than
            // being left out.
            String json = new GsonBuilder().serializeNulls().create().toJson(body, FCMRequest.class);
            request = builder.put(RequestBody.create(jsonMediaType, json)).build();
        } catch (Exception e) {
            // On any failure the exception is only logged, and the request field is not replaced.
            Log.e("FCM", e.getLocalizedMessage(), e);
        }
    }
}

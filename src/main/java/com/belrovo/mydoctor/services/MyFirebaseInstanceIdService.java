package com.belrovo.mydoctor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.a.g;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrovo.mydoctor.communication.request.FCMRequest;
import com.belrovo.mydoctor.helper.CommonUtils;

import http.aa;
import http.ab;
import http.u;
import http.w;
import http.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private final u jsonMediaType = u.a("application/json");
    private z request;

    @Override
    public void onTokenRefresh() {

        // This runs on every token refresh, whether or not a user is stored.
        String refreshedToken = FirebaseInstanceId.a().d();
        SharedPreferences settings = getSharedPreferences("userData",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String usuario = settings.getString("userInfo", "");

        // The server is contacted only when a user is stored under "userInfo" and the new token
        // differs from the one saved under "tokenFCM". With no stored user, nothing is sent.
        if (!usuario.equals("")) {
            if (!settings.getString("tokenFCM", "").equals(refreshedToken)) {
                FCMRequest codeRequest = new FCMRequest();
                codeRequest.setCode_terminal_app(refreshedToken);
                registerTerminal(codeRequest);
            }
        }

        // The token is saved whatever happened above, so a later refresh with the same value sends
        // nothing.
        editor.putString("tokenFCM", refreshedToken);
        editor.apply();
    }

    /**
     * Solicita al servidor registrar el token del terminal.
     */
    private void registerTerminal(FCMRequest codeTerminalRequest){
        w client = new w.a_2()
                .a(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .a();

        String url = "https://www.health-portal.example//api/user/registercodeterminal";

        // buildRequest sets the field request, which the call below reads. If buildRequest throws,
        // it only logs and leaves the field unchanged.
        buildRequest(url, codeTerminalRequest);

        try {
            ab response = client.a(request).a();
            int code = response.b();
            response.d();
            response.g().d();
            // When c() is false, an IOException is thrown and only printed. When it is true, any
            // status other than 200 logs the user out.
            if (response.c()) {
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
            z.a_2 builder;
            builder = new z.a_2().a(url);
            builder.b("version", "1.1");
            builder.b("compilation","1");
            builder.b("module","2");
            SharedPreferences settings = getSharedPreferences("userData",
                    Context.MODE_PRIVATE);
            // The Authorization header is added only when a "token" entry exists.
            if (settings.contains("token")) {
                builder.b("Authorization", settings.getString("token",""));
            }
            builder.b("Accept", "application/json");
            String json = new g().a().b().a(body, FCMRequest.class);
            request = builder.c(aa.a(jsonMediaType, json)).c();
        } catch (Exception e) {
            Log.e("FCM", e.getLocalizedMessage(), e);
        }
    }
}

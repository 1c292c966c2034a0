/*
 * Email-and-password login screen. The login button runs validateInputs and, if both fields pass,
 * sends a PUT to the login endpoint. On a 200 reply the one-argument communicationCompleted saves
 * the response to the userData preferences and registers the device's FCM token. That registration
 * reply is handled under identifier 'A' and on 200 starts CatalogueLoader, whose host callback
 * onLoadFinished opens MainActivity in a cleared task. A forgot-password dialog sends a reset
 * request tagged 'f', answered by toasts in the two-argument callback.
 */
package com.belrovo.mydoctor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.helper.CatalogueLoader;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.FCMRequest;
import com.belrovo.mydoctor.communication.request.ForgotEmailRequest;
import com.belrovo.mydoctor.communication.request.LoginRequest;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;

import java.lang.reflect.Type;

/**
 * Serves as the WebService callback host and as CatalogueLoader's host, so both network replies
 * and the end of catalogue loading come back to this activity.
 */
public class LoginActivity extends AppCompatActivity implements ICommunicationCompleted, CatalogueLoader.CatalogueHost {

    /**
     * The four view fields are assigned in onCreate; validateInputs and the login click read them,
     * so they are only valid after setContentView.
     */
    private EditText passwordField;
    private EditText emailField;
    private TextInputLayout passwordLayout;
    private TextInputLayout emailLayout;

    //Al loguearnos, se guarda en local la info del usuario, que me hará falta después, y el token
    private void saveLoginResponse(LoginResponse loginResponse){
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        Gson gson = new Gson();
        String userInfo = gson.toJson(loginResponse.getUser());
        editor.putString("userInfo",userInfo);
        editor.putString("token","Bearer "+loginResponse.getToken());
        editor.putString("refresh_token",loginResponse.getUser().getRemember_token());
        editor.apply();
        // Ties crash reports to the user id, turned into a string by appending "", so 42 becomes
        // "42". Like the lines above, it needs getUser to be non-null.
        Crashlytics.setUserIdentifier(loginResponse.getUser().getId()+"");
    }

    //Función para la petición de servicio de pedir el reseteo de una contraseña. La respuesta por parte del servidor se envía por email
    private void requestPasswordReset(String email){
        // Tagged 'f' with no response type, so the 'f' branch of the two-argument callback decides
        // by status code alone.
        WebService forgotPwdWS = new WebService(WebService.POST_TASK, this, getString(R.string.loading),'f',null);
        ForgotEmailRequest forgotEmailRequest = new ForgotEmailRequest();
        forgotEmailRequest.setEmail(email);
        forgotPwdWS.addObjectParameter(forgotEmailRequest);
        forgotPwdWS.execute(WebService.SERVER + "//api/public/user/rememberpassword");
    }

    private void login(String email, String password){

        // No identifier here, so the reply reaches the one-argument communicationCompleted, which
        // casts the parsed object to LoginResponse.
        Type loginType = new TypeToken<LoginResponse>(){}.getType();
        WebService loginWS = new WebService(WebService.PUT_TASK, this, getString(R.string.loading),loginType);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(email);
        loginRequest.setPassword(password);

        loginWS.addObjectParameter(loginRequest);
        loginWS.execute(WebService.SERVER + "//api/public/user/login");
    }

    //Función para pedir el reseteo de una contraseña, mostrando un cuadro de diálogo en nuestro contexto
    private void showForgotPasswordDialog(){
        AlertDialog.Builder forgotPasswordDialog = new AlertDialog.Builder(this);
        forgotPasswordDialog.setMessage(getString(R.string.introduzcaEmail));

        final EditText emailToReset = new EditText(this);

        forgotPasswordDialog.setView(emailToReset);

        forgotPasswordDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty field fails first. The dialog closes whichever branch runs, so after
                // the toast the user must tap the link again.
                if(emailToReset.getText().toString().length()>0 && CommonUtils.isValidEmail(emailToReset.getText().toString())){
                    dialog.cancel();
                    requestPasswordReset(emailToReset.getText().toString());
                }
                else{
                    Toast.makeText(LoginActivity.this, getString(R.string.InvalidMail),Toast.LENGTH_SHORT).show();
                }
            }
        });
        forgotPasswordDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        forgotPasswordDialog.show();
    }

    //Validaciones rápidas de los inputs de email y contraseña
    private boolean validateInputs(){
        // Clears both errors first, so a message from an earlier attempt disappears once the field
        // is corrected.
        passwordLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // The email is checked first and the method returns at the first failure, so at most one
        // error shows at a time.
        if(!(email.trim().length()>0 && CommonUtils.isValidEmail(email))){
            emailLayout.setError(getString(R.string.invalidEmail));
            return false;
        }

        // trim is only used for the emptiness test: "   " fails, but " pw " passes and is sent
        // with its spaces.
        if(!(password.trim().length()>0)){
            passwordLayout.setError(getString(R.string.invalidPassword));
            return false;
        }

        return true;
    }

    //Registro en el servidor del token FCM del terminal
    private void registerFcmToken(){
        Type loginType = new TypeToken<LoginResponse>(){}.getType();
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        // Tagged 'A' so the two-argument callback can start catalogue loading on 200. A missing
        // tokenFCM is sent as the empty default.
        WebService fcmWS = new WebService(WebService.PUT_TASK, this,getString(R.string.loading),'A',loginType);
        FCMRequest fcmRequest = new FCMRequest();
        fcmRequest.setCode_terminal_app(userPreferences.getString("tokenFCM",""));
        fcmWS.addObjectParameter(fcmRequest);
        fcmWS.execute(WebService.SERVER + "//api/user/registercodeterminal");
    }

    @Override
    public void communicationCompleted(Response response, char connectionIdentifier) {
        switch (connectionIdentifier) {
            case 'A':
                if (response.getCode() == 200) {
                    CatalogueLoader loader = new CatalogueLoader(this);
                    loader.loadCatalogues();
                }
                else {
                    // On failure the user stays on this screen with the snackbar; the catalogues
                    // are not loaded and MainActivity does not open.
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                }
                break;

            case 'f':
                // Each branch of the 'f' reply returns: 200 confirms the email was sent, 403 says
                // the user does not exist, and any other code shows the server message.
                if (response.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, getString(R.string.EmailSent),Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (response.getCode() == 403){
                    Toast.makeText(LoginActivity.this, getString(R.string.UserNotExist),Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                    return;
                }
        }
    }

    //Abre MainActivity en una tarea nueva, limpiando la pila de actividades
    @Override
    public void onLoadFinished() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = (EditText)findViewById(R.id.editTextEmail);
        passwordField = (EditText)findViewById(R.id.editTextPwd);

        emailLayout = (TextInputLayout)findViewById(R.id.textInputEmail);
        passwordLayout = (TextInputLayout)findViewById(R.id.textInputPassword);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless validation passes, and the field texts go to the server
                // untrimmed.
                if(validateInputs()){
                    login(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        findViewById(R.id.textViewForgotPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
    }

    @Override
    public void communicationCompleted(Response response) {
        switch (response.getCode()) {
            case 200:
                // The cast relies on the LoginResponse type given in login(); the user is saved
                // before the FCM registration starts.
                saveLoginResponse((LoginResponse) response.getObject());
                registerFcmToken();
                break;
            case 403:
                LoginResponse loginResponse = (LoginResponse) response.getObject();
                Snackbar.make(findViewById(android.R.id.content), loginResponse.getMessage(), 5000).show();
                break;

            default:
                // Other codes show the fixed emailUserError text, not response.getMessage as the
                // other handlers do.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.emailUserError), 5000).show();
                break;
        }
    }
}

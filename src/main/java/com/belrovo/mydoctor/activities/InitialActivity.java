/*
 * Entry screen that decides where the user goes at launch and offers login, registration and a
 * password reset. onCreate first sends any verification deep link to the server. Then, if a user
 * JSON is stored under userInfo in the userData preferences, it forwards to MainActivity with an
 * optional consultation id and finishes. Otherwise the buttons open LoginActivity or
 * RegisterActivity, or a dialog that collects an email for a reset request. Replies arrive through
 * the ICommunicationCompleted callbacks: the two-argument one reports verification results and the
 * one-argument one reports reset results, as a toast or, for unexpected codes, a snackbar.
 */
package com.belrovo.mydoctor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.ForgotEmailRequest;
import com.belrovo.mydoctor.communication.request.VerificationUserRequest;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.helper.CommonUtils;

/**
 * Serves as its own WebService callback host: getContext supplies the Context for requests, and
 * the two communicationCompleted overloads receive their replies.
 */
public class InitialActivity extends AppCompatActivity implements ICommunicationCompleted{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login screens write this "userData" file; here it is only read, to decide whether
        // login can be skipped.
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        Uri deepLinkData=null;
        // getDataString is null when the activity starts without a URI, such as from the launcher,
        // so both deep-link checks below test for null first.
        final String deepLinkStr = getIntent().getDataString();

        //Datos del deeplink
        if (deepLinkStr!=null) {
            // The match is a substring test anywhere in the URI. email, token and id come from the
            // query string; any that is absent is passed on as null, unchecked.
            if (deepLinkStr.contains("/user/verification")) {
                deepLinkData = Uri.parse(deepLinkStr);
                verifyUser(deepLinkData.getQueryParameter("email"), deepLinkData.getQueryParameter("token"), deepLinkData.getQueryParameter("id"));
            }

        }

        //Comprobamos si el usuario se ha logueado correctamente alguna vez, en cuyo caso le mandamos directo a MainActivity
        if (!userPreferences.getString("userInfo", "").equals("")) {
            // A non-empty userInfo means a login was saved earlier. A verification link can still
            // trigger verifyUser above in the same launch.
            Intent mainIntent = new Intent(InitialActivity.this, com.belrovo.mydoctor.MainActivity.class);
            if (getIntent().hasExtra("register_id")) {
                // The register_id extra must be a numeric string: "17" sends idConsultation 17,
                // while anything else, or a non-String extra, throws NumberFormatException and
                // ends onCreate.
                mainIntent.putExtra("idConsultation", Integer.valueOf(getIntent().getStringExtra("register_id")));
            }
            else if(deepLinkStr!=null && deepLinkStr.contains("/patient/consultation")){
                // For a link ending in "/patient/consultation/42", with or without a trailing slash
                // or a query, the last path segment is "42", sent as idConsultation 42. A
                // non-numeric segment throws NumberFormatException.
                int idConsultation = Integer.valueOf(Uri.parse(deepLinkStr).getLastPathSegment());
                mainIntent.putExtra("idConsultation", idConsultation);
            }
            startActivity(mainIntent);
            // finish() does not return from onCreate, so the layout and listeners below are still
            // set up on an activity that is finishing; the 200 verification reply tests
            // isFinishing for this reason.
            finish();
        }

        setContentView(R.layout.activity_initial);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(InitialActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });

        findViewById(R.id.textViewForgotPwd).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(InitialActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });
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

                // An empty field fails before isValidEmail is called. On failure only the toast
                // shows, and the AlertDialog button still closes the dialog, so the user has to
                // tap the link again to retry.
                if(emailToReset.getText().toString().length()>0 && CommonUtils.isValidEmail(emailToReset.getText().toString())){
                    dialog.cancel();
                    requestPasswordReset(emailToReset.getText().toString());
                }
                else{
                    Toast.makeText(InitialActivity.this, getString(R.string.InvalidMail),Toast.LENGTH_SHORT).show();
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

    //Función para la petición de servicio de pedir el reseteo de una contraseña. La respuesta por parte del servidor se envía por email
    private void requestPasswordReset(String email){
        // Built with no identifier char and no response type. The one-argument
        // communicationCompleted, whose texts match a reset request, therefore reads only the
        // status code and never the response object.
        WebService forgotPwdWS = new WebService(WebService.POST_TASK, this, getString(R.string.loading),null);
        ForgotEmailRequest forgotEmailRequest = new ForgotEmailRequest();
        forgotEmailRequest.setEmail(email);
        forgotPwdWS.addObjectParameter(forgotEmailRequest);
        forgotPwdWS.execute(WebService.SERVER + "//api/public/user/rememberpassword");
    }

    //Función para la petición al servicio de verificación de un usuario. El objeto Response se trata en communicationCompleted
    private void verifyUser(String email,String token, String id){

        // The LoginResponse.class type lets a 403 reply carry a LoginResponse, which the
        // two-argument callback casts to read the server's message. That callback does not check
        // the 'a' identifier.
        WebService verificationWS = new WebService(WebService.PUT_TASK, this,getString(R.string.loading), 'a', LoginResponse.class );
        VerificationUserRequest verificationUserRequest = new VerificationUserRequest();
        verificationUserRequest.setEmail(email);
        verificationUserRequest.setId(id);
        verificationUserRequest.setToken(token);
        verificationWS.addObjectParameter(verificationUserRequest);
        verificationWS.execute(WebService.SERVER + "//api/public/user/verification");
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void communicationCompleted(Response response, char connectionIdentifier) {
        String toastMessage="";
        // Code 200 means verified, 403 shows the server's own text, and any other code shows a
        // snackbar and returns before the toast line.
        switch(response.getCode()){
            case 200:
                // Verified. LoginActivity opens unless a stored user already sent this activity on
                // to MainActivity; it finishes, and the toast below still shows.
                if (!isFinishing()) {
                    startActivity(new Intent(InitialActivity.this,LoginActivity.class));
                }
                finish();
                toastMessage = getString(R.string.CorrectVerification);
                break;
            case 403:
                // The cast holds only because verifyUser asked WebService to parse replies as
                // LoginResponse.
                toastMessage = ((LoginResponse)response.getObject()).getMessage();
                break;

            default:
                // 5000 is a custom snackbar duration in milliseconds; response.getMessage supplies
                // the text here instead of a string resource.
                Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                return;
        }
        Toast.makeText(this, toastMessage,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void communicationCompleted(Response response) {
        String toastMessage="";

        switch (response.getCode()) {
            case 200:
                toastMessage = getString(R.string.EmailSent);
                break;
            case 403:
                // A 403 shows the fixed UserNotExist text, because this request carries no typed
                // response with a server message.
                toastMessage = getString(R.string.UserNotExist);
                break;
            default:
                Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                return;
        }
        Toast.makeText(this, toastMessage,Toast.LENGTH_SHORT).show();
    }
}

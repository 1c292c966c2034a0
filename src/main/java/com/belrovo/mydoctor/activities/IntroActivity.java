/*
 * Launch screen that combines a six-page swipeable intro with email, Facebook and Google login.
 * onCreate handles a verification deep link and the stored-user shortcut to MainActivity, then
 * builds the pager and both social sign-ins, each starting from a signed-out state. A social token
 * goes to the loginSocial endpoint. A 200 reply is saved to the userData preferences and triggers
 * FCM token registration; that reply's 200 starts CatalogueLoader, and onLoadFinished then opens
 * MainActivity in a fresh task. communicationCompleted separates replies by the identifier chars
 * 'g', 'A' and 'h', and the one-argument overload handles password reset replies.
 */
package com.belrovo.mydoctor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.FCMRequest;
import com.belrovo.mydoctor.communication.request.ForgotEmailRequest;
import com.belrovo.mydoctor.communication.request.SocialRequest;
import com.belrovo.mydoctor.communication.request.VerificationUserRequest;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.fragments.IntroFragment;
import com.belrovo.mydoctor.helper.CatalogueLoader;
import com.belrovo.mydoctor.helper.CommonUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements CatalogueHost so that a CatalogueLoader built with this activity can report back
 * through onLoadFinished, the last step of a social login.
 */
public class IntroActivity extends AppCompatActivity implements ICommunicationCompleted, CatalogueLoader.CatalogueHost{

    /**
     * Created in setupFacebookLogin. Every onActivityResult must forward to it, otherwise the
     * LoginButton callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Kept after setup both to build the sign-in intent and to sign out when the server rejects a
     * social login.
     */
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        Uri deepLinkData=null;
        final String deepLinkStr = getIntent().getDataString();

        //Datos del deeplink
        if (deepLinkStr!=null) {
            // Same substring match as in the other entry screen; missing query parameters reach
            // verifyUser as null.
            if (deepLinkStr.contains("/user/verification")) {
                deepLinkData = Uri.parse(deepLinkStr);
                verifyUser(deepLinkData.getQueryParameter("email"), deepLinkData.getQueryParameter("token"), deepLinkData.getQueryParameter("id"));
            }

        }

        //Comprobamos si el usuario se ha logueado correctamente alguna vez, en cuyo caso le mandamos directo a MainActivity
        if (!userPreferences.getString("userInfo", "").equals("")) {
            Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
            if(getIntent().hasExtra("register_id")) {
                // Only a numeric string works here: "17" gives idConsultation 17, and anything
                // else throws NumberFormatException.
                mainIntent.putExtra("idConsultation", Integer.valueOf(getIntent().getStringExtra("register_id")));
            }else if(deepLinkStr!=null && deepLinkStr.contains("/patient/consultation")){
                // For a link ending in "/consultation/42", with or without a trailing slash or a
                // query, the last path segment gives 42. A non-numeric segment throws
                // NumberFormatException.
                int idConsultation = Integer.valueOf(Uri.parse(deepLinkStr).getLastPathSegment());
                mainIntent.putExtra("idConsultation", idConsultation);
            }
            startActivity(mainIntent);
            // onCreate keeps running after finish(), so the pager and both social setups below are
            // still built for the finishing activity.
            finish();
        }

        //Solo se permite la orientación de retrato en esta actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Ocultamos el titulo de la ventana
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Must stay after requestWindowFeature, because Android throws if a window feature is
        // requested once content has been set.
        setContentView(R.layout.activity_intro);
        
        ViewPager viewPager = findViewById(R.id.pager);
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        CircleIndicator indicator = findViewById(R.id.indicator);

        viewPager.setAdapter(pagerAdapter);
        // Binds the indicator dots to the pager, one dot per adapter page.
        indicator.setViewPager(viewPager);

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(IntroActivity.this, LoginActivity.class);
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
                Intent registerIntent = new Intent(IntroActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });

        this.setupFacebookLogin();
        this.setupGoogleSignIn();
    }

    /**
     * A FragmentStatePagerAdapter drops fragments that leave the screen and keeps only their saved
     * state, so pages are rebuilt from IntroFragment.newInstance as they come back into view.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // A fixed page count: positions 0 to 5 reach getItem, so IntroFragment.newInstance
            // must accept each of those indexes, and the indicator shows six dots.
            return 6;
        }

        @Override
        public Fragment getItem(int i) {
            return IntroFragment.newInstance(i);
        }
    }

    private void setupGoogleSignIn() {

        // requestIdToken with the web client id makes a successful account carry an ID token;
        // without it getIdToken returns null. That token is what loginSocial sends as the "google"
        // credential.
        this.googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build());

        // Clears any cached Google account, so the next button tap shows the account chooser
        // instead of quietly reusing the previous user.
        this.googleSignInClient.signOut();

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = IntroActivity.this.googleSignInClient.getSignInIntent();
                // 234 is matched again in onActivityResult to pick out this result from
                // Facebook's.
                startActivityForResult(signInIntent, 234);
            }
        });
    }

    private void setupFacebookLogin(){
        this.callbackManager=CallbackManager.Factory.create();

        // Ending any earlier Facebook session makes each button press start a new login and yield
        // a new access token.
        LoginManager.getInstance().logOut();

        LoginButton loginButton = findViewById(R.id.login_button);
        // Asks for email, which the user can decline in Facebook's own screen; onSuccess checks
        // for that below.
        loginButton.setReadPermissions("email");

        loginButton.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // getPermissions holds only the granted permissions. If email is missing the
                // dialog asks again; otherwise the access token string goes to the server.
                if(!loginResult.getAccessToken().getPermissions().contains("email")){
                    showEmailPermissionDialog();
                }
                else{
                    String accessToken = loginResult.getAccessToken().getToken();
                   loginSocial("facebook", accessToken);
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error both sign out, so a half-finished session does not carry into
                // the next attempt.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onError(FacebookException exception) {
                LoginManager.getInstance().logOut();
            }
        });
    }

    //Si el usuario haya canceleado en la lista de pemisos el de email para facebook, se le molesta un poco más xD
    private void showEmailPermissionDialog(){
        // Yes asks again for email alone through the LoginManager singleton, the same manager the
        // LoginButton callback is registered with, so the result runs the onSuccess check once
        // more. No signs out.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.EmailPermissionRequired))
                .setMessage(R.string.EmailPermissionMsg)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        List<String> permissions = new LinkedList<String>();
                        permissions.add("email");

                        LoginManager.getInstance().logInWithReadPermissions(IntroActivity.this, permissions);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginManager.getInstance().logOut();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager goes first and only acts on its own request codes; the Google
        // result is then picked out by 234.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        //Resultado del login con Google
        if (requestCode == 234) {
            // Failure or cancellation is not raised here; it comes out of getResult in
            // handleGoogleSignInResult as an ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. The status code is only logged,
            // so the user sees no message and no server call is made.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String accessTokenGoogle = account.getIdToken();
            loginSocial("google", accessTokenGoogle);
        } catch (ApiException e) {
            Log.w("GoogleLogin", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    //Función para la petición al servicio de login con una red social (facebook o google)
    private void loginSocial(String provider, String token){
        // The TypeToken tells WebService to parse the reply into a LoginResponse, which the 'g'
        // branch then casts.
        Type loginType = new TypeToken<LoginResponse>(){}.getType();
        WebService loginSocialWS = new WebService(WebService.PUT_TASK, this, getString(R.string.loading), 'g', loginType);
        SocialRequest socialRequest = new SocialRequest();
        // Callers pass "facebook" or "google" as the provider, together with that provider's
        // token.
        socialRequest.setProvier(provider);
        socialRequest.setToken(token);
        loginSocialWS.addObjectParameter(socialRequest);
        loginSocialWS.execute(WebService.SERVER + "//api/public/user/loginSocial");
    }

    //Función para la petición al servicio de verificación de un usuario. El objeto Response se trata en communicationCompleted
    private void verifyUser(String email,String token, String id){

        // Tagged 'h' so the two-argument callback can send its reply to the verification branch.
        WebService verificationWS = new WebService(WebService.PUT_TASK, this,getString(R.string.loading), 'h', LoginResponse.class );
        VerificationUserRequest verificationUserRequest = new VerificationUserRequest();
        verificationUserRequest.setEmail(email);
        verificationUserRequest.setId(id);
        verificationUserRequest.setToken(token);
        verificationWS.addObjectParameter(verificationUserRequest);
        verificationWS.execute(WebService.SERVER + "//api/public/user/verification");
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

                // An empty field fails before isValidEmail runs. The AlertDialog button closes the
                // dialog even on failure, so retrying means reopening it.
                if(emailToReset.getText().toString().length()>0 && CommonUtils.isValidEmail(emailToReset.getText().toString())){
                    dialog.cancel();
                    requestPasswordReset(emailToReset.getText().toString());
                }
                else{
                    Toast.makeText(IntroActivity.this, getString(R.string.InvalidMail),Toast.LENGTH_SHORT).show();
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
        // No identifier and no response type: the one-argument communicationCompleted reads only
        // the status code.
        WebService forgotPwdWS = new WebService(WebService.POST_TASK, this, getString(R.string.loading),null);
        ForgotEmailRequest forgotEmailRequest = new ForgotEmailRequest();
        forgotEmailRequest.setEmail(email);
        forgotPwdWS.addObjectParameter(forgotEmailRequest);
        forgotPwdWS.execute(WebService.SERVER + "//api/public/user/rememberpassword");
    }

    //Al loguearnos, se guarda en local la info del usuario, que me hará falta después, y el token
    private void saveLoginResponse(LoginResponse loginResponse){
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        Gson gson = new Gson();
        // userInfo is the key onCreate checks to skip login on the next launch. The token is
        // stored with a "Bearer " prefix, so "abc" becomes "Bearer abc". apply writes to disk in
        // the background, but reads through the same preferences see the new values at once.
        String userInfo = gson.toJson(loginResponse.getUser());
        editor.putString("userInfo",userInfo);
        editor.putString("token","Bearer "+loginResponse.getToken());
        editor.putString("refresh_token",loginResponse.getUser().getRemember_token());
        editor.apply();
    }

    //Registro en el servidor del token FCM del terminal
    private void registerFcmToken(){
        Type loginType = new TypeToken<LoginResponse>(){}.getType();
        SharedPreferences userPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        // Tagged 'A' so that its 200 reply moves on to loading catalogues. If no tokenFCM was
        // stored, the default empty string is sent.
        WebService fcmWS = new WebService(WebService.PUT_TASK, this,getString(R.string.loading),'A',loginType);
        FCMRequest fcmRequest = new FCMRequest();
        fcmRequest.setCode_terminal_app(userPreferences.getString("tokenFCM",""));
        fcmWS.addObjectParameter(fcmRequest);
        fcmWS.execute(WebService.SERVER + "//api/user/registercodeterminal");
    }

    //Abre MainActivity en una tarea nueva, limpiando la pila de actividades
    @Override
    public void onLoadFinished() {
        Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. The pair removes this activity and
        // any login screens from the back stack, so Back does not return to them.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void communicationCompleted(Response response, char connectionIdentifier) {
        String toastMessage="";
        switch (connectionIdentifier) {
            case 'g':
                LoginResponse loginResponse = null;
                switch (response.getCode()) {
                    case 200:
                        loginResponse = (LoginResponse) response.getObject();
                        saveLoginResponse(loginResponse);
                        registerFcmToken();
                        // Returns before the sign-out lines below, so the provider session stays
                        // open while the 'A' request follows.
                        return;

                    case 403:
                        // On 403 the reply object is a LoginResponse, as requested in loginSocial,
                        // and it carries the server's message.
                        loginResponse = (LoginResponse) response.getObject();
                        Snackbar.make(findViewById(android.R.id.content), loginResponse.getMessage(), 5000).show();
                        break;

                    default:
                        Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                        break;
                }
                // Reached after 403 or any other code. Both providers are signed out whichever one
                // was used, so the next press starts a new login.
                LoginManager.getInstance().logOut();
                googleSignInClient.signOut();
                break;

            case 'A':
                if (response.getCode() == 200) {
                    // Handed this activity as its host; once loading ends, onLoadFinished opens
                    // MainActivity.
                    CatalogueLoader loader = new CatalogueLoader(this);
                    loader.loadCatalogues();
                }
                else{
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                    LoginManager.getInstance().logOut();
                    // A failed FCM registration signs out of both providers, just like a failed
                    // social login.
                    googleSignInClient.signOut();
                }
                break;

            case 'h':
                LoginResponse verifyResponse;
                switch (response.getCode()) {
                    case 200:
                        // Verified. LoginActivity opens unless a stored user already sent this
                        // activity on to MainActivity; it finishes, and the toast after the switch
                        // still shows.
                        if (!isFinishing()) {
                            startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                        }
                        finish();
                        toastMessage = getString(R.string.CorrectVerification);
                        break;
                    case 403:
                        // This cast matches the LoginResponse.class passed in verifyUser.
                        verifyResponse = (LoginResponse) response.getObject();
                        toastMessage = verifyResponse.getMessage();
                        break;

                    default:
                        Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                        // The return skips the toast below, so only the snackbar shows for
                        // unexpected codes.
                        return;
                }
                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void communicationCompleted(Response response) {
        String toastMessage = "";

        // Replies to requestPasswordReset. 403 shows a fixed text, because that request asks for
        // no response object.
        switch (response.getCode()) {
            case 200:
                toastMessage = getString(R.string.EmailSent);
                break;
            case 403:
                toastMessage = getString(R.string.UserNotExist);
                break;
            default:
                Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                return;
        }
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
    }
}

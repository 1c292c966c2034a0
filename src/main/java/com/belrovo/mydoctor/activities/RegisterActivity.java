/*
 * Collects a new user's personal details, password and two acceptances, checks them locally and
 * posts them to the public register endpoint. The register button runs validateForm and, only if
 * that passes, submitRegistration. communicationCompleted(Response) then shows either the server
 * message or a confirmation dialog that closes the screen. The birth date is picked in a
 * DatePickerDialog, shown as dd/MM/yyyy and re-formatted as yyyy-MM-dd for the request. The legal
 * texts open in TextActivity.
 */
package com.belrovo.mydoctor.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.RegisterRequest;
import com.belrovo.mydoctor.communication.response.RegisterResponse;
import com.belrovo.mydoctor.communication.response.Response;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity implements ICommunicationCompleted {

    private EditText nameEditText;
    private TextInputLayout nameLayout;
    private EditText surnameEditText;
    private TextInputLayout surnameLayout;
    private TextInputLayout surname2Layout;
    private EditText surname2EditText;
    private EditText birthDateEditText;
    private TextInputLayout birthDateLayout;
    private EditText phoneEditText;
    private TextInputLayout phoneLayout;
    private EditText emailEditText;
    private TextInputLayout emailLayout;
    private EditText passwordEditText;
    private TextInputLayout passwordLayout;
    private EditText password2EditText;
    private TextInputLayout password2Layout;
    private CheckBox legalCheckBox;
    private CheckBox privacyCheckBox;
    private TextView conditionsView;
    private TextView privacyView;
    /**
     * Built once in setupDatePicker, starting on the current date; the birth date field's click
     * listener shows it.
     */
    private DatePickerDialog birthDateDialog;
    /**
     * Display format shared by the picker callback, which writes the field text, and by
     * submitRegistration, which parses that text back.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only when a date is picked; the request reads the date from the text field, not from
     * here.
     */
    private Calendar selectedDate;

    /**
     * Clears every field error first so none from an earlier attempt remains. It then checks in a
     * fixed order and stops at the first failure: name, email, password length, password content,
     * password match, legal box, privacy box. Surname, second surname, birth date and phone are
     * not checked, and at most one message shows per tap.
     */
    private boolean validateForm() {
        nameLayout.setError(null);
        surnameLayout.setError(null);
        surname2Layout.setError(null);
        birthDateLayout.setError(null);
        phoneLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        password2Layout.setError(null);

        View rootLayout = findViewById(android.R.id.content);
        boolean valid = true;
        String text = null;
        // Whitespace alone counts as empty.
        if (nameEditText.getText().toString().trim().isEmpty()) {
            text = getString(R.string.NameRequired);
            nameLayout.setError(getString(R.string.NameRequired));
            valid = false;
        } else if (emailEditText.getText().toString().trim().isEmpty() || !CommonUtils.isValidEmail(emailEditText.getText().toString())) {
            text = getString(R.string.EmailRequired);
            emailLayout.setError(getString(R.string.EmailRequired));
            valid = false;
        } else if (passwordEditText.getText().toString().trim().length() < 8) {
            text = getString(R.string.PasswordCharacters);
            passwordLayout.setError(getString(R.string.PasswordCharacters));
            valid = false;
        } else if (!passwordEditText.getText().toString().matches(".*\\d+.*") || !passwordEditText.getText().toString().matches(".*[a-zA-Z].*")) {
            text = getString(R.string.PassordAtLeastNumber);
            passwordLayout.setError(getString(R.string.PassordAtLeastNumber));
            valid = false;
        } else if (!passwordEditText.getText().toString().equals(password2EditText.getText().toString())) {
            text = getString(R.string.PasswordsNotMatch);
            password2Layout.setError(getString(R.string.PasswordsNotMatch));
            valid = false;
        } else {
            // Checkbox failures set no field error and appear only in the Snackbar.
            if (!legalCheckBox.isChecked()) {
                text = getString(R.string.MustAccept);
                valid = false;
            } else {
                if (!privacyCheckBox.isChecked()) {
                    text = getString(R.string.MustAcceptPrivacity);
                    valid = false;
                }
            }
        }

        // text stays null only when every check passed, so a valid form shows nothing.
        if (text != null) {

            Snackbar.make(rootLayout, text, 5000).show();
        }
        return valid;
    }

    /**
     * Builds and posts the RegisterRequest; the TypeToken tells WebService to read the reply as a
     * RegisterResponse.
     */
    private void submitRegistration() {
        Type type = new TypeToken<RegisterResponse>() {
        }.getType();
        WebService webService = new WebService(WebService.POST_TASK, this, getString(R.string.loading), type);
        RegisterRequest request = new RegisterRequest();
        // Always sent as 1; this method is reached only after validateForm has found both boxes
        // checked.
        request.setAccept_contract(1);
        try {
            // Converts the shown date to the API form, e.g. "07/03/1990" becomes "1990-03-07". If
            // the field is empty or doesn't parse, the ParseException is caught and the request
            // goes out with no birthdate set.
            Date birthDate = dateFormat.parse(birthDateEditText.getText().toString());
            // Locale.US keeps the output digits ASCII whatever the device locale.
            SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            request.setBirthdate(apiFormat.format(birthDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        request.setEmail(emailEditText.getText().toString());
        request.setName(nameEditText.getText().toString());
        request.setPassword(passwordEditText.getText().toString());
        request.setPassword_confirmation(password2EditText.getText().toString());
        request.setSurname1(surnameEditText.getText().toString());
        request.setSurname2(surname2EditText.getText().toString());
        request.setTelephone(phoneEditText.getText().toString());
        webService.addObjectParameter(request);
        webService.execute(WebService.SERVER + "//api/public/user/register");
    }

    /**
     * Must follow setContentView, since the lookups search the activity_register layout; the
     * listeners and setupDatePicker use these fields.
     */
    private void bindViews() {
        nameEditText = (EditText) findViewById(R.id.editTextName);
        nameLayout = (TextInputLayout) findViewById(R.id.textInputName);
        surnameEditText = (EditText) findViewById(R.id.editTextSurname);
        surnameLayout = (TextInputLayout) findViewById(R.id.textInputSurname);
        surname2Layout = (TextInputLayout) findViewById(R.id.textInputSurname2);
        surname2EditText = (EditText) findViewById(R.id.editTextSurname2);
        birthDateEditText = (EditText) findViewById(R.id.editBirthDate);
        birthDateLayout = (TextInputLayout) findViewById(R.id.textInputBirthDate);
        phoneEditText = (EditText) findViewById(R.id.editTextPhone);
        phoneLayout = (TextInputLayout) findViewById(R.id.textInputPhone);
        emailEditText = (EditText) findViewById(R.id.editTextEmail);
        emailLayout = (TextInputLayout) findViewById(R.id.textInputEmail);
        passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        passwordLayout = (TextInputLayout) findViewById(R.id.textInputPassword);
        password2EditText = (EditText) findViewById(R.id.editTextPassword2);
        password2Layout = (TextInputLayout) findViewById(R.id.textInputPassword2);
        legalCheckBox = (CheckBox) findViewById(R.id.checkboxLegalConditions);
        conditionsView = (TextView) findViewById(R.id.textViewConditions);
        privacyView = (TextView) findViewById(R.id.textViewPrivacityPolicity);
        privacyCheckBox = (CheckBox) findViewById(R.id.checkboxPrivacityPolicy);
    }

    /**
     * Must run after bindViews because it attaches to birthDateEditText. The click listener reads
     * birthDateDialog, which is assigned further down in this method, before any click can happen.
     */
    private void setupDatePicker() {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthDateDialog.show();
            }
        });
        Calendar calendar = Calendar.getInstance();
        // The picker is styled by the Holo Light dialog theme and opens on the date current when
        // this runs.
        birthDateDialog = new DatePickerDialog(this, new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog).getThemeResId(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Picker months are zero-based like Calendar's, so choosing 7 March 1990 passes
                // month 2 and the field reads 07/03/1990.
                selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, dayOfMonth);

                birthDateEditText.setText(dateFormat.format(selectedDate.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * On a non-200 code the server's message is shown and the form stays open. On success a
     * non-cancelable dialog shows the mail-sent text, and its only button closes the screen.
     */
    @Override
    public void communicationCompleted(Response response) {
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            View rootLayout = findViewById(android.R.id.content);
            Snackbar.make(rootLayout, response.getMessage(), 5000).show();
            return;
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.MailEnviado))
                .setPositiveButton(getString(R.string.Accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Left empty; this activity reads its reply in the one-argument overload.
     */
    @Override
    public void communicationCompleted(Response response, char method) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Order matters: the layout before bindViews, and bindViews before the listeners and
     * setupDatePicker that use its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm())
                    submitRegistration();
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(RegisterActivity.this, TextActivity.class);
                in.putExtra("title", getString(R.string.POLICYTY_PRIVACITY));
                in.putExtra("id", R.raw.privacy_policy);
                startActivity(in);
            }
        });

        conditionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(RegisterActivity.this, TextActivity.class);
                in.putExtra("title", getString(R.string.LEGAL_CONDITIONS_N));
                in.putExtra("id", R.raw.terms_conditions);
                startActivity(in);
            }
        });
        setupDatePicker();
    }
}

/*
 * Edits the medical-history text fields, the smoker checkbox and the section shown for sex id 1,
 * all stored in an UpdatePatientRequest taken from the intent. The flow matches the other history
 * screen. Back collects the widgets and returns the request as the result. The floating button
 * validates, collects and sends a PUT, and on HTTP OK the returned user is saved and MainActivity
 * restarts as a new task. The spinners here have no hint row, so each position is a direct array
 * index and every spinner always holds a value.
 */
package com.belrovo.mydoctor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.UpdatePatientRequest;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

public class Historial3Activity extends AppCompatActivity implements ICommunicationCompleted {
    private EditText medicalHistoryEditText;
    private EditText regularMedicationEditText;
    private EditText allergyEditText;
    private EditText habitsEditText;
    private EditText vaccineScheduleEditText;
    private EditText familyHistoryEditText;
    private EditText otherMedicalDataEditText;

    private LinearLayout womanLayout;
    private Spinner menarcheSpinner;
    private Spinner menopauseSpinner;
    private Spinner pregnanciesSpinner;
    private Spinner abortionsSpinner;
    private Spinner newbornsSpinner;

    private CheckBox smokerCheckBox;

    /**
     * Filled from the intent, changed by collectForm, and either returned on Back or sent by
     * sendUpdate.
     */
    private UpdatePatientRequest updateRequest;

    /**
     * Uses a plain adapter with no hint row, so the position equals the array index. A null or
     * unmatched currentValue selects firstValue. For 0..20 with currentValue 7, the selection is 7.
     */
    private void populateRangeSpinner(Spinner spinner, int firstValue, int lastValue, Integer currentValue) {
        Integer[] values = new Integer[lastValue - firstValue + 1];

        int value = firstValue;
        int index = 0;
        int selected = 0;
        while (value <=lastValue) {
            values[index] = value;
            if (currentValue != null && currentValue == value) {
                selected = index;
            }
            value++;
            index++;
        }

        ArrayAdapter<Integer> adapter = new ArrayAdapter(this, R.layout.item_spinner_multiline, values);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    /**
     * Replaces the stored "userInfo" JSON with the user returned by the server. sendUpdate reads
     * this entry for the patient id.
     */
    private void saveUserData(LoginResponse loginResponse) {
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        editor.putString("userInfo", new Gson().toJson(loginResponse.getUser()));
        editor.apply();
    }

    /**
     * Row 0 is "No" and the numbers follow, so the index of a matched value already counts the
     * "No" row. A null, a value of 0, or any value outside the range, selects "No". For menopause
     * 35..65 the array has 32 entries and 50 sits at index 16.
     */
    private void populateRangeSpinnerWithNo(Spinner spinner, int firstValue, int lastValue, Integer currentValue) {
        String[] values = new String[lastValue - firstValue + 2];

        values[0] = getString(R.string.No);

        int value = firstValue;
        int index = 1;
        int selected = 0;
        while (value <=lastValue) {
            values[index] = String.valueOf(value);
            if (currentValue != null && currentValue == value) {
                selected = index;
            }
            value++;
            index++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.item_spinner_multiline, values);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    /**
     * Menarche (5..20) and menopause (35..65) get a leading "No" row; the three counts run from 0
     * to 20.
     */
    private void populateSpinners() {
        populateRangeSpinnerWithNo(menarcheSpinner, 5, 20, updateRequest.getMenarche());
        populateRangeSpinnerWithNo(menopauseSpinner, 35, 65, updateRequest.getMenopause());
        populateRangeSpinner(abortionsSpinner, 0, 20, updateRequest.getAbortions());
        populateRangeSpinner(newbornsSpinner, 0, 20, updateRequest.getNewborns());
        populateRangeSpinner(pregnanciesSpinner, 0, 20,updateRequest.getPregnacies());
    }

    /**
     * Spinners are filled before the text fields; the smoker box is checked only when smoke equals
     * 1.
     */
    private void fillForm() {
        populateSpinners();

        medicalHistoryEditText.setText(updateRequest.getMedical_history());
        regularMedicationEditText.setText(updateRequest.getMedical_regular_medication());
        allergyEditText.setText(updateRequest.getMedical_allergy());
        habitsEditText.setText(updateRequest.getMedical_habit());
        vaccineScheduleEditText.setText(updateRequest.getMedical_vaccine_schedule());
        familyHistoryEditText.setText(updateRequest.getMedical_family_history());
        otherMedicalDataEditText.setText(updateRequest.getMedical_other_clinical_data());
        smokerCheckBox.setChecked(updateRequest.getSmoke() == 1);
    }

    /**
     * Writes every field whatever the sex id, so hidden spinners are saved too. Since there is no
     * hint row, they still hold a value. Example: a null menopause loads as "No" and is saved as
     * 0, and a null abortions count loads as 0 and is saved as 0.
     */
    private void collectForm() {
        updateRequest.setMedical_history(medicalHistoryEditText.getText().toString());
        updateRequest.setMedical_regular_medication(regularMedicationEditText.getText().toString());
        updateRequest.setMedical_allergy(allergyEditText.getText().toString());
        updateRequest.setMedical_habit(habitsEditText.getText().toString());
        updateRequest.setMedical_vaccine_schedule(vaccineScheduleEditText.getText().toString());
        updateRequest.setMedical_family_history(familyHistoryEditText.getText().toString());
        updateRequest.setMedical_other_clinical_data(otherMedicalDataEditText.getText().toString());

        // position 0 is the "No" entry
        updateRequest.setMenopause(menopauseSpinner.getSelectedItemPosition() == 0 ? 0 : Integer.valueOf((String)menopauseSpinner.getSelectedItem()));
        updateRequest.setMenarche(menarcheSpinner.getSelectedItemPosition() == 0 ? 0 : Integer.valueOf((String) menarcheSpinner.getSelectedItem()));
        // The three count adapters hold Integer values, so the selected item is cast straight to
        // Integer.
        updateRequest.setAbortions((Integer)abortionsSpinner.getSelectedItem());
        updateRequest.setNewborns((Integer)newbornsSpinner.getSelectedItem());
        updateRequest.setPregnacies((Integer)pregnanciesSpinner.getSelectedItem());
        updateRequest.setSmoke(smokerCheckBox.isChecked() ? 1 : 0);
    }

    /**
     * The allergy field is the only required field. Its error is set on the field and also shown
     * for five seconds in a Snackbar.
     */
    private boolean validateForm() {
        boolean success = true;

        if (allergyEditText.getText().toString().trim().isEmpty()) {
            allergyEditText.setError(getString(R.string.AllergyRequired));
            success = false;
        }

        if (!success) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.AllergyRequired), 5000).show();
        }
        return success;
    }

    private void bindViews() {
        medicalHistoryEditText = (EditText) findViewById(R.id.editTextMedicalHistory);
        regularMedicationEditText = (EditText) findViewById(R.id.editTextRegularMedication);
        allergyEditText = (EditText) findViewById(R.id.editTextAllergy);
        habitsEditText = (EditText) findViewById(R.id.editTextHabits);
        vaccineScheduleEditText = (EditText) findViewById(R.id.editTextVaccineSchedule);
        familyHistoryEditText = (EditText) findViewById(R.id.editTextFamiliHistory);
        otherMedicalDataEditText = (EditText) findViewById(R.id.editTextOtherMedicalData);
        womanLayout = (LinearLayout) findViewById(R.id.linearWoman);
        menarcheSpinner = (Spinner) findViewById(R.id.spinnerMenarche);
        abortionsSpinner = (Spinner) findViewById(R.id.spinnerAbortions);
        menopauseSpinner = (Spinner) findViewById(R.id.spinnerMenopause);
        newbornsSpinner = (Spinner) findViewById(R.id.spinnerNewBorns);
        pregnanciesSpinner = (Spinner) findViewById(R.id.spinnerPregnacies);
        smokerCheckBox = (CheckBox)findViewById(R.id.checkboxSmoker);
    }

    /**
     * Same handling as the other history screen. The previous user is read before the overwrite to
     * detect an increase in number_children, and no "new_consultation" extra is passed on.
     */
    @Override
    public void communicationCompleted(Response response) {

        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
        } else {
            SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
            User previousUser = new Gson().fromJson(userData.getString("userInfo", ""), User.class);

            LoginResponse loginResponse = (LoginResponse)response.getObject();

            saveUserData(loginResponse);

            Toast.makeText(this, getString(R.string.dataUpdated), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (previousUser.getPatient().getNumber_children() < loginResponse.getUser().getPatient().getNumber_children()) {
                intent.putExtra("children", true);
            }
            startActivity(intent);
        }
    }

    /**
     * Not used by this screen.
     */
    @Override
    public void communicationCompleted(Response response, char tag) {}

    /**
     * Returns the activity itself as the Context for the communication code.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The patient id from the stored user completes the URL, the request is the PUT body, and the
     * reply is parsed as a LoginResponse.
     */
    public void sendUpdate() {
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        User user =new Gson().fromJson(userData.getString("userInfo", ""), User.class);

        Type type = new TypeToken<LoginResponse>() {}.getType();
        WebService webService = new WebService(WebService.PUT_TASK, this, getString(R.string.loading), type);
        webService.addObjectParameter(updateRequest);
        webService.execute(String.format(WebService.SERVER + "//api/user/patient/update/%s",
                user.getPatient().getId()));
    }

    /**
     * The request must be read from the intent before fillForm and the visibility check use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial3);

        updateRequest = getIntent().getParcelableExtra("updatePatientRequest");

        bindViews();

        // Collects without validating, so the screen before gets the edits back in its result.
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectForm();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("updatePatientRequest", updateRequest);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        // Validation runs first, so an empty allergy field stops both collectForm and the request.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    collectForm();
                    sendUpdate();
                }
            }
        });

        // Only sex id 1 shows this section; collectForm still reads its spinners when it is
        // hidden.
        if (updateRequest.getPerson_sex_id() == 1) {
            womanLayout.setVisibility(View.VISIBLE);
        } else {
            womanLayout.setVisibility(View.GONE);
        }

        fillForm();
    }
}

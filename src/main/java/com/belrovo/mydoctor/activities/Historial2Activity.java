/*
 * Lets the user edit the patient's profile and medical history, held in an UpdatePatientRequest
 * that arrives as an intent extra. onCreate reads that request, binds the views, shows the section
 * in womanLayout only for sex id 1, and fills the widgets from the request. Spinner choices come
 * from catalogue lists saved under "cataloguesData" and from fixed numeric ranges. Back copies the
 * widgets into the request and returns it as the activity result. The floating button validates
 * the form, copies the widgets into the request and sends it with a PUT. On HTTP OK the returned
 * user is stored under "userData" and MainActivity starts as a new task.
 */
package com.belrovo.mydoctor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.HintSpinnerAdapter;
import com.belrovo.mydoctor.helper.AppLimits;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.UpdatePatientRequest;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Implements ICommunicationCompleted so that sendUpdate can pass this activity to WebService as
 * its listener.
 */
public class Historial2Activity extends AppCompatActivity implements ICommunicationCompleted {
    private Spinner weightSpinner;
    private Spinner heightSpinner;

    private TextInputLayout professionLayout;
    private EditText professionEditText;

    private Spinner raceSpinner;
    private Spinner skinSpinner;
    private Spinner sportHabitsSpinner;
    private Spinner studiesSpinner;

    private CheckBox privateInsuranceCheckBox;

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
     * The one object the screen reads from and writes into. It comes from the intent, is replaced
     * in onActivityResult, is handed back on Back and is sent by the floating button.
     */
    private UpdatePatientRequest updateRequest;

    /**
     * These lists are in the same order as the spinner rows that follow the hint. collectForm maps
     * spinner position p to list index p - 1, so these must be the same lists that loadCatalogues
     * used to fill the spinners.
     */
    private List<Catalogue> races;
    private List<Catalogue> skinPhototypes;
    private List<Catalogue> sportingHabits;
    private List<Catalogue> studies;

    /**
     * Matched in onActivityResult, where a parameter with the same name hides this field, so that
     * method has to read it as this.requestCode.
     */
    private final int requestCode = 11;

    /**
     * Builds lastValue - firstValue + 1 Integers. A null currentValue becomes -1, which matches
     * nothing in a range that starts at 0 or above, so the hint row stays selected. Example: for
     * 0..20 with currentValue 7, index 7 matches and position 8 is selected.
     */
    private void populateRangeSpinner(Spinner spinner, int firstValue, int lastValue, Integer currentValue) {
        Integer[] values = new Integer[lastValue - firstValue + 1];

        int index = 0;
        int selected = 0;
        int value = firstValue;
        if (currentValue == null) {
            currentValue = -1;
        }
        while (value <=lastValue) {
            values[index] = value;
            if (value == currentValue) {
                // the adapter shows a hint row at position 0
                selected = index + 1;
            }
            value++;
            index++;
        }

        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_multiline, values);
        spinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_nothing_selected, this));
        spinner.setSelection(selected);
    }

    /**
     * The loop counts from 1, so a matching index is already the spinner position after the hint
     * row. Example: if the id matches the third entry (array index 2), position 3 is selected. A
     * null id or no match keeps position 0, the hint. An empty list leaves only the hint.
     */
    private void populateCatalogueSpinner(Spinner spinner, List<Catalogue> list, Integer currentId) {
        String[] values = new String[list.size()];

        int selected = 0;
        for (int index = 1; index <= list.size(); index++) {
            values[index - 1] = list.get(index - 1).getName();
            if (currentId != null && currentId == list.get(index - 1).getId()) {
                selected = index;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values);
        spinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_nothing_selected, this));
        spinner.setSelection(selected);
    }

    /**
     * Replaces the "userInfo" entry with the returned user as JSON. sendUpdate and collectForm
     * read this entry to get ids. apply writes to disk in the background, but later reads in the
     * process already see the new value.
     */
    private void saveUserData(LoginResponse loginResponse) {
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        editor.putString("userInfo", new Gson().toJson(loginResponse.getUser()));
        editor.apply();
    }

    /**
     * Entry 0 is "No" and the numbers follow, so the array holds lastValue - firstValue + 2
     * strings. After the hint row, "No" is position 1 and value v is position (v - firstValue) +
     * 2. Example: menarche 5..20 gives 17 entries, and 12 sits at index 8, so position 9 is
     * selected.
     */
    private void populateRangeSpinnerWithNo(Spinner spinner, int firstValue, int lastValue, Integer currentValue) {
        String[] values = new String[lastValue - firstValue + 2];
        values[0] = getString(R.string.No);

        int index = 1;
        int value = firstValue;
        int selected = 0;
        if (currentValue == null) {
            currentValue = -1;
        }
        // A stored 0 means "No". collectForm writes 0 back when position 1 is chosen, so the value
        // survives a load and a save unchanged.
        if (currentValue == 0) {
            selected = 1;
        }
        while (value <=lastValue) {
            values[index] = String.valueOf(value);
            if (currentValue == value) {
                selected = index + 1;
            }
            value++;
            index++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_multiline, values);
        spinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_nothing_selected, this));
        spinner.setSelection(selected);
    }

    /**
     * Copies the widgets back into updateRequest. Catalogue and numeric values are read by
     * position. A catalogue spinner still on its hint row, as Back can leave it, gives null, as the
     * height and weight hints do.
     */
    private void collectForm() {
        // A user must already be stored under "userInfo"; it is read here only to tag crash
        // reports with the user id.
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        User user = new Gson().fromJson(userData.getString("userInfo", ""), User.class);

        Crashlytics.setUserIdentifier(String.valueOf(user.getId()));

        updateRequest.setPerson_weight((Integer)weightSpinner.getSelectedItem());
        updateRequest.setPerson_height((Integer)heightSpinner.getSelectedItem());
        updateRequest.setProfession(professionEditText.getText().toString());
        // positions are shifted by one because of the hint row
        updateRequest.setPerson_race_id(raceSpinner.getSelectedItemPosition() == 0 ? null : races.get(raceSpinner.getSelectedItemPosition() - 1).getId());
        updateRequest.setPerson_skin_phototype_id(skinSpinner.getSelectedItemPosition() == 0 ? null : skinPhototypes.get(skinSpinner.getSelectedItemPosition() - 1).getId());
        updateRequest.setPerson_sporting_habit_id(sportHabitsSpinner.getSelectedItemPosition() == 0 ? null : sportingHabits.get(sportHabitsSpinner.getSelectedItemPosition() - 1).getId());
        updateRequest.setPerson_study_id(studiesSpinner.getSelectedItemPosition() == 0 ? null : studies.get(studiesSpinner.getSelectedItemPosition() - 1).getId());
        // Checkboxes are stored as 1 or 0, which fillForm reads back with == 1.
        updateRequest.setHave_private_safe(privateInsuranceCheckBox.isChecked() ? 1 : 0);
        updateRequest.setMedical_history(medicalHistoryEditText.getText().toString());
        updateRequest.setMedical_regular_medication(regularMedicationEditText.getText().toString());
        updateRequest.setMedical_allergy(allergyEditText.getText().toString());
        updateRequest.setMedical_habit(habitsEditText.getText().toString());
        updateRequest.setMedical_vaccine_schedule(vaccineScheduleEditText.getText().toString());
        updateRequest.setMedical_family_history(familyHistoryEditText.getText().toString());
        updateRequest.setMedical_other_clinical_data(otherMedicalDataEditText.getText().toString());
        // These spinners are read only for sex id 1, the one case where they are shown. For other
        // sex ids the request keeps its earlier values for these fields.
        if (updateRequest.getPerson_sex_id() == 1) {
            // Position 1 is "No", which gives 0. Any other row's label is parsed as a number.
            // Example: for menopause 35..65, position 17 is array index 16, so "50" is stored.
            updateRequest.setMenopause(menopauseSpinner.getSelectedItemPosition() == 1 ? 0 : Integer.valueOf((String) menopauseSpinner.getSelectedItem()));
            updateRequest.setMenarche(menarcheSpinner.getSelectedItemPosition() == 1 ? 0 : Integer.valueOf((String) menarcheSpinner.getSelectedItem()));
            updateRequest.setAbortions((Integer)abortionsSpinner.getSelectedItem());
            updateRequest.setNewborns((Integer)newbornsSpinner.getSelectedItem());
            updateRequest.setPregnacies((Integer)pregnanciesSpinner.getSelectedItem());
        }
        updateRequest.setSmoke(smokerCheckBox.isChecked() ? 1 : 0);
    }

    /**
     * Loads the catalogues first so that every spinner is rebuilt from the current request.
     * Because this runs again after a returned result, earlier selections are replaced by the
     * request's values.
     */
    private void fillForm() {
        loadCatalogues();

        professionEditText.setText(updateRequest.getProfession());
        privateInsuranceCheckBox.setChecked(updateRequest.getHave_private_safe() == 1);
        smokerCheckBox.setChecked(updateRequest.getSmoke() == 1);
        medicalHistoryEditText.setText(updateRequest.getMedical_history());
        regularMedicationEditText.setText(updateRequest.getMedical_regular_medication());
        allergyEditText.setText(updateRequest.getMedical_allergy());
        habitsEditText.setText(updateRequest.getMedical_habit());
        vaccineScheduleEditText.setText(updateRequest.getMedical_vaccine_schedule());
        familyHistoryEditText.setText(updateRequest.getMedical_family_history());
        otherMedicalDataEditText.setText(updateRequest.getMedical_other_clinical_data());
    }

    /**
     * Checks the fields in a fixed order. Each later check runs only while success is still true,
     * so only the first missing field's message is shown. For spinners, position 0 is the hint
     * row. For menarche and menopause, the "No" row at position 1 passes the check. The profession
     * error is cleared first, so it only stays if the field is still empty.
     */
    private boolean validateForm() {
        boolean success = true;
        String errorMessage = "";

        professionLayout.setError(null);

        if (professionEditText.getText().toString().trim().isEmpty()) {
            professionLayout.setError(getString(R.string.ProfessionRequired));
            success = false;
            errorMessage = getString(R.string.ProfessionRequired);
        }
        if (success && allergyEditText.getText().toString().trim().isEmpty()) {
            allergyEditText.setError(getString(R.string.AllergyRequired));
            success = false;
            errorMessage = getString(R.string.AllergyRequired);
        }
        if (success && heightSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.HeightRequired);
        }
        if (success && weightSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.WeightRequired);
        }
        if (success && raceSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.RaceRequired);
        }
        if (success && skinSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.SkinRequired);
        }
        if (success && sportHabitsSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.SportRequired);
        }
        if (success && studiesSpinner.getSelectedItemPosition() == 0) {
            success = false;
            errorMessage = getString(R.string.StudyRequired);
        }
        if (success && updateRequest.getPerson_sex_id() == 1) {
            if (menarcheSpinner.getSelectedItemPosition() == 0) {
                success = false;
                errorMessage = getString(R.string.MenarcheRequired);
            }
            if (success && menopauseSpinner.getSelectedItemPosition() == 0) {
                success = false;
                errorMessage = getString(R.string.MenopauseRequired);
            }
            if (success && pregnanciesSpinner.getSelectedItemPosition() == 0) {
                success = false;
                errorMessage = getString(R.string.PregnanciesRequired);
            }
            if (success && abortionsSpinner.getSelectedItemPosition() == 0) {
                success = false;
                errorMessage = getString(R.string.AbortionsRequired);
            }
            if (success && newbornsSpinner.getSelectedItemPosition() == 0) {
                success = false;
                errorMessage = getString(R.string.BornsRequired);
            }
        }
        if (!success) {
            // Snackbar accepts a custom duration in milliseconds, so 5000 shows the message for
            // five seconds.
            Snackbar.make(findViewById(android.R.id.content), errorMessage, 5000).show();
        }
        return success;
    }

    /**
     * Each catalogue is stored as a JSON list under a one-letter key in "cataloguesData", and
     * these lists must be saved before this screen opens. Gson needs the TypeToken to build
     * List<Catalogue>, because the type parameter is erased at runtime. Menarche and menopause get
     * a "No" row; the three counts run from 0 to 20.
     */
    private void loadCatalogues() {
        SharedPreferences cataloguesData = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        Gson gson = new Gson();

        races = gson.fromJson(cataloguesData.getString(String.valueOf('H'), ""), new TypeToken<List<Catalogue>>() {}.getType());
        skinPhototypes = gson.fromJson(cataloguesData.getString(String.valueOf('J'), ""), new TypeToken<List<Catalogue>>() {}.getType());
        sportingHabits = gson.fromJson(cataloguesData.getString(String.valueOf('K'), ""), new TypeToken<List<Catalogue>>() {}.getType());
        studies = gson.fromJson(cataloguesData.getString(String.valueOf('L'), ""), new TypeToken<List<Catalogue>>() {}.getType());

        populateCatalogueSpinner(raceSpinner, races, updateRequest.getPerson_race_id());
        populateCatalogueSpinner(skinSpinner, skinPhototypes, updateRequest.getPerson_skin_phototype_id());
        populateCatalogueSpinner(sportHabitsSpinner, sportingHabits, updateRequest.getPerson_sporting_habit_id());
        populateCatalogueSpinner(studiesSpinner, studies, updateRequest.getPerson_study_id());

        populateRangeSpinner(heightSpinner, AppLimits.minHeight, AppLimits.maxHeight, updateRequest.getPerson_height());
        populateRangeSpinner(weightSpinner, AppLimits.minWeight, AppLimits.maxWeight, updateRequest.getPerson_weight());

        populateRangeSpinnerWithNo(menarcheSpinner, 5, 20, updateRequest.getMenarche());
        populateRangeSpinnerWithNo(menopauseSpinner, 35, 65, updateRequest.getMenopause());
        populateRangeSpinner(abortionsSpinner, 0, 20, updateRequest.getAbortions());
        populateRangeSpinner(newbornsSpinner, 0, 20, updateRequest.getNewborns());
        populateRangeSpinner(pregnanciesSpinner, 0, 20, updateRequest.getPregnacies());
    }

    /**
     * Must run after setContentView and before fillForm, because every other method uses these
     * fields.
     */
    private void bindViews() {
        weightSpinner = (Spinner)findViewById(R.id.spinnerWeight);
        heightSpinner = (Spinner)findViewById(R.id.spinnerHeight);
        professionLayout = (TextInputLayout)findViewById(R.id.textInputProfession);
        professionEditText = (EditText)findViewById(R.id.editTextProfession);
        raceSpinner = (Spinner)findViewById(R.id.spinnerRace);
        sportHabitsSpinner = (Spinner)findViewById(R.id.spinnerSportHabits);
        skinSpinner = (Spinner)findViewById(R.id.spinnerSkin);
        studiesSpinner = (Spinner)findViewById(R.id.spinnerStudies);
        privateInsuranceCheckBox = (CheckBox) findViewById(R.id.checkboxPrivateInsurance);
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
     * On a non-200 code, shows the server's message and stays on this screen. On success, the
     * previous user must be read before saveUserData overwrites it, because comparing
     * number_children decides the "children" extra. Example: if the count goes from 1 to 2, the
     * extra is true. CLEAR_TASK together with NEW_TASK makes MainActivity the only activity in the
     * task. The "new_consultation" flag from this screen's intent is passed on, and it defaults to
     * false.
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
            intent.putExtra("new_consultation", getIntent().getBooleanExtra("new_consultation", false));
            startActivity(intent);
        }
    }

    /**
     * Not used by this screen.
     */
    @Override
    public void communicationCompleted(Response response, char tag) { }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reads the stored user only for the patient id in the path. Example: patient id 42 ends the
     * URL with update/42. updateRequest is the PUT body, and the TypeToken tells WebService to
     * parse the reply as a LoginResponse, which communicationCompleted then casts.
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
     * Only an OK result for request code 11 replaces the request and refills the form. Any other
     * code or result keeps the current data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateRequest = data.getParcelableExtra("updatePatientRequest");
                fillForm();
            }
        }
    }

    /**
     * The request must be read before bindViews and fillForm, because the section's visibility and
     * every widget's value depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial2);

        updateRequest = getIntent().getParcelableExtra("updatePatientRequest");

        bindViews();

        // Back does not validate. The request goes back even with empty fields, so the screen
        // before keeps the edits.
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

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first, so nothing is sent while a spinner is still on its hint
                // row.
                if (validateForm()) {
                    collectForm();
                    sendUpdate();
                }
            }
        });

        if (updateRequest.getPerson_sex_id() == 1) {
            womanLayout.setVisibility(View.VISIBLE);
        } else {
            womanLayout.setVisibility(View.GONE);
        }

        fillForm();
    }
}

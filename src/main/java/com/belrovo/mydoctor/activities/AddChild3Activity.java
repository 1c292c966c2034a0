/*
 * Third step of adding or editing a child: it shows body measurements, catalogue choices and
 * medical history, then either hands the edits back to the previous screen or sends the child to
 * the server. onCreate reads a User from the intent, derives a Child from it, binds the views and
 * fills the form. populateForm and loadCatalogues set the spinner selections, and collectFormData
 * copies the form back into both the Child and the User's patient. The floating button validates,
 * collects, then posts or puts the Child through WebService. On success, communicationCompleted
 * and onActivityResult both close the screen with result code 222, so the caller learns the flow
 * finished.
 */
package com.belrovo.mydoctor.activities;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.helper.AppLimits;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Child;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Implements ICommunicationCompleted so WebService can call back into this activity with the
 * server's response.
 */
public class AddChild3Activity extends AppCompatActivity implements ICommunicationCompleted
{
    /**
     * Holds the data passed in and handed back on back navigation; collectFormData keeps its
     * patient in step with child.
     */
    private User user;
    /**
     * Built from user in onCreate, edited by the form and sent to the server; it is replaced whole
     * when a following screen returns one.
     */
    private Child child;
    private Spinner weightSpinner;
    private Spinner heightSpinner;
    private Spinner raceSpinner;
    private Spinner sportHabitsSpinner;
    private Spinner skinSpinner;
    private Spinner studiesSpinner;
    private CheckBox privateInsuranceCheckBox;
    private EditText medicalHistoryInput;
    private EditText regularMedicationInput;
    private EditText allergyInput;
    private EditText habitsInput;
    private EditText vaccineScheduleInput;
    private EditText familyHistoryInput;
    private EditText otherMedicalDataInput;
    private Spinner menarcheSpinner;
    private LinearLayout womanLayout;
    /**
     * Filled by loadCatalogues. List order matches spinner positions, so a selected position
     * indexes straight back into the list to get the catalogue id.
     */
    private List<Catalogue> raceCatalogues;
    private List<Catalogue> skinCatalogues;
    private List<Catalogue> sportHabitCatalogues;
    private List<Catalogue> studyCatalogues;
    /**
     * True when the intent's "edit" extra is set; it picks a PUT update over a POST register.
     */
    private boolean editMode;
    /**
     * onActivityResult handles only results that carry this code.
     */
    private final int requestCode = 11;

    /**
     * Builds the values minValue..maxValue in order, so value v sits at index v - minValue. For
     * 30..40 with selectedValue 35, selectedPosition becomes 5. A selectedValue outside the range
     * leaves position 0, which shows minValue. The adapter holds Integer objects, which is why
     * collectFormData casts getSelectedItem to Integer.
     */
    private void populateRangeSpinner(Spinner spinner, int minValue, int maxValue, int selectedValue)
    {
        /*
            Populate a spinner with a range of values
        */

        Integer[] values = new Integer[maxValue - minValue + 1];
        int selectedPosition = 0, pos = 0;


        for (int i = minValue; i <= maxValue; i++)
        {
            values[pos] = i;
            pos++;
            if (i == selectedValue)
            {
                // pos has already moved past the slot just written, so the index of that value is
                // pos - 1.
                selectedPosition = pos - 1;
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_multiline, values));
        spinner.setSelection(selectedPosition);
    }

    /**
     * Index 0 holds the localized "No" label and value v sits at v - minValue + 1, so the array
     * needs one slot more than the range. For 5..20 with selectedValue 12, selectedPosition is 8.
     * A null, 0 or any value outside the range keeps "No" selected. Values are stored as strings,
     * and collectFormData parses them back with Integer.valueOf.
     */
    private void populateRangeWithNoneSpinner(Spinner spinner, int minValue, int maxValue, Integer selectedValue)
    {
        /*
        Populate a spinner with a range of values (first option is none)
        */

        String[] values = new String[maxValue - minValue + 2];
        int selectedPosition = 0;
        values[0] = getString(R.string.No);

        for (int i = minValue; i <= maxValue; i++)
        {
            values[i - minValue + 1] = String.valueOf(i);
            if (selectedValue != null && selectedValue.intValue() == i)
            {
                selectedPosition = i - minValue + 1;
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_multiline, values));
        spinner.setSelection(selectedPosition);
    }

    /**
     * Shows each catalogue name in list order and selects the entry whose id equals selectedValue.
     * With ids 3, 7, 9 and selectedValue 7, it selects position 1. A null or unmatched value
     * leaves position 0. If two entries share the id, the later one wins because the loop does not
     * stop at the first match.
     */
    private void populateCatalogueSpinner(Spinner spinner, List<Catalogue> catalogue, Integer selectedValue)
    {
        /*
            Populate a spinner with a catalogue
        */

        String[] values = new String[catalogue.size()];
        int selectedPosition = 0;

        for (int i = 0; i < catalogue.size(); i++)
        {
            values[i] = catalogue.get(i).getName();
            if (selectedValue != null && selectedValue.intValue() == catalogue.get(i).getId())
            {
                selectedPosition = i;
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_multiline, values));
        spinner.setSelection(selectedPosition);
    }

    /**
     * Writes each field twice: to child, which the server receives, and to user's patient, which
     * the back button returns to the previous screen. Catalogue ids come from indexing the lists
     * loaded by loadCatalogues with the spinner position, so populateForm must have run first.
     */
    private void collectFormData()
    {
        /*
            Collect the data from the form
        */
        child.setPerson_weight((Integer) weightSpinner.getSelectedItem());
        child.setPerson_height((Integer) heightSpinner.getSelectedItem());
        child.setPerson_race_id(raceCatalogues.get(raceSpinner.getSelectedItemPosition()).getId());
        child.setPerson_skin_phototype_id(skinCatalogues.get(skinSpinner.getSelectedItemPosition()).getId());
        child.setPerson_sporting_habit_id(sportHabitCatalogues.get(sportHabitsSpinner.getSelectedItemPosition()).getId());
        child.setPerson_study_id(studyCatalogues.get(studiesSpinner.getSelectedItemPosition()).getId());
        child.setHave_private_safe(privateInsuranceCheckBox.isChecked() ? 1 : 0);

        user.getPatient().setPerson_weight((Integer) weightSpinner.getSelectedItem());
        user.getPatient().setPerson_height((Integer) heightSpinner.getSelectedItem());
        user.getPatient().setPerson_race_id(raceCatalogues.get(raceSpinner.getSelectedItemPosition()).getId());
        user.getPatient().setPerson_skin_phototype_id(skinCatalogues.get(skinSpinner.getSelectedItemPosition()).getId());
        user.getPatient().setPerson_sporting_habit_id(sportHabitCatalogues.get(sportHabitsSpinner.getSelectedItemPosition()).getId());
        user.getPatient().setPerson_study_id(studyCatalogues.get(studiesSpinner.getSelectedItemPosition()).getId());
        user.getPatient().setHave_private_safe(privateInsuranceCheckBox.isChecked() ? 1 : 0);


        child.setMedical_history(medicalHistoryInput.getText().toString());
        child.setMedical_regular_medication(regularMedicationInput.getText().toString());
        child.setMedical_allergy(allergyInput.getText().toString());
        child.setMedical_habit(habitsInput.getText().toString());
        child.setMedical_vaccine_schedule(vaccineScheduleInput.getText().toString());
        child.setMedical_family_history(familyHistoryInput.getText().toString());
        child.setMedical_other_clinical_data(otherMedicalDataInput.getText().toString());

        user.getPatient().setMedical_history(medicalHistoryInput.getText().toString());
        user.getPatient().setMedical_regular_medication(regularMedicationInput.getText().toString());
        user.getPatient().setMedical_allergy(allergyInput.getText().toString());
        user.getPatient().setMedical_habit(habitsInput.getText().toString());
        user.getPatient().setMedical_vaccine_schedule(vaccineScheduleInput.getText().toString());
        user.getPatient().setMedical_family_history(familyHistoryInput.getText().toString());
        user.getPatient().setMedical_other_clinical_data(otherMedicalDataInput.getText().toString());



        // Menarche is read only when the sex id is 1, matching the visible menarche section; for
        // any other id both objects keep what they had. Position 0 is the "No" entry and is stored
        // as 0; every other position holds a numeric string.
        if (child.getPerson_sex_id() == 1)
        {
            if (menarcheSpinner.getSelectedItemPosition() == 0)
            {
                child.setMenarche(0);
                user.getPatient().setMenarche(0);
            }
            else
            {
                child.setMenarche(Integer.valueOf((String) menarcheSpinner.getSelectedItem()));
                user.getPatient().setMenarche(Integer.valueOf((String) menarcheSpinner.getSelectedItem()));
            }
        }
    }

    /**
     * Sex id 1 shows the menarche section and fills it from child; any other id hides it. The
     * catalogue and height/weight spinners take their selection from user's patient through
     * loadCatalogues, while the check box and text fields come from child.
     */
    private void populateForm()
    {
        /*
            Populate the form with information from the child
        */

        if (child.getPerson_sex_id() == 1)
        {
            womanLayout.setVisibility(View.VISIBLE);
            populateRangeWithNoneSpinner(menarcheSpinner, 5, 20, child.getMenarche());
        }
        else
        {
            womanLayout.setVisibility(View.GONE);
        }

        loadCatalogues();
        privateInsuranceCheckBox.setChecked(child.getHave_private_safe() == 1);
        medicalHistoryInput.setText(child.getMedical_history());
        regularMedicationInput.setText(child.getMedical_regular_medication());
        allergyInput.setText(child.getMedical_allergy());
        habitsInput.setText(child.getMedical_habit());
        vaccineScheduleInput.setText(child.getMedical_vaccine_schedule());
        familyHistoryInput.setText(child.getMedical_family_history());
        otherMedicalDataInput.setText(child.getMedical_other_clinical_data());
    }

    /**
     * Clears old errors first, so a field fixed since the last attempt loses its marker. Checking
     * stops at the first empty required field, so at most one message shows; text made only of
     * spaces counts as empty. The 5000 passed to Snackbar is its display time in milliseconds.
     */
    private boolean validateForm()
    {
        /*
            Validate the form
        */

        allergyInput.setError(null);
        vaccineScheduleInput.setError(null);

        // Check if the allergy is not empty
        if (allergyInput.getText().toString().trim().isEmpty())
        {
            allergyInput.setError(getString(R.string.AllergyRequired));
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.AllergyRequired), 5000).show();
            return false;
        }

        // Check if the vaccine schedule is not empty
        if (vaccineScheduleInput.getText().toString().trim().isEmpty())
        {
            vaccineScheduleInput.setError(getString(R.string.VaccineRequired));
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.VaccineRequired), 5000).show();
            return false;
        }

        return true;
    }

    /**
     * Reads four JSON lists stored under single-letter keys in the private "cataloguesData"
     * preferences and parses each with Gson. It then fills the four catalogue spinners and the
     * height and weight range spinners, whose bounds come from AppLimits. A missing key falls back
     * to an empty string.
     */
    private void loadCatalogues()
    {
        SharedPreferences catalogues = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type catalogueListType;
        String serializedCatalogues;

        // The anonymous TypeToken subclass keeps the generic List<Catalogue> type at runtime, so
        // Gson builds Catalogue objects instead of generic maps.
        catalogueListType = new TypeToken<List<Catalogue>>() {}.getType();

        serializedCatalogues = catalogues.getString(String.valueOf('H'), "");
        raceCatalogues = gson.fromJson(serializedCatalogues, catalogueListType);

        serializedCatalogues = catalogues.getString(String.valueOf('J'), "");
        skinCatalogues = gson.fromJson(serializedCatalogues, catalogueListType);

        serializedCatalogues = catalogues.getString(String.valueOf('K'), "");
        sportHabitCatalogues = gson.fromJson(serializedCatalogues, catalogueListType);

        serializedCatalogues = catalogues.getString(String.valueOf('L'), "");
        studyCatalogues = gson.fromJson(serializedCatalogues, catalogueListType);

        populateCatalogueSpinner(raceSpinner, raceCatalogues, user.getPatient().getPerson_race_id());
        populateCatalogueSpinner(skinSpinner, skinCatalogues, user.getPatient().getPerson_skin_phototype_id());
        populateCatalogueSpinner(sportHabitsSpinner, sportHabitCatalogues, user.getPatient().getPerson_sporting_habit_id());
        populateCatalogueSpinner(studiesSpinner, studyCatalogues, user.getPatient().getPerson_study_id());

        populateRangeSpinner(heightSpinner, AppLimits.minHeight, AppLimits.maxHeight, user.getPatient().getPerson_height());
        populateRangeSpinner(weightSpinner, AppLimits.minWeight, AppLimits.maxWeight, user.getPatient().getPerson_weight());
    }

    /**
     * Must run before the listeners are set up and before populateForm, since both use these
     * fields.
     */
    private void bindViews()
    {
        weightSpinner = (Spinner) findViewById(R.id.spinnerWeight);
        heightSpinner = (Spinner) findViewById(R.id.spinnerHeight);
        raceSpinner = (Spinner) findViewById(R.id.spinnerRace);
        sportHabitsSpinner = (Spinner) findViewById(R.id.spinnerSportHabits);
        skinSpinner = (Spinner) findViewById(R.id.spinnerSkin);
        studiesSpinner = (Spinner) findViewById(R.id.spinnerStudies);
        privateInsuranceCheckBox = (CheckBox) findViewById(R.id.checkboxPrivateInsurance);
        medicalHistoryInput = (EditText) findViewById(R.id.editTextMedicalHistory);
        regularMedicationInput = (EditText) findViewById(R.id.editTextRegularMedication);
        allergyInput = (EditText) findViewById(R.id.editTextAllergy);
        habitsInput = (EditText) findViewById(R.id.editTextHabits);
        vaccineScheduleInput = (EditText) findViewById(R.id.editTextVaccineSchedule);
        familyHistoryInput = (EditText) findViewById(R.id.editTextFamiliHistory);
        otherMedicalDataInput = (EditText) findViewById(R.id.editTextOtherMedicalData);
        womanLayout = (LinearLayout) findViewById(R.id.linearWoman);
        menarcheSpinner = (Spinner) findViewById(R.id.spinnerMenarche);
    }

    /**
     * Any status other than 200 keeps the user on the form and shows the server's message. On
     * success, result code 222 tells the caller the whole flow finished, and onActivityResult
     * forwards the same code.
     */
    @Override
    public void communicationCompleted(Response response)
    {
        if (response.getCode() != HttpURLConnection.HTTP_OK)
        {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
        }
        else
        {
            setResult(222, new Intent());
            finish();
        }
    }

    @Override
    public void communicationCompleted(Response response, char extra)
    {

    }

    /**
     * Posts child to the register endpoint; the reply arrives in communicationCompleted.
     */
    public void registerChild()
    {
        /*
            Create a web service to register child and execute
        */

        WebService service = new WebService(WebService.POST_TASK, this, getString(R.string.loading), null);
        String url = WebService.SERVER + "//api/user/patient/children/register";
        service.addObjectParameter(child);
        service.execute(url);
    }

    /**
     * Sends child by PUT, with the patient id from user formatted into the URL path.
     */
    public void updateChild()
    {
        /*
            Create a web service to update child and execute
        */

        WebService service = new WebService(WebService.PUT_TASK, this, getString(R.string.loading), null);
        String url = String.format(WebService.SERVER + "//api/user/patient/children/update/%s", user.getPatient().getId());
        service.addObjectParameter(child);
        service.execute(url);
    }

    /**
     * Gives WebService this activity as its Context.
     */
    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * RESULT_OK means a following screen returned an edited Child under "child"; it replaces child
     * and the form is refilled. 222 means that screen finished the flow, so this one also closes
     * and passes the same code down to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == this.requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                // Child data returned, reload the form with it
                child = data.getParcelableExtra("child");
                populateForm();
            }
            else if (resultCode == 222)
            {
                // Finish request, pass it on
                setResult(222, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child3);


        // Here the "child" extra carries a User, and child is built from it.
        user = getIntent().getParcelableExtra("child");
        child = new Child(user);
        editMode = getIntent().getBooleanExtra("edit", false);

        bindViews();
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back button skips validation. It saves what was typed and returns user with
                // RESULT_OK, so the previous step can keep the edits.
                collectFormData();
                Intent intent = new Intent();
                intent.putExtra("child", user);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saving runs only after validation succeeds; editMode then picks update over
                // register.
                if (validateForm())
                {
                    collectFormData();
                    if (editMode)
                    {
                        updateChild();
                    }
                    else
                    {
                        registerChild();
                    }
                }
            }
        });

        // Runs after bindViews so the view fields are already set.
        populateForm();
    }
}

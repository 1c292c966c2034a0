/*
 * Final step of adding or editing a child, where only the medical history and, for sex id 1,
 * menarche are entered. onCreate reads a User from the intent, derives a Child, binds the views,
 * wires the back and save buttons, sets the menarche section's visibility and loads the form.
 * saveForm copies the text fields into both the Child and the User's patient. The save button
 * validates, saves, then posts or puts the Child through WebService. A 200 reply closes the screen
 * with result code 222, while back returns the User with RESULT_OK.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Child;
import com.belrovo.mydoctor.model.User;

import java.net.HttpURLConnection;

public class AddChild4Activity extends AppCompatActivity implements ICommunicationCompleted
{
    /**
     * Passed in under the "child" extra and handed back on back navigation; saveForm mirrors the
     * text fields into its patient.
     */
    private User user;
    /**
     * Built from user; this is the object sent to the server.
     */
    private Child child;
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
     * Set from the "edit" extra; it chooses a PUT update instead of a POST register.
     */
    private boolean editMode;

    /**
     * Position 0 holds the "No" label and the values follow, so a value's index is value -
     * minValue + 1. For 5..20, the value 20 sits at index 16. A null value or one outside the range,
     * including 0, leaves "No" selected.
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
     * The menarche spinner is filled for every child, even when onCreate hides it, and selects the
     * child's stored value.
     */
    private void loadForm()
    {
        /*
            Load the data into the form
        */

        populateRangeWithNoneSpinner(menarcheSpinner, 5, 20, child.getMenarche());

        medicalHistoryInput.setText(child.getMedical_history());
        regularMedicationInput.setText(child.getMedical_regular_medication());
        allergyInput.setText(child.getMedical_allergy());
        habitsInput.setText(child.getMedical_habit());
        vaccineScheduleInput.setText(child.getMedical_vaccine_schedule());
        familyHistoryInput.setText(child.getMedical_family_history());
        otherMedicalDataInput.setText(child.getMedical_other_clinical_data());
    }

    /**
     * Menarche goes only to child and not to user's patient, so the back button does not carry it
     * back. Position 0 is the "No" entry and is saved as 0; other positions hold numeric strings
     * that are parsed back to integers. This runs for every sex id.
     */
    private void saveForm()
    {
        /*
            Save the info from the form
        */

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

        if (menarcheSpinner.getSelectedItemPosition() == 0)
        {
            child.setMenarche(0);
        }
        else
        {
            child.setMenarche(Integer.valueOf((String) menarcheSpinner.getSelectedItem()));
        }
    }

    /**
     * Clears earlier errors first, then stops at the first empty required field, so one message
     * shows at a time; whitespace alone counts as empty. The 5000 passed to Snackbar is its
     * display time in milliseconds.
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

    private void bindViews()
    {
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
     * A non-200 status shows the server's message and keeps the form open. A 200 sets result 222,
     * so callers know the flow finished, and closes the screen.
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
     * POSTs child; the response comes back through communicationCompleted.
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
     * PUTs child to a URL built with the patient id of user.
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
     * Supplies this activity as the Context for ICommunicationCompleted.
     */
    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child4);

        // The "child" extra holds a User, from which child is derived.
        user = getIntent().getParcelableExtra("child");
        child = new Child(user);
        editMode = getIntent().getBooleanExtra("edit", false);

        bindViews();

        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No validation on back: typed text is saved and user is returned with RESULT_OK,
                // so the previous step can keep it.
                saveForm();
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
                if (validateForm())
                {
                    saveForm();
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

        // Sex id 1 shows the menarche section and other ids hide it, though loadForm and saveForm
        // still handle the spinner.
        if (child.getPerson_sex_id() == 1)
        {
            womanLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            womanLayout.setVisibility(View.GONE);
        }

        // Runs after bindViews, which sets the fields it writes to.
        loadForm();
    }
}

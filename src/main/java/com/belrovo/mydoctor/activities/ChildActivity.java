/*
 * Shows one child's profile, received as the parcelable "child" extra, and lets the user edit or
 * delete it. onCreate binds the views, then either fills them at once or first asks the server for
 * the home city's name; the reply stores cityName and fills the fields. Catalogue labels and
 * countries are read from JSON lists cached in the "cataloguesData" preferences. Edits go through
 * AddChildActivity with request code 222, and deletes go through a confirm dialog and a DELETE
 * request. Both end by finishing with RESULT_OK and an empty intent, so the caller can tell
 * something changed.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.CitiesResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Country;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChildActivity extends AppCompatActivity implements ICommunicationCompleted {

    /**
     * The record on show. It is set once in onCreate and read by every fill and request method, so
     * it must not be null after that.
     */
    private User child;
    private ImageView profileImage;
    private TextView nameText;
    private TextView birthDateText;
    private TextView sexText;
    private TextView placeOfBirthText;
    private TextView addressText;
    private TextView countryText;
    private TextView provinceText;
    private TextView heightText;
    private TextView weightText;
    private TextView raceText;
    private TextView skinText;
    private TextView sportText;
    private TextView studiesText;
    private TextView privateInsuranceText;
    private TextView medicalHistoryText;
    private TextView regularMedicationText;
    private TextView allergyText;
    private TextView habitText;
    private TextView vaccineScheduleText;
    private TextView familyHistoryText;
    private TextView otherClinicalDataText;
    private LinearLayout womanLayout;
    private TextView menarcheText;
    /**
     * Null until the city reply arrives. loadCity resets it, and populateFields reads it to choose
     * between the short and long address.
     */
    private String cityName;

    /**
     * On API 24 (N) and above the mode flag is passed. Older systems only have the one-argument
     * form, which is deprecated; the annotation silences that warning.
     */
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String text)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            return Html.fromHtml(text);
        }
    }

    /**
     * Deserializes the whole cached country list on every call, then returns the first country
     * whose id matches. It returns null when none matches, and populateFields then shows the
     * country label with an empty value.
     */
    private Country getCountry(int id)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("cataloguesData", MODE_PRIVATE);

        String countriesJson = sharedPreferences.getString(String.valueOf('a'), "");
        Gson gson = new Gson();
        Type countriesType = new TypeToken<List<Country>>(){}.getType();
        List<Country> countries = gson.fromJson(countriesJson, countriesType);

        for (Country country : countries)
        {
            if (country.getId() == id)
                return country;
        }

        return null;
    }

    /**
     * The catalogo argument is the preference key of one cached JSON list. A null id returns ""
     * without touching the preferences, and an id found in no entry also gives "", so the label
     * shows with no value.
     */
    private String getCatalogueName(String catalogo, Integer id)
    {
        if (id == null)
            return "";

        SharedPreferences sharedPreferences = getSharedPreferences("cataloguesData", MODE_PRIVATE);

        String cataloguesJson = sharedPreferences.getString(catalogo, "");
        Gson gson = new Gson();
        Type cataloguesType = new TypeToken<List<Catalogue>>(){}.getType();
        List<Catalogue> catalogues = gson.fromJson(cataloguesJson, cataloguesType);

        for (Catalogue catalogue : catalogues)
        {
            // Compares by the unboxed value of the Integer id.
            if (catalogue.getId() == id.intValue())
                return catalogue.getName();
        }

        return "";
    }

    /**
     * Must run before populateFields, which writes to every one of these fields without null
     * checks; onCreate keeps that order.
     */
    private void bindViews()
    {
        profileImage = (ImageView) findViewById(R.id.imageViewProfile);
        nameText = (TextView) findViewById(R.id.textViewName);
        birthDateText = (TextView) findViewById(R.id.textViewBirthDate);
        sexText = (TextView) findViewById(R.id.textViewSex);
        placeOfBirthText = (TextView) findViewById(R.id.textViewPlaceOfBirth);
        addressText = (TextView) findViewById(R.id.textViewAddress);
        countryText = (TextView) findViewById(R.id.textViewCountry);
        provinceText = (TextView) findViewById(R.id.textViewProvince);
        heightText = (TextView) findViewById(R.id.textViewHeight);
        weightText = (TextView) findViewById(R.id.textViewWeight);
        raceText = (TextView) findViewById(R.id.textViewRace);
        skinText = (TextView) findViewById(R.id.textViewSkin);
        sportText = (TextView) findViewById(R.id.textViewSport);
        studiesText = (TextView) findViewById(R.id.textViewStudies);
        privateInsuranceText = (TextView) findViewById(R.id.textViewPrivateInsurance);
        medicalHistoryText = (TextView) findViewById(R.id.textViewMedicalHistory);
        regularMedicationText = (TextView) findViewById(R.id.textViewRegularMedication);
        allergyText = (TextView) findViewById(R.id.textViewAllergy);
        habitText = (TextView) findViewById(R.id.textViewHabit);
        vaccineScheduleText = (TextView) findViewById(R.id.textViewVaccineSchedule);
        familyHistoryText = (TextView) findViewById(R.id.textViewFamilyHistory);
        otherClinicalDataText = (TextView) findViewById(R.id.textViewOtherClinicalData);
        womanLayout = (LinearLayout) findViewById(R.id.linearWoman);
        menarcheText = (TextView) findViewById(R.id.textViewMenarche);
    }

    /**
     * Writes every view from child. It runs once per fill: directly from onCreate, or from the
     * city reply. Free-text fields that are null or only whitespace fall back to the NoData
     * string, and the vaccine schedule falls back to NoConfirmed.
     */
    private void populateFields()
    {
        // Sex id 2 gets one picture and hides the menarche block. Any other id gets the other
        // picture and fills menarche, where 0 is shown as the No string and, for example, 12 as
        // "12".
        if (child.getPerson_sex_id() == 2)
        {
            profileImage.setImageResource(R.drawable.ic_picture_perfil);
            womanLayout.setVisibility(View.GONE);
        }
        else
        {
            if (child.getPatient().getMenarche() == 0)
                menarcheText.setText(toSpanned(String.format(getString(R.string.Menarche_), getString(R.string.No))));
            else
                menarcheText.setText(toSpanned(String.format(getString(R.string.Menarche_), String.valueOf(child.getPatient().getMenarche()))));

            profileImage.setImageResource(R.drawable.ic_picture_perfil2);
            womanLayout.setVisibility(View.VISIBLE);
        }

        nameText.setText(child.getName() + " " + child.getSurname1() + " " + child.getSurname2());

        // The birthdate is reformatted from "yyyy-MM-dd" to "dd/MM/yyyy", so "2015-03-07" becomes
        // "07/03/2015". On a ParseException only the stack trace is printed, and the view keeps
        // whatever text the layout gave it.
        DateFormat sdfGeneral = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat sdfES = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try
        {
            Date date = sdfGeneral.parse(child.getBirthdate());
            birthDateText.setText(sdfES.format(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        sexText.setText(getCatalogueName(String.valueOf('G'), child.getPerson_sex_id()));
        placeOfBirthText.setText(toSpanned(String.format(getString(R.string.birthPlace_), child.getPatient().getPlace_of_birth())));
        // A home city adds the zip and the fetched city name, e.g. "Calle Mayor 1, 28013, Madrid".
        // Without an address the view stays empty.
        if (child.getHome_address() != null)
            addressText.setText(toSpanned(String.format(getString(R.string.Address_), cityName != null ? child.getHome_address() + ", " + child.getHome_zip() + ", " + cityName : child.getHome_address())));

        // A home country id with no cached match leaves the province view as the layout set it.
        Country country = getCountry(child.getHome_country_id());
        if (country != null)
        {
            countryText.setText(toSpanned(String.format(getString(R.string.Country_), country.getName())));

            // The province row is shown and filled only when the country code is "ES". Every other
            // country hides it.
            if (!country.getCode().equals("ES"))
            {
                provinceText.setVisibility(View.GONE);
            }
            else
            {
                provinceText.setVisibility(View.VISIBLE);
                provinceText.setText(toSpanned(String.format(getString(R.string.Province_), getCatalogueName(String.valueOf('P'), child.getHome_province_id()))));
            }
        }
        else
        {
            countryText.setText(toSpanned(String.format(getString(R.string.Country_), "")));
        }

        // Two formats are nested here. The number first goes into the cm or kg unit string, and
        // that result goes into the label; weight is built the same way on the next line.
        heightText.setText(toSpanned(String.format(getString(R.string.Altura_), String.format(getString(R.string.cm), String.valueOf(child.getPatient().getPerson_height())))));
        weightText.setText(toSpanned(String.format(getString(R.string.Weigth_), String.format(getString(R.string.kg), String.valueOf(child.getPatient().getPerson_weight())))));
        raceText.setText(toSpanned(String.format(getString(R.string.Race_), getCatalogueName(String.valueOf('H'), child.getPatient().getPerson_race_id()))));
        skinText.setText(toSpanned(String.format(getString(R.string.Skin_), getCatalogueName(String.valueOf('J'), child.getPatient().getPerson_skin_phototype_id()))));
        sportText.setText(toSpanned(String.format(getString(R.string.SportHabits_), getCatalogueName(String.valueOf('K'), child.getPatient().getPerson_sporting_habit_id()))));
        studiesText.setText(toSpanned(String.format(getString(R.string.Studies_), getCatalogueName(String.valueOf('L'), child.getPatient().getPerson_study_id()))));

        // Only the value 1 counts as having private insurance. Every other value shows the
        // without-insurance text.
        if (child.getPatient().getHave_private_safe() == 1)
            privateInsuranceText.setText(getString(R.string.HavePrivateInsurance));
        else
            privateInsuranceText.setText(getString(R.string.WithoutPrivateInsurance));

        if (child.getPatient().getMedical_history() != null && child.getPatient().getMedical_history().trim().length() != 0)
            medicalHistoryText.setText(toSpanned(String.format(getString(R.string.MedicalHistory_), child.getPatient().getMedical_history())));
        else
            medicalHistoryText.setText(toSpanned(String.format(getString(R.string.MedicalHistory_), getString(R.string.NoData))));

        if (child.getPatient().getMedical_regular_medication() != null && child.getPatient().getMedical_regular_medication().trim().length() != 0)
            regularMedicationText.setText(toSpanned(String.format(getString(R.string.RegularMedication_), child.getPatient().getMedical_regular_medication())));
        else
            regularMedicationText.setText(toSpanned(String.format(getString(R.string.RegularMedication_), getString(R.string.NoData))));

        allergyText.setText(toSpanned(String.format(getString(R.string.Allergies_), child.getPatient().getMedical_allergy())));

        if (child.getPatient().getMedical_habit() != null && child.getPatient().getMedical_habit().trim().length() != 0)
            habitText.setText(toSpanned(String.format(getString(R.string.Habits_), child.getPatient().getMedical_habit())));
        else
            habitText.setText(toSpanned(String.format(getString(R.string.Habits_), getString(R.string.NoData))));

        if (child.getPatient().getMedical_vaccine_schedule() != null && child.getPatient().getMedical_vaccine_schedule().trim().length() != 0)
            vaccineScheduleText.setText(toSpanned(String.format(getString(R.string.vaccineSchedule_), child.getPatient().getMedical_vaccine_schedule())));
        else
            vaccineScheduleText.setText(toSpanned(String.format(getString(R.string.vaccineSchedule_), getString(R.string.NoConfirmed))));

        if (child.getPatient().getMedical_family_history() != null && child.getPatient().getMedical_family_history().trim().length() != 0)
            familyHistoryText.setText(toSpanned(String.format(getString(R.string.FamilyHistory_), child.getPatient().getMedical_family_history())));
        else
            familyHistoryText.setText(toSpanned(String.format(getString(R.string.FamilyHistory_), getString(R.string.NoData))));

        if (child.getPatient().getMedical_other_clinical_data() != null && child.getPatient().getMedical_other_clinical_data().trim().length() != 0)
            otherClinicalDataText.setText(toSpanned(String.format(getString(R.string.OtherMedicalData_), child.getPatient().getMedical_other_clinical_data())));
        else
            otherClinicalDataText.setText(toSpanned(String.format(getString(R.string.OtherMedicalData_), getString(R.string.NoData))));
    }

    /**
     * Clears cityName, then queues a GET filtered by the home city id. The reply is parsed as a
     * CitiesResponse and comes back through the one-argument communicationCompleted. Only the id
     * is substituted by String.format, since SERVER is joined on before formatting.
     */
    private void loadCity()
    {
        cityName = null;
        Type listType = new TypeToken<CitiesResponse>(){}.getType();
        WebService webService = new WebService(WebService.GET_TASK, this, getString(R.string.loading), listType);
        webService.execute(String.format(WebService.SERVER + "//api/catalog/city?filter_id=%s", String.valueOf(child.getHome_city_id())));
    }

    /**
     * Nothing happens until a button is pressed. Yes dismisses the dialog and then sends the
     * delete request, while No only cancels the dialog.
     */
    private void confirmDelete()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        deleteChild();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.WantDelete))
                .setPositiveButton(getString(R.string.Yes), dialogClickListener).setNegativeButton(getString(R.string.No), dialogClickListener).show();
    }

    /**
     * The request is tagged 'U' and addressed by the patient's id, not the user's id. Its outcome
     * is handled by the two-argument communicationCompleted.
     */
    private void deleteChild()
    {
        WebService webService = new WebService(WebService.DELETE_TASK, this, getString(R.string.loading), 'U', null);
        webService.execute(String.format(WebService.SERVER + "//api/user/patient/children/delete/%s", String.valueOf(child.getPatient().getId())));
    }

    /**
     * Sends the same child with the edit flag set. The request code 222 must match the one checked
     * in onActivityResult.
     */
    private void openEditor()
    {
        Intent intent = new Intent(this, AddChildActivity.class);
        intent.putExtra("child", child);
        intent.putExtra("edit", true);
        startActivityForResult(intent, 222);
    }

    /**
     * Handles the city lookup. On any code other than 200 the message shows for 5000 ms, and the
     * fields stay unfilled because populateFields is never reached. On success the first city in
     * the list supplies the name.
     */
    @Override
    public void communicationCompleted(Response response)
    {
        if (response.getCode() != 200)
        {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            return;
        }

        cityName = ((CitiesResponse) response.getObject()).getCities().get(0).getName();
        populateFields();
    }

    /**
     * In this activity only deleteChild sends a request id. A 200 reply closes the screen with
     * RESULT_OK; any other code shows the message and keeps the screen open.
     */
    @Override
    public void communicationCompleted(Response response, char requestId)
    {
        if (response.getCode() != 200)
        {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            return;
        }

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * After a successful edit, this screen closes with RESULT_OK instead of refreshing in place,
     * passing the change on to its own caller. A cancelled edit leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 222 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);

        // Every later method dereferences child and its patient, so the starting intent must carry
        // this extra.
        child = getIntent().getParcelableExtra("child");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews();

        // With a city id, filling waits for the server reply so the address can include the city
        // name. Without one, the fields are filled now with the bare address.
        if (child.getHome_city_id() != null)
            loadCity();
        else
            populateFields();

        // Forces ViewConfiguration's private menu-key flag to false by reflection, so the action
        // bar shows its overflow button even on devices with a hardware menu key. Any failure,
        // such as the field not existing, is swallowed and the menu stays as the platform arranges
        // it.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.child, menu);
        return true;
    }

    /**
     * Handles edit, delete and Up. The superclass result is returned in every case, even for items
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_edit:
                openEditor();
                break;

            case R.id.action_delete:
                confirmDelete();
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

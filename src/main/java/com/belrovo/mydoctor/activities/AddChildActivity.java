/*
 * Collects a child's personal data through a form and passes it, as a User parcel, to
 * AddChild3Activity for the next step. onCreate either takes an existing child from the "edit"
 * intent extra or starts a new User with an empty Patient, then fills the fields from it. The sex,
 * country and province lists are Gson-decoded JSON read from the "cataloguesData" preferences.
 * When key "I" is absent, CatalogueLoader is started and calls back onLoadFinished to fill the
 * spinners. The Next button validates the form, copies every field back into the shared child
 * object and launches the next screen, whose result either refreshes this form or closes it.
 */
package com.belrovo.mydoctor.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.helper.CatalogueLoader;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Country;
import com.belrovo.mydoctor.model.Patient;
import com.belrovo.mydoctor.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddChildActivity extends AppCompatActivity implements CatalogueLoader.CatalogueHost {

    /**
     * Request code for AddChild3Activity; onActivityResult only acts on results that carry this
     * code.
     */
    private final int childRequestCode = 11;

    private EditText nameField;
    private TextInputLayout nameLayout;
    private EditText surnameField;
    private TextInputLayout surnameLayout;
    private EditText surname2Field;
    private TextInputLayout surname2Layout;
    private EditText placeOfBirthField;
    private TextInputLayout placeOfBirthLayout;
    private EditText birthDateField;
    private TextInputLayout birthDateLayout;
    private Spinner sexSpinner;
    private Spinner countrySpinner;
    private Spinner provinceSpinner;
    private TextView provinceLabel;

    private DatePickerDialog datePicker;
    /**
     * Set only by the date picker or from the child's stored birth date, and read by the age check
     * in validateForm.
     */
    private Calendar birthCalendar;
    /**
     * Dates are shown as dd/MM/yyyy in the device locale and kept on the User as yyyy-MM-dd; for
     * example, a stored "2015-03-07" is displayed as "07/03/2015".
     */
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat apiDateFormat;

    /**
     * The child being created or edited. Each loader reads its ids to preselect spinner entries,
     * and the Next button writes the form back into it.
     */
    private User child;

    /**
     * Forwarded to the next screen as the "edit" extra.
     */
    private boolean isEditing = false;

    private List<Catalogue> sexes;
    private List<Country> countries;
    private List<Catalogue> provinces;

    private void setupDatePicker() {
        // The listener reads the datePicker field at click time, so it shows the dialog created
        // just below.
        birthDateField.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.show();
                    }
                }
        );

        final Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date, even when a birth date is already filled in.
        datePicker = new DatePickerDialog(
                this,
                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog).getThemeResId(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar keeps the current time of day. Only the year, the
                        // zero-based month and the day come from the picker, which matches the
                        // zero-based months that Calendar.set expects.
                        birthCalendar = Calendar.getInstance();
                        birthCalendar.set(year, monthOfYear, dayOfMonth);
                        birthDateField.setText(displayDateFormat.format(birthCalendar.getTime()));
                    }
                },
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    private void fillFormFromChild() {
        nameField.setText(child.getName());
        surnameField.setText(child.getSurname1());
        surname2Field.setText(child.getSurname2());
        // Relies on the child having a Patient; onCreate creates one for a new child.
        placeOfBirthField.setText(child.getPatient().getPlace_of_birth());

        try {
            // A missing birth date leaves the field and birthCalendar untouched, and an unparsable
            // one is only logged.
            if (child.getBirthdate() != null) {
                Date birth_date = apiDateFormat.parse(child.getBirthdate());
                birthCalendar = Calendar.getInstance();
                birthCalendar.setTime(birth_date);
                birthDateField.setText(displayDateFormat.format(birth_date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both lists are read from the cache here; loadProvinces also reloads the countries after
        // setting its own adapter.
        loadCountries();
        loadProvinces();
    }

    /**
     * Returns the position of the first country whose code is "ES", or 0 when there is none; for
     * [FR, ES, PT] it returns 1.
     */
    private int findSpainIndex(List<Country> countries) {
        int i = 0;

        for (Country country : countries) {
            if (country.getCode().equals("ES"))
                return i;
            i++;
        }

        return 0;
    }

    /**
     * The province catalogue is cached under key "P" in "cataloguesData". Until the loader has
     * stored it, the spinner stays empty and onLoadFinished fills it.
     */
    private void loadProvinces() {
        int selectedPosition = 0;

        SharedPreferences preferences = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);
        String catalogueJson = preferences.getString(String.valueOf('P'), "");
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<Catalogue>>() {
        }.getType();
        provinces = gson.fromJson(catalogueJson, type);
        // Gson yields null for the empty default string, so an uncached catalogue leaves the
        // spinner as it was.
        if (provinces == null)
            return;

        String[] items = new String[provinces.size()];

        for (int i = 0; i < provinces.size(); i++) {
            // A null or zero province id counts as unset and keeps position 0; with id 8 and a
            // matching entry at index 3, the spinner opens on index 3.
            if (child.getHome_province_id() != null && child.getHome_province_id().intValue() != 0 && child.getHome_province_id().intValue() == provinces.get(i).getId())
                selectedPosition = i;

            items[i] = provinces.get(i).getName();
        }

        provinceSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_multiline, items));

        // Refreshing the countries here means that every province reload also rebuilds the country
        // spinner.
        loadCountries();

        provinceSpinner.setSelection(selectedPosition);
    }

    /**
     * Clears old errors, then checks name, first surname, place of birth and birth date in that
     * order. Only the first failing check marks its field and is shown in a Snackbar, and the
     * second surname is never required. Returns true when no check failed.
     */
    private boolean validateForm() {
        nameLayout.setError(null);
        surnameLayout.setError(null);
        surname2Layout.setError(null);
        placeOfBirthLayout.setError(null);
        birthDateLayout.setError(null);

        String error = "";

        if (nameField.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.NameRequired));
            error = getString(R.string.NameRequired);
        } else if (surnameField.getText().toString().trim().isEmpty()) {
            surnameLayout.setError(getString(R.string.SurameRequired));
            error = getString(R.string.SurameRequired);
        } else if (placeOfBirthField.getText().toString().trim().isEmpty()) {
            placeOfBirthLayout.setError(getString(R.string.PlaceOfBirthRequired));
            error = getString(R.string.PlaceOfBirthRequired);
        } else if (birthDateField.getText().toString().trim().isEmpty()) {
            birthDateLayout.setError(getString(R.string.BirthaAteRequired));
            error = getString(R.string.BirthaAteRequired);
        } else if (CommonUtils.getAge(birthCalendar) >= 14) {
            birthDateLayout.setError(getString(R.string.BadChildAge));
            error = getString(R.string.BadChildAge);
        }

        if (!error.isEmpty()) {
            // The Snackbar stays up for 5000 ms.
            Snackbar.make(findViewById(android.R.id.content), error, 5000).show();
        }

        return error.trim().isEmpty();
    }

    private void bindViews() {
        nameField = (EditText) findViewById(R.id.editTextName);
        nameLayout = (TextInputLayout) findViewById(R.id.textInputName);
        surnameField = (EditText) findViewById(R.id.editTextSurname);
        surnameLayout = (TextInputLayout) findViewById(R.id.textInputSurname);
        surname2Field = (EditText) findViewById(R.id.editTextSurname2);
        surname2Layout = (TextInputLayout) findViewById(R.id.textInputSurname2);
        placeOfBirthField = (EditText) findViewById(R.id.editTextPlaceOfBirth);
        placeOfBirthLayout = (TextInputLayout) findViewById(R.id.textInputPlaceOfeBirth);
        birthDateField = (EditText) findViewById(R.id.editTextBirthDate);
        birthDateLayout = (TextInputLayout) findViewById(R.id.textInputBirthDate);
        sexSpinner = (Spinner) findViewById(R.id.spinnerSex);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        provinceSpinner = (Spinner) findViewById(R.id.spinnerProvince);
        provinceLabel = (TextView) findViewById(R.id.textViewProvince);
    }

    /**
     * Expects sexes to be decoded already. Picks the entry whose id equals the child's sex id, or
     * the first entry when the id is null or matches none.
     */
    private void populateSexSpinner() {
        int selectedPosition = 0;
        String[] items = new String[sexes.size()];

        for (int i = 0; i < sexes.size(); i++) {
            items[i] = sexes.get(i).getName();

            if (child.getPerson_sex_id() != null && child.getPerson_sex_id().intValue() == sexes.get(i).getId())
                selectedPosition = i;
        }

        sexSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        sexSpinner.setSelection(selectedPosition);
    }

    /**
     * Countries come from key "a"; the spinner stays empty until the loader has stored them. The
     * default selection is Spain, or the first entry, and the child's own country overrides it
     * when it matches.
     */
    private void loadCountries() {
        int selectedPosition = 0;
        SharedPreferences preferences = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);
        String catalogueJson = preferences.getString(String.valueOf('a'), "");
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<Country>>() {
        }.getType();
        countries = gson.fromJson(catalogueJson, type);
        if (countries == null)
            return;

        String[] items = new String[countries.size()];
        // Spain, or index 0, is the default; the loop below overrides it with the child's country
        // when an id matches.
        selectedPosition = findSpainIndex(countries);

        for (int i = 0; i < countries.size(); i++) {
            if (child.getHome_country_id() == countries.get(i).getId())
                selectedPosition = i;

            items[i] = countries.get(i).getName();
        }

        countrySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_multiline, items));
        // The province list only applies to Spain
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (countries.get(i).getCode().equals("ES")) {
                    provinceSpinner.setVisibility(View.VISIBLE);
                    provinceLabel.setVisibility(View.VISIBLE);
                } else {
                    provinceSpinner.setVisibility(View.GONE);
                    provinceLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        countrySpinner.setSelection(selectedPosition);
    }

    /**
     * Called by CatalogueLoader once loading is done. It reads the sex catalogue from key "G", the
     * same key the cached path in onCreate uses, and fills the province and country lists.
     */
    @Override
    public void onLoadFinished() {
        SharedPreferences preferences = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);
        String catalogueJson = preferences.getString(String.valueOf('G'), "");
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<Catalogue>>() {
        }.getType();
        sexes = gson.fromJson(catalogueJson, type);

        populateSexSpinner();
        // loadProvinces also reloads the countries, so this single call refreshes both location
        // spinners.
        loadProvinces();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == childRequestCode) {
            if (resultCode == RESULT_OK) {
                // The next screen hands back the possibly edited child, which replaces the current
                // one before the form and sex spinner are refilled.
                child = data.getParcelableExtra("child");
                fillFormFromChild();
                populateSexSpinner();
            } else if (resultCode == 222) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        bindViews();

        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Gson gson = new Gson();

        // Editing takes the child from the intent and retitles the bar; a new child gets an empty
        // Patient so that a place of birth can be stored on it.
        if (getIntent().getBooleanExtra("edit", false)) {
            child = getIntent().getParcelableExtra("child");
            getSupportActionBar().setTitle(getString(R.string.EditChild));
            isEditing = true;
        } else {
            child = new User();
            child.setPatient(new Patient());
        }

        setupDatePicker();
        // Fields are filled after the date picker exists; the sex spinner is filled further down,
        // from the cache or the loader callback.
        fillFormFromChild();

        findViewById(R.id.imageViewNext).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validateForm()) {
                            child.setName(nameField.getText().toString());
                            child.setSurname1(surnameField.getText().toString());
                            child.setSurname2(surname2Field.getText().toString());
                            child.getPatient().setPlace_of_birth(placeOfBirthField.getText().toString());
                            // The sex, country and province ids come from the catalogue entries at
                            // the spinners' selected positions, so these lists must still match
                            // the spinner adapters.
                            child.setPerson_sex_id(sexes.get(sexSpinner.getSelectedItemPosition()).getId());

                            try {
                                // The displayed date is re-parsed and stored in API form, so
                                // "07/03/2015" becomes "2015-03-07"; a parse failure is only
                                // logged and keeps the previous birthdate.
                                Date date = displayDateFormat.parse(birthDateField.getText().toString());
                                child.setBirthdate(apiDateFormat.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // A province id is saved only when the selected country's code is
                            // "ES"; for any other country it is set to null.
                            child.setHome_province_id(countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES") ? provinces.get(provinceSpinner.getSelectedItemPosition()).getId() : null);
                            child.setHome_country_id(countries.get(countrySpinner.getSelectedItemPosition()).getId());

                            Intent intent = new Intent(AddChildActivity.this, AddChild3Activity.class);
                            intent.putExtra("child", child);
                            intent.putExtra("edit", isEditing);
                            startActivityForResult(intent, childRequestCode);
                        }
                    }
                }
        );

        SharedPreferences preferences = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);

        // When key "I" is present, the sex list is read straight from "G". Otherwise the loader
        // fetches the catalogues and calls onLoadFinished.
        if (preferences.contains(String.valueOf('I'))) {
            String catalogueJson = preferences.getString(String.valueOf('G'), "");
            java.lang.reflect.Type type = new TypeToken<List<Catalogue>>() {
            }.getType();
            sexes = gson.fromJson(catalogueJson, type);

            populateSexSpinner();
        } else {
            new CatalogueLoader(this).loadCatalogues();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button just closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

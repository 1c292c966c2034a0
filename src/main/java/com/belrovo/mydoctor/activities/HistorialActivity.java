/*
 * Shows and validates the first page of a patient's personal, address and invoicing details,
 * seeded from the user saved in preferences and from cached catalogues. Form values are copied
 * into an UpdatePatientRequest that is handed to Historial2Activity; when that screen returns OK,
 * the returned request replaces it and is shown again. The sex, civil status, province and city
 * spinners keep a hint row at position 0, so catalogue entry k sits at position k+1, and every
 * read of a chosen entry subtracts one. Choosing a province starts an asynchronous city lookup
 * whose reply reaches communicationCompleted keyed by an action character and fills the matching
 * city spinner. The sex and civil status lists must be loaded before setupSpinners or fillForm
 * runs, so both calls wait for the cached catalogues or for onLoadFinished.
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.HintSpinnerAdapter;
import com.belrovo.mydoctor.helper.CatalogueLoader;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.UpdatePatientRequest;
import com.belrovo.mydoctor.communication.response.CitiesResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.City;
import com.belrovo.mydoctor.model.Country;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistorialActivity extends AppCompatActivity implements CatalogueLoader.CatalogueHost, ICommunicationCompleted {

    /**
     * Built from the stored user and filled in by fillPatientRequest. It is passed to
     * Historial2Activity and replaced by that screen's copy when it returns OK, so fillForm and
     * the spinner setup always read from the latest instance.
     */
    private UpdatePatientRequest patientRequest;
    private User user;

    private EditText nameEdit;
    private TextInputLayout nameLayout;
    private EditText surnameEdit;
    private TextInputLayout surnameLayout;
    private EditText surname2Edit;
    private TextInputLayout surname2Layout;
    private EditText placeOfBirthEdit;
    private TextInputLayout placeOfBirthLayout;
    private EditText childrenNumEdit;
    private TextInputLayout childrenNumLayout;
    private EditText telephoneEdit;
    private TextInputLayout telephoneLayout;
    private EditText emailEdit;
    private TextInputLayout emailLayout;
    private EditText birthDateEdit;
    private TextInputLayout birthDateLayout;
    private Spinner countrySpinner;
    private Spinner provinceSpinner;
    private Spinner sexSpinner;
    private Spinner civilStatusSpinner;
    private TextInputLayout addressLayout;
    private EditText addressEdit;
    private TextInputLayout zipLayout;
    private EditText zipEdit;
    private TextInputLayout invoiceAddressLayout;
    private EditText invoiceAddressEdit;
    private TextInputLayout invoiceZipLayout;
    private EditText invoiceZipEdit;
    private Spinner invoiceProvinceSpinner;
    private Spinner invoiceCitySpinner;
    private Spinner invoiceCountrySpinner;
    private Spinner citySpinner;
    private DatePickerDialog birthDatePicker;
    private CheckBox invoiceCheckBox;
    private TextView cityLabel;
    private TextView provinceLabel;
    private TextView invoiceCityLabel;
    private TextView invoiceProvinceLabel;
    private LinearLayout invoiceLayout;

    private EditText dniEdit;
    private TextInputLayout dniLayout;

    /**
     * Identifies the Historial2Activity result in onActivityResult; any other request code is
     * ignored there.
     */
    private final int requestCode = 11;

    /**
     * Two formats carry the same date: dd/MM/yyyy is shown to the user and yyyy-MM-dd is stored in
     * the request, so a stored 1985-03-07 is displayed as 07/03/1985 and converted back before it
     * is sent on.
     */
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat apiDateFormat;
    /**
     * Set from the city spinners when the request is filled or validated; each is null when no
     * city applies.
     */
    private City homeCity;
    private City invoiceCity;
    /**
     * Country list read in fillForm. The country spinners have no hint row, so a spinner position
     * is used directly as an index into this list.
     */
    private List<Country> countries;
    private List<Catalogue> provinces;
    /**
     * City lists replaced by the 'T' (home) and 'S' (invoice) replies; a city spinner position p
     * maps to index p - 1.
     */
    private List<City> homeCities;
    private List<City> invoiceCities;
    /**
     * Set either from the stored birthdate or from the date picker; validateForm reads it for the
     * minimum-age check.
     */
    private Calendar birthCalendar;
    private List<Catalogue> sexCatalogues;
    private List<Catalogue> civilStatusCatalogues;
    /**
     * Province ids taken from a city-by-id reply; invoiceProvinceId is the preselection for the
     * invoice province spinner, and 0 means nothing is preselected.
     */
    private int homeProvinceId = 0;
    private int invoiceProvinceId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        // Views must be bound before setupBirthDatePicker and the form-filling calls below, which
        // all touch these fields.
        bindViews();


        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Locale.US keeps the stored date in ASCII digits whatever the device locale is; the
        // display format follows the device.
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Gson gson = new Gson();

        // The user is read from JSON saved under userData/userInfo and seeds the request that
        // every form field is filled from.
        SharedPreferences mPrefs = getSharedPreferences("userData", MODE_PRIVATE);
        String json = mPrefs.getString("userInfo", "");
        user = gson.fromJson(json, User.class);

        patientRequest = new UpdatePatientRequest(user);
        setupBirthDatePicker();

        // The next screen opens only after validation passes and the fields have been copied into
        // the request, so Historial2Activity always receives checked values.
        findViewById(R.id.imageViewNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    fillPatientRequest();

                    Intent intent = new Intent(HistorialActivity.this, Historial2Activity.class);
                    intent.putExtra("updatePatientRequest", patientRequest);
                    // The new_consultation flag is forwarded unchanged, defaulting to false when
                    // this screen was started without it.
                    intent.putExtra("new_consultation", getIntent().getBooleanExtra("new_consultation", false));
                    startActivityForResult(intent, requestCode);
                }
            }
        });

        // Catalogues are cached under single-character keys
        SharedPreferences cataloguesPrefs = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        // Only the presence of the 'I' entry is checked before both the 'G' (sex) and 'I' (civil
        // status) lists are parsed. When it is missing, the loader is started and the form is
        // built later in onLoadFinished.
        if (cataloguesPrefs.contains(String.valueOf('I'))) {
            sexCatalogues = gson.fromJson(cataloguesPrefs.getString(String.valueOf('G'), ""), new TypeToken<List<Catalogue>>() {
            }.getType());
            civilStatusCatalogues = gson.fromJson(cataloguesPrefs.getString(String.valueOf('I'), ""), new TypeToken<List<Catalogue>>() {
            }.getType());
            setupSpinners();
            fillForm();
        } else {
            CatalogueLoader loader = new CatalogueLoader(this);
            loader.loadCatalogues();

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keeps the invoice block visible only while the box is checked; fillForm sets the same
        // visibility from the stored generate_invoice flag.
        invoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    invoiceLayout.setVisibility(View.VISIBLE);
                else
                    invoiceLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Looks up every input, layout, spinner and label once so that the other methods can use the
     * fields directly.
     */
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.editTextName);
        nameLayout = (TextInputLayout) findViewById(R.id.textInputName);
        surnameEdit = (EditText) findViewById(R.id.editTextSurname);
        surnameLayout = (TextInputLayout) findViewById(R.id.textInputSurname);
        surname2Edit = (EditText) findViewById(R.id.editTextSurname2);
        surname2Layout = (TextInputLayout) findViewById(R.id.textInputSurname2);
        placeOfBirthEdit = (EditText) findViewById(R.id.editTextPlaceOfBirth);
        placeOfBirthLayout = (TextInputLayout) findViewById(R.id.textInputPlaceOfeBirth);
        childrenNumEdit = (EditText) findViewById(R.id.editTextChildreNum);
        childrenNumLayout = (TextInputLayout) findViewById(R.id.textInputChildrenNum);
        telephoneEdit = (EditText) findViewById(R.id.editTextTelephone);
        telephoneLayout = (TextInputLayout) findViewById(R.id.textInputTelephone);
        emailEdit = (EditText) findViewById(R.id.editTextEmail);
        emailLayout = (TextInputLayout) findViewById(R.id.textInputEmail);
        birthDateEdit = (EditText) findViewById(R.id.editTextBirthDate);
        birthDateLayout = (TextInputLayout) findViewById(R.id.textInputBirthDate);
        sexSpinner = (Spinner) findViewById(R.id.spinnerSex);
        civilStatusSpinner = (Spinner) findViewById(R.id.spinnerCivilState);

        addressLayout = (TextInputLayout) findViewById(R.id.textInputAddress);
        addressEdit = (EditText) findViewById(R.id.editTextAddress);
        zipLayout = (TextInputLayout) findViewById(R.id.textInputZipCode);
        zipEdit = (EditText) findViewById(R.id.editTextZipCode);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        provinceSpinner = (Spinner) findViewById(R.id.spinnerProvince);
        citySpinner = (Spinner) findViewById(R.id.spinnerCity);

        invoiceAddressLayout = (TextInputLayout) findViewById(R.id.textInputAddressInvoice);
        invoiceAddressEdit = (EditText) findViewById(R.id.editTextAddressInvoice);
        invoiceZipLayout = (TextInputLayout) findViewById(R.id.textInputZipCodeInvoice);
        invoiceZipEdit = (EditText) findViewById(R.id.editTextZipCodeInvoice);
        invoiceProvinceSpinner = (Spinner) findViewById(R.id.spinnerProvinceInvoice);
        invoiceCountrySpinner = (Spinner) findViewById(R.id.spinnerCountryInvoice);
        invoiceCitySpinner = (Spinner) findViewById(R.id.spinnerCityInvoice);
        invoiceCheckBox = (CheckBox) findViewById(R.id.checkboxInvoice);
        invoiceLayout = (LinearLayout) findViewById(R.id.linearInvoice);
        provinceLabel = (TextView) findViewById(R.id.textViewProvince);
        cityLabel = (TextView) findViewById(R.id.textViewCity);
        invoiceProvinceLabel = (TextView) findViewById(R.id.textViewProvinceInvoice);
        invoiceCityLabel = (TextView) findViewById(R.id.textViewCityInvoice);

        dniEdit = (EditText) findViewById(R.id.editTextDNI);
        dniLayout = (TextInputLayout) findViewById(R.id.textInputDNI);
    }


    /**
     * Fills the sex and civil status spinners and preselects the values stored in the request. A
     * null or unmatched id leaves position 0, the hint row, selected.
     */
    private void setupSpinners() {
        String sexNames[] = new String[sexCatalogues.size()];
        int sexPos = 0;
        // The index runs from 1 because the hint row shifts every entry by one. For example, with
        // sex ids [3, 5] and a stored id of 5, the match is at i = 2, so position 2 is selected,
        // and fillPatientRequest later reads index 2 - 1 = 1, which gives id 5 again.
        for (int i = 1; i <= sexCatalogues.size(); i++) {
            sexNames[i - 1] = sexCatalogues.get(i - 1).getName();
            if (patientRequest.getPerson_sex_id() != null && patientRequest.getPerson_sex_id().intValue() == sexCatalogues.get(i - 1).getId())
                sexPos = i;
        }

        ArrayAdapter sexAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        sexNames);

        // The hint wrapper supplies the nothing-selected row at position 0 that validateForm
        // treats as a missing choice.
        HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(sexAdapter,
                R.layout.spinner_nothing_selected, this);
        sexSpinner.setAdapter(hintAdapter);
        sexSpinner.setSelection(sexPos);

        // Same mapping as for sex: the stored civil status id selects position index + 1, or 0 if
        // it is absent.
        String civilStatusNames[] = new String[civilStatusCatalogues.size()];
        int civilStatusPos = 0;
        for (int i = 1; i <= civilStatusCatalogues.size(); i++) {
            civilStatusNames[i - 1] = civilStatusCatalogues.get(i - 1).getName();
            if (patientRequest.getCivil_status_id() != null && patientRequest.getCivil_status_id().intValue() == civilStatusCatalogues.get(i - 1).getId())
                civilStatusPos = i;
        }
        ArrayAdapter civilAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        civilStatusNames);

        hintAdapter = new HintSpinnerAdapter(civilAdapter,
                R.layout.spinner_nothing_selected, this);
        civilStatusSpinner.setAdapter(hintAdapter);
        civilStatusSpinner.setSelection(civilStatusPos);
    }

    /**
     * Copies the request into the views, then rebuilds the province and country spinners. The
     * province spinners lead on to city lookups that finish asynchronously, so the city spinners
     * fill in after this method returns.
     */
    private void fillForm() {
        nameEdit.setText(patientRequest.getName());
        surnameEdit.setText(patientRequest.getSurname1());
        surname2Edit.setText(patientRequest.getSurname2());
        placeOfBirthEdit.setText(patientRequest.getPlace_of_birth());
        // String.valueOf turns the stored count into text; validateForm later requires it to be
        // digits only.
        childrenNumEdit.setText(String.valueOf(patientRequest.getNumber_children()));
        telephoneEdit.setText(patientRequest.getTelephone());
        emailEdit.setText(patientRequest.getEmail());
        // A birthdate that fails to parse is only logged, which leaves the field empty and
        // birthCalendar unchanged.
        if (patientRequest.getBirthdate() != null) {
            try {
                Date birthDate = apiDateFormat.parse(patientRequest.getBirthdate());
                birthCalendar = Calendar.getInstance();
                birthCalendar.setTime(birthDate);
                birthDateEdit.setText(displayDateFormat.format(birthDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        addressEdit.setText(patientRequest.getHome_address());
        zipEdit.setText(patientRequest.getHome_zip());
        invoiceAddressEdit.setText(patientRequest.getInvoice_address());
        invoiceZipEdit.setText(patientRequest.getInvoice_zip());
        // Only the value 1 counts as requesting an invoice; any other value leaves the box
        // unchecked.
        invoiceCheckBox.setChecked(patientRequest.getGenerate_invoice() == 1);
        dniEdit.setText(patientRequest.getCif());
        if (invoiceCheckBox.isChecked()) {
            invoiceLayout.setVisibility(View.VISIBLE);
        } else {
            invoiceLayout.setVisibility(View.GONE);
        }

        // The home province spinner preselects the stored home province id, and that selection
        // starts the home city lookup.
        loadProvinces();
        // With a stored invoice city, a 'Q' lookup by id is sent first; its reply supplies the
        // province id used to preselect the invoice province spinner. Without one, the invoice
        // province spinner is built at once with no preselection unless invoiceProvinceId was set
        // earlier.
        if (patientRequest.getInvoice_city_id() != null) {
            loadCityById('Q', patientRequest.getInvoice_city_id());
        } else {
            loadInvoiceProvinces();
        }

        SharedPreferences cataloguesPrefs = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        Gson gson = new Gson();
        countries = gson.fromJson(cataloguesPrefs.getString(String.valueOf('a'), ""), new TypeToken<List<Country>>() {
        }.getType());
        String names[] = new String[countries.size()];
        // Spain's index is the default for both spinners and is overridden by an exact match on
        // the stored country ids; if several entries match, the last one wins.
        int country = findSpainIndex(countries);
        int invoiceCountry = country;

        for (int i = 0; i < countries.size(); i++) {
            if (patientRequest.getHome_country_id() == countries.get(i).getId())
                country = i;
            if (patientRequest.getInvoice_country_id() == countries.get(i).getId())
                invoiceCountry = i;
            names[i] = countries.get(i).getName();
        }
        // The country spinners use plain adapters with no hint row, which is why the
        // countries.get(position) calls in the listeners and in validation need no offset.
        ArrayAdapter countryAdapter =
                new ArrayAdapter<String>(this,
                        R.layout.item_spinner_multiline,
                        names);

        countrySpinner.setAdapter(countryAdapter);
        // For code ES the home province spinner and its label are shown. Any other country hides
        // province, city, their labels and the zip field. Nothing here shows the city or zip views
        // again.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (countries.get(position).getCode().equals("ES")) {
                    provinceSpinner.setVisibility(View.VISIBLE);
                    provinceLabel.setVisibility(View.VISIBLE);
                } else {
                    provinceSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    cityLabel.setVisibility(View.GONE);
                    provinceLabel.setVisibility(View.GONE);
                    zipEdit.setVisibility(View.GONE);
                    zipLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Applied after the listener is attached, so the visibility rule can run for the
        // preselected country.
        countrySpinner.setSelection(country);


        invoiceCountrySpinner.setAdapter(new ArrayAdapter<String>(this,
                R.layout.item_spinner_multiline,
                names));
        // Shows or hides every invoice province, city and zip view together depending on whether
        // the chosen invoice country has code ES; show carries the same choice to the zip layout.
        invoiceCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int show = View.GONE;
                if (countries.get(position).getCode().equals("ES")) {
                    invoiceProvinceSpinner.setVisibility(View.VISIBLE);
                    invoiceCitySpinner.setVisibility(View.VISIBLE);
                    invoiceZipEdit.setVisibility(View.VISIBLE);
                    invoiceCityLabel.setVisibility(View.VISIBLE);
                    invoiceProvinceLabel.setVisibility(View.VISIBLE);
                    show = View.VISIBLE;
                } else {
                    invoiceProvinceSpinner.setVisibility(View.GONE);
                    invoiceCitySpinner.setVisibility(View.GONE);
                    invoiceCityLabel.setVisibility(View.GONE);
                    invoiceZipEdit.setVisibility(View.GONE);
                    invoiceProvinceLabel.setVisibility(View.GONE);
                    invoiceZipEdit.setVisibility(View.GONE);
                }
                invoiceZipLayout.setVisibility(show);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Uses the same names array as the home spinner, so positions index the same countries
        // list.
        invoiceCountrySpinner.setSelection(invoiceCountry);
    }

    /**
     * Gives CatalogueLoader a Context through the CatalogueHost interface.
     */
    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Tapping the birthdate field opens a dialog that starts on today's date; picking a date
     * stores it in birthCalendar and writes it to the field in display format.
     */
    private void setupBirthDatePicker() {
        birthDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDatePicker.show();
            }
        });

        Calendar calendar = Calendar.getInstance();

        birthDatePicker = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {

                        // DatePicker months start at 0, as Calendar months do, so the picked
                        // values can be passed straight to Calendar.set. The time of day stays at
                        // the current time.
                        birthCalendar = Calendar.getInstance();
                        birthCalendar.set(year, month, dayOfMonth);
                        birthDateEdit.setText(displayDateFormat.format(birthCalendar.getTime()));
                    }
                }, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: message holds the string
     * resource of that failure, and 0 means everything passed. Some failures also set an inline
     * error on the field; a spinner failure shows only the snackbar.
     */
    private boolean validateForm() {
        int message = 0;
        // Earlier inline errors are cleared first so that at most one field shows an error after
        // each attempt.
        nameLayout.setError(null);
        surnameLayout.setError(null);
        surname2Layout.setError(null);
        placeOfBirthLayout.setError(null);
        childrenNumLayout.setError(null);
        emailLayout.setError(null);
        telephoneLayout.setError(null);
        birthDateLayout.setError(null);


        // Values are trimmed, so a field holding only spaces counts as empty. The surname2 and
        // telephone fields are never required.
        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(R.string.NameRequired));
            message = R.string.NameRequired;
        } else if (surnameEdit.getText().toString().trim().isEmpty()) {
            surnameLayout.setError(getString(R.string.SurameRequired));
            message = R.string.SurameRequired;
        } else if (placeOfBirthEdit.getText().toString().trim().isEmpty()) {
            placeOfBirthLayout.setError(getString(R.string.PlaceOfBirthRequired));
            message = R.string.PlaceOfBirthRequired;
        } else if (childrenNumEdit.getText().toString().trim().isEmpty()) {
            childrenNumLayout.setError(getString(R.string.ChildrenNumRequired));
            message = R.string.ChildrenNumRequired;
        } else if (!TextUtils.isDigitsOnly(childrenNumEdit.getText())) {
            childrenNumLayout.setError(getString(R.string.ChildrenNumMustBeNumber));
            message = R.string.ChildrenNumMustBeNumber;
        } else if (!CommonUtils.isValidEmail(emailEdit.getText().toString())) {
            emailLayout.setError(getString(R.string.EmailRequired));
            message = R.string.EmailRequired;
        } else if (birthDateEdit.getText().toString().trim().isEmpty()) {
            birthDateLayout.setError(getString(R.string.BirthaAteRequired));
            message = R.string.BirthaAteRequired;
        } else if (CommonUtils.getAge(birthCalendar) < 14) {
            birthDateLayout.setError(getString(R.string.BadAge));
            message = R.string.BadAge;
        } else if (sexSpinner.getSelectedItemPosition() == 0) {
            message = R.string.SexRequired;
        } else if (civilStatusSpinner.getSelectedItemPosition() == 0) {
            message = R.string.CivilStatusRequired;
        } else {
            // Address, zip and DNI errors are cleared only once all the personal fields have
            // passed.
            addressLayout.setError(null);
            invoiceAddressLayout.setError(null);
            zipLayout.setError(null);
            invoiceZipLayout.setError(null);
            dniLayout.setError(null);

            // A province is required only when the home country has code ES; the home city and zip
            // are never required.
            if (countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES") && provinceSpinner.getSelectedItemPosition() == 0) {
                message = R.string.ProvinceRequired;
            } else {
                // Invoice fields are checked only while the invoice box is ticked. Zip, province
                // and city are checked only for an ES invoice country, while the invoice address
                // and DNI are checked for any invoice country.
                if (invoiceCheckBox.isChecked()) {
                    if (countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getCode().equals("ES")) {
                        if (invoiceZipEdit.getText().toString().trim().isEmpty()) {
                            invoiceZipLayout.setError(getString(R.string.ZipCodeRequiered));
                            message = R.string.ZipCodeInvoiceRequiered;
                        } else if (invoiceProvinceSpinner.getSelectedItemPosition() == 0) {
                            message = R.string.ProvinceInvoiceRequired;
                        } else if (invoiceCitySpinner.getSelectedItemPosition() == 0) {
                            message = R.string.CityInvoiceRequired;
                        } else {
                            // A city is chosen at this point, so position - 1 is a valid index
                            // into invoiceCities.
                            invoiceCity = invoiceCities.get(invoiceCitySpinner.getSelectedItemPosition() - 1);
                        }
                    }
                    // Address and DNI are checked only if the ES-specific invoice checks left no
                    // message.
                    if (message == 0) {
                        if (invoiceAddressEdit.getText().toString().trim().isEmpty()) {
                            message = R.string.AddressInvoiceRequired;
                        } else if (dniEdit.getText().toString().trim().isEmpty()) {
                            dniLayout.setError(getString(R.string.DNIrequired));
                            message = R.string.DNIrequired;
                        }
                    }
                }
            }
        }

        if (message != 0) {
            View view = findViewById(android.R.id.content);
            // The duration argument is 5000 milliseconds, and the message text is the resource
            // chosen above.
            Snackbar.make(view, getString(message), 5000).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the call still falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from Historial2Activity updates the form. The returned request
        // replaces the local one, and the views and spinners are rebuilt from it.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                patientRequest = data.getParcelableExtra("updatePatientRequest");
                fillForm();
                setupSpinners();
            }
        }
    }

    /**
     * Returns the index of the first country whose code is ES, or 0 when there is none. For
     * example, codes [FR, ES, PT] give 1.
     */
    private int findSpainIndex(List<Country> countries) {
        int pos = 0;
        for (Country c : countries) {
            if (c.getCode().equals("ES"))
                return pos;
            pos++;
        }
        return 0;
    }

    /**
     * Copies the validated view state into the request and must run after validateForm has
     * succeeded, because it subtracts one from spinner positions that are then assumed to be at
     * least 1.
     */
    private void fillPatientRequest() {
        patientRequest.setName(nameEdit.getText().toString());
        patientRequest.setSurname1(surnameEdit.getText().toString());
        patientRequest.setSurname2(surname2Edit.getText().toString());
        patientRequest.setPlace_of_birth(placeOfBirthEdit.getText().toString());
        // Relies on validateForm having accepted only digits.
        patientRequest.setNumber_children(Integer.valueOf(childrenNumEdit.getText().toString()));
        // Spinner position p maps to catalogue index p - 1 because of the hint row.
        patientRequest.setPerson_sex_id(sexCatalogues.get(sexSpinner.getSelectedItemPosition() - 1).getId());
        patientRequest.setCivil_status_id(civilStatusCatalogues.get(civilStatusSpinner.getSelectedItemPosition() - 1).getId());
        patientRequest.setEmail(emailEdit.getText().toString());
        patientRequest.setTelephone(telephoneEdit.getText().toString());
        // A date that fails to parse is only logged, and the previous birthdate stays in the
        // request.
        try {
            Date date = displayDateFormat.parse(birthDateEdit.getText().toString());
            patientRequest.setBirthdate(apiDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        patientRequest.setGenerate_invoice(invoiceCheckBox.isChecked() ? 1 : 0);
        patientRequest.setHome_address(addressEdit.getText().toString());
        patientRequest.setHome_zip(zipEdit.getText().toString());
        patientRequest.setInvoice_address(invoiceAddressEdit.getText().toString());
        patientRequest.setInvoice_zip(invoiceZipEdit.getText().toString());
        // homeCity is reset on every call, so a city left over from an earlier pass is never
        // reused for a non-ES country or an empty city choice.
        homeCity = null;
        if (countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES")) {
            patientRequest.setHome_province_id(provinces.get(provinceSpinner.getSelectedItemPosition() - 1).getId());
            // The city spinner has a hint row too; it is empty until the 'T' reply.
            homeCity = citySpinner.getSelectedItemPosition() > 0 ? homeCities.get(citySpinner.getSelectedItemPosition() - 1) : null;
        } else {
            patientRequest.setHome_province_id(null);

        }
        // A null home city id is written explicitly, so a stale id in the request is cleared.
        if (homeCity != null)
            patientRequest.setHome_city_id(homeCity.getId());
        else
            patientRequest.setHome_city_id(null);
        patientRequest.setHome_country_id(countries.get(countrySpinner.getSelectedItemPosition()).getId());

        // While invoicing is off, only the invoice city id is cleared; the invoice country and CIF
        // keep their previous values.
        if (invoiceCheckBox.isChecked()) {
            patientRequest.setInvoice_country_id(countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getId());
            patientRequest.setCif(dniEdit.getText().toString());
            patientRequest.setInvoice_zip(invoiceZipEdit.getText().toString());
            // For an ES invoice country, validation has already ensured that a city is selected,
            // so position - 1 is a valid index.
            if (countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getCode().equals("ES")) {
                invoiceCity = invoiceCities.get(invoiceCitySpinner.getSelectedItemPosition() - 1);
            } else {
                invoiceCity = null;
                patientRequest.setInvoice_city_id(null);
            }
            // The early return skips the final line, which would otherwise clear the invoice city
            // id just set.
            if (invoiceCity != null) {
                patientRequest.setInvoice_city_id(invoiceCity.getId());
                return;
            }
        }
        patientRequest.setInvoice_city_id(null);
    }


    /**
     * CatalogueHost callback: re-reads the sex ('G') and civil status ('I') lists from the
     * catalogue cache, then builds the form and spinners that onCreate skipped when the cache was
     * empty.
     */
    @Override
    public void onLoadFinished() {
        SharedPreferences cataloguesPrefs = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        Gson gson = new Gson();
        sexCatalogues = gson.fromJson(cataloguesPrefs.getString(String.valueOf('G'), ""), new TypeToken<List<Catalogue>>() {
        }.getType());
        civilStatusCatalogues = gson.fromJson(cataloguesPrefs.getString(String.valueOf('I'), ""), new TypeToken<List<Catalogue>>() {
        }.getType());
        fillForm();
        setupSpinners();
    }


    /**
     * Builds the home province spinner from the cached 'P' list and preselects the stored home
     * province, where a null or 0 id leaves the hint row. Picking a real province sends the 'T'
     * city request.
     */
    private void loadProvinces() {
        SharedPreferences cataloguesPrefs = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        Gson gson = new Gson();
        provinces = gson.fromJson(cataloguesPrefs.getString(String.valueOf('P'), ""), new TypeToken<List<Catalogue>>() {
        }.getType());
        String provinceNames[] = new String[provinces.size()];
        int province = 0;
        // Province at index i - 1 appears at position i, so a stored id matching the second entry
        // selects position 2.
        for (int i = 1; i <= provinces.size(); i++) {
            if (patientRequest.getHome_province_id() != null && patientRequest.getHome_province_id().intValue() != 0 && patientRequest.getHome_province_id().intValue() == provinces.get(i - 1).getId())
                province = i;
            provinceNames[i - 1] = provinces.get(i - 1).getName();
        }
        ArrayAdapter provinceAdapter =
                new ArrayAdapter<String>(this,
                        R.layout.item_spinner_multiline,
                        provinceNames);

        provinceSpinner.setAdapter(provinceAdapter);

        ArrayAdapter provinceHintAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        provinceNames);

        // The hint-wrapped adapter replaces the plain one set just above, so position 0 is the
        // nothing-selected row that the listener and validateForm expect.
        HintSpinnerAdapter adapter = new HintSpinnerAdapter(provinceHintAdapter,
                R.layout.spinner_nothing_selected, this);
        provinceSpinner.setAdapter(adapter);
        // As for the invoice address, a real province loads its cities ('T'), which preselect the
        // stored home city.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    loadCitiesByProvince('T', provinces.get(position - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        provinceSpinner.setSelection(province);
    }

    /**
     * Builds the invoice province spinner like the home one, but preselects invoiceProvinceId,
     * which the 'Q' reply sets; picking a real province sends the 'S' city request. It reassigns
     * the shared provinces field from the same cached list.
     */
    private void loadInvoiceProvinces() {
        SharedPreferences cataloguesPrefs = getSharedPreferences("cataloguesData", MODE_PRIVATE);
        Gson gson = new Gson();
        provinces = gson.fromJson(cataloguesPrefs.getString(String.valueOf('P'), ""), new TypeToken<List<Catalogue>>() {
        }.getType());
        String provinceNames[] = new String[provinces.size()];
        int province = 0;
        for (int i = 1; i <= provinces.size(); i++) {
            if (invoiceProvinceId != 0 && invoiceProvinceId == provinces.get(i - 1).getId())
                province = i;
            provinceNames[i - 1] = provinces.get(i - 1).getName();
        }
        ArrayAdapter provinceAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        provinceNames);

        HintSpinnerAdapter adapter = new HintSpinnerAdapter(provinceAdapter,
                R.layout.spinner_nothing_selected, this);
        invoiceProvinceSpinner.setAdapter(adapter);
        // Position 0 is the hint row and sends no request; any other position looks up the cities
        // of provinces.get(position - 1).
        invoiceProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    loadCitiesByProvince('S', provinces.get(position - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        invoiceProvinceSpinner.setSelection(province);
    }

    /**
     * actionCode is passed back to communicationCompleted.
     */
    private void loadCitiesByProvince(char actionCode, int provinceId) {
        // The reply is parsed as CitiesResponse. For example, province id 28 produces the query
        // filter_province_id=28 appended to the server address.
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();
        WebService service = new WebService(WebService.GET_TASK, this, getString(R.string.loading), actionCode, type);
        service.execute(String.format(WebService.SERVER + "//api/catalog/city?filter_province_id=%s", provinceId));
    }

    /**
     * Fetches a single city by id; the caller uses the reply only to learn that city's province.
     */
    private void loadCityById(char actionCode, Integer id) {
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();
        WebService service = new WebService(WebService.GET_TASK, this, getString(R.string.loading), actionCode, type);
        service.execute(String.format(WebService.SERVER + "//api/catalog/city?filter_id=%s", id));
    }

    /**
     * Fills the home city spinner from the latest 'T' reply and preselects the stored home city
     * id, or the hint row when there is no match.
     */
    private void loadHomeCities() {
        String cityNames[] = new String[homeCities.size()];
        int city = 0;
        for (int i = 1; i <= homeCities.size(); i++) {
            cityNames[i - 1] = homeCities.get(i - 1).getName();
            if (patientRequest.getHome_city_id() != null && patientRequest.getHome_city_id().intValue() == homeCities.get(i - 1).getId())
                city = i;
        }
        ArrayAdapter cityAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        cityNames);

        HintSpinnerAdapter adapter = new HintSpinnerAdapter(cityAdapter,
                R.layout.spinner_nothing_selected, this);
        citySpinner.setAdapter(adapter);
        citySpinner.setSelection(city);
    }

    /**
     * Same as for the home cities, using the 'S' reply and the stored invoice city id.
     */
    private void loadInvoiceCities() {
        String cityNames[] = new String[invoiceCities.size()];
        int city = 0;
        for (int i = 1; i <= invoiceCities.size(); i++) {
            cityNames[i - 1] = invoiceCities.get(i - 1).getName();
            if (patientRequest.getInvoice_city_id() != null && patientRequest.getInvoice_city_id().intValue() == invoiceCities.get(i - 1).getId())
                city = i;
        }
        ArrayAdapter cityAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        cityNames);

        HintSpinnerAdapter adapter = new HintSpinnerAdapter(cityAdapter,
                R.layout.spinner_nothing_selected, this);
        invoiceCitySpinner.setAdapter(adapter);
        invoiceCitySpinner.setSelection(city);
    }

    @Override
    public void communicationCompleted(Response response) {

    }

    /**
     * Sends each successful reply to the spinner that its action character belongs to. Any non-200
     * code shows the server message and closes the screen.
     */
    @Override
    public void communicationCompleted(Response response, char actionCode) {
        if (response.getCode() == 200) {
            switch (actionCode) {
                // Takes the province of the first returned city and rebuilds the home province
                // spinner; it expects at least one city in the reply.
                case 'R':
                    homeProvinceId = ((CitiesResponse) response.getObject()).getCities().get(0).getProvince_id();
                    loadProvinces();
                    break;
                // Reply to the invoice-city-by-id lookup from fillForm. Its province becomes the
                // preselection, and rebuilding the invoice provinces then leads to the 'S' city
                // request.
                case 'Q':
                    invoiceProvinceId = ((CitiesResponse) response.getObject()).getCities().get(0).getProvince_id();
                    loadInvoiceProvinces();
                    break;
                // Cities for the chosen home province; loadHomeCities reselects the stored home
                // city among them.
                case 'T':
                    homeCities = ((CitiesResponse) response.getObject()).getCities();
                    loadHomeCities();
                    break;
                // Cities for the chosen invoice province; loadInvoiceCities reselects the stored
                // invoice city among them.
                case 'S':
                    invoiceCities = ((CitiesResponse) response.getObject()).getCities();
                    loadInvoiceCities();
                    break;
            }

        } else {
            // The snackbar is attached to the content view just before the activity finishes.
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            finish();
        }
    }
}

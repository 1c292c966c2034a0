/*
 * Shows one step of a multi-screen patient form where the patient edits a home address and,
 * optionally, an invoice address with a tax id. All of it is kept in an UpdatePatientRequest
 * passed in the "updatePatientRequest" intent extra. onCreate reads that request, binds the views,
 * wires the buttons and calls populateForm, which fills the fields, builds the country spinners
 * from locally stored catalogue JSON and starts async WebService lookups. Each lookup answers in
 * communicationCompleted under a one-character code, which chains saved city to its province, then
 * to the province spinner, then to that province's cities. Province, city and zip inputs apply
 * only when the chosen country has code "ES". Back stores the form into the request and returns
 * it; Next validates first, then opens Historial2Activity and rebuilds the form from the request
 * it sends back.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.UpdatePatientRequest;
import com.belrovo.mydoctor.communication.response.CitiesResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.City;
import com.belrovo.mydoctor.model.Country;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as the callback target for every WebService call it starts. Spinner listeners and async
 * responses meet only through the fields below, so their order of arrival decides what the
 * spinners show.
 */
public class Historial12Activity extends AppCompatActivity implements ICommunicationCompleted {

    private TextInputLayout addressLayout;
    private EditText address;
    private TextInputLayout zipCodeLayout;
    private EditText zipCode;

    private TextInputLayout invoiceAddressLayout;
    private EditText invoiceAddress;
    private TextInputLayout invoiceZipCodeLayout;
    private EditText invoiceZipCode;

    /**
     * The shared form object: populateForm reads it, collectForm writes it, and onActivityResult
     * replaces it with the copy returned by the next screen.
     */
    private UpdatePatientRequest request;
    private Spinner provinceSpinner;
    private Spinner countrySpinner;
    private Spinner citySpinner;
    private Spinner invoiceProvinceSpinner;
    private Spinner invoiceCountrySpinner;
    private Spinner invoiceCitySpinner;

    private TextView cityLabel;
    private TextView invoiceCityLabel;

    private CheckBox invoiceCheckbox;
    private LinearLayout invoiceLayout;

    private TextView provinceLabel;
    private TextView invoiceProvinceLabel;

    private EditText dni;
    private TextInputLayout dniLayout;

    /**
     * Each list lines up with its spinner's adapter, so spinner position i indexes element i. Both
     * province loaders reassign provinces from the same stored key, and the listeners read
     * whichever copy was loaded last.
     */
    private List<Catalogue> provinces;
    private List<City> cities;
    private List<City> invoiceCities;
    private List<Country> countries;

    /**
     * Set from the city spinners in validate and collectForm; null stands for no city, which is
     * always the case for a non-Spanish country.
     */
    private City homeCity;
    private City invoiceCity;

    /**
     * Province of the saved city, filled by the 'R' and 'Q' responses; 0 means unknown, so the
     * loaders fall back to the first province.
     */
    private int homeProvinceId = 0;
    private int invoiceProvinceId = 0;

    /**
     * Ties the startActivityForResult call for the next screen to the check in onActivityResult.
     */
    private final int requestCode = 11;


    /**
     * Linear search for the country coded "ES". It returns 0 when none matches, so the default is
     * then the first country; for [FR, ES, PT] it returns 1.
     */
    private int findSpainIndex(List<Country> countries) {
        int i = 0;
        for (Country country : countries){
            if (country.getCode().equals("ES")){
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Fetches the cities of one province, parsed as CitiesResponse. The action code comes back in
     * communicationCompleted to route the list: 'T' fills the home cities and 'S' the invoice
     * cities.
     */
    private void loadCitiesByProvince(char actionCode, int provinceId){
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();


        new WebService(WebService.GET_TASK,this, getString(R.string.loading), actionCode, type).execute(String.format(WebService.SERVER + "//api/catalog/city?filter_province_id=%s", provinceId));
    }

    /**
     * Fetches a single city by id only to learn its province; 'R' marks the home city and 'Q' the
     * invoice city.
     */
    private void loadCityById(char actionCode, Integer cityId){
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();


        new WebService(WebService.GET_TASK,this, getString(R.string.loading), actionCode, type).execute(String.format(WebService.SERVER + "//api/catalog/city?filter_id=%s", cityId));
    }

    /**
     * Errors from an earlier attempt are cleared first, so only the current failure is marked.
     * Checking stops at the first failure and shows it in a five-second snackbar. The order is:
     * address, then city and zip for a Spanish home address, then the invoice checks when the box
     * is ticked.
     */
    private boolean validate(){
        addressLayout.setError(null);
        invoiceAddressLayout.setError(null);
        zipCodeLayout.setError(null);
        invoiceZipCodeLayout.setError(null);
        dniLayout.setError(null);
        if (address.getText().toString().trim().isEmpty()){
            addressLayout.setError(getString(R.string.AddressRequired));
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.AddressRequired), 5000).show();
            return false;
        }

        // Reads the country through the spinner position, so countries must already be loaded by
        // populateForm.
        if (countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES") ){
            // A spinner with nothing selected reports a negative position, which becomes null here
            // and so counts as a missing city.
            homeCity = citySpinner.getSelectedItemPosition() < 0 ? null : cities.get(citySpinner.getSelectedItemPosition());

            if (homeCity == null){
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.CityRequired), 5000).show();
                return false;
            }

            if (zipCode.getText().toString().trim().isEmpty()){
                zipCodeLayout.setError(getString(R.string.ZipCodeRequiered));
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.ZipCodeRequiered), 5000).show();
                return false;
            }
        }

        if (invoiceCheckbox.isChecked()) {
            // For a Spanish invoice address the zip is checked before the city, the reverse of the
            // home checks above.
            if (countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getCode().equals("ES")) {

                if (invoiceZipCode.getText().toString().trim().isEmpty()){
                    invoiceZipCodeLayout.setError(getString(R.string.ZipCodeRequiered));
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.ZipCodeInvoiceRequiered), 5000).show();
                    return false;
                }

                invoiceCity = invoiceCitySpinner.getSelectedItemPosition() < 0 ? null : invoiceCities.get(invoiceCitySpinner.getSelectedItemPosition());

                if (invoiceCity == null){
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.CityInvoiceRequired), 5000).show();
                    return false;
                }
            }

            // Invoice address and tax id are required whatever the invoice country is.
            if (invoiceAddress.getText().toString().trim().isEmpty()){
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.AddressInvoiceRequired), 5000).show();
                return false;
            }

            if (dni.getText().toString().trim().isEmpty()){
                dniLayout.setError(getString(R.string.DNIrequired));
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.DNIrequired), 5000).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the widgets into request without validating, because Back also calls it to keep
     * partial input. Invoice address and zip are copied even when the invoice box is unticked;
     * generate_invoice is stored as 1 or 0.
     */
    private void collectForm(){
        request.setGenerate_invoice(invoiceCheckbox.isChecked() ? 1 : 0);
        request.setHome_address(address.getText().toString());
        request.setHome_zip(zipCode.getText().toString());

        request.setInvoice_address(invoiceAddress.getText().toString());
        request.setInvoice_zip(invoiceZipCode.getText().toString());

        // A city is kept only for Spain, so a Spanish city picked earlier is not sent along with a
        // foreign country.
        if (countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES")){
            homeCity = citySpinner.getSelectedItemPosition() < 0 ? null : cities.get(citySpinner.getSelectedItemPosition());
        } else {
            homeCity = null;
        }

        if (homeCity != null) {
            request.setHome_city_id(homeCity.getId());
        } else {
            request.setHome_city_id(null);
        }

        request.setHome_country_id(countries.get(countrySpinner.getSelectedItemPosition()).getId());


        // With the box unticked only the invoice city is cleared; the invoice country and tax id
        // already in request stay as they were.
        if (invoiceCheckbox.isChecked()) {
            request.setInvoice_country_id(countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getId());

            request.setCif(dni.getText().toString());

            if (countries.get(invoiceCountrySpinner.getSelectedItemPosition()).getCode().equals("ES")){
                invoiceCity = invoiceCitySpinner.getSelectedItemPosition() < 0 ? null : invoiceCities.get(invoiceCitySpinner.getSelectedItemPosition());
            } else {
                invoiceCity = null;
            }

            if (invoiceCity != null) {
                request.setInvoice_city_id(invoiceCity.getId());
            } else {
                request.setInvoice_city_id(null);
            }
        } else {
            request.setInvoice_city_id(null);
        }
    }

    /**
     * Text fields come straight from request. The province and city spinners then take one of two
     * paths for each address. With a saved city, its id is looked up first ('R' or 'Q') so the
     * right province can be preselected. Without one, the province spinner is built at once and
     * starts on the first province.
     */
    private void populateForm(){
        address.setText(request.getHome_address());
        zipCode.setText(request.getHome_zip());

        invoiceAddress.setText(request.getInvoice_address());
        invoiceZipCode.setText(request.getInvoice_zip());

        invoiceCheckbox.setChecked(request.getGenerate_invoice() == 1);

        dni.setText(request.getCif());

        // Visibility is set here as well as in the checkbox listener, since setChecked notifies
        // the listener only when the state actually changes.
        if (invoiceCheckbox.isChecked()){
            invoiceLayout.setVisibility(View.VISIBLE);
        } else {
            invoiceLayout.setVisibility(View.GONE);
        }



        if (request.getHome_city_id() != null) {
            loadCityById('R', request.getHome_city_id());
        } else {
            loadHomeProvinces();
        }

        if (request.getInvoice_city_id() != null) {
            loadCityById('Q', request.getInvoice_city_id());
        } else {
            loadInvoiceProvinces();
        }

        SharedPreferences preferences = getSharedPreferences("cataloguesData", MODE_PRIVATE);

        // Countries come from the JSON cached under key 'a' in the "cataloguesData" preferences
        // rather than from the network.
        String json = preferences.getString(String.valueOf('a'), "");
        countries = new Gson().fromJson(json, new TypeToken<List<Country>>() {
        }.getType());

        String[] countriesNames = new String[countries.size()];


        // Both spinners default to Spain, and the loop overrides each default with the stored
        // country id. For example, with [FR id 3, ES id 7], home id 3 and an unmatched invoice id,
        // the indexes are home 0 and invoice 1.
        int countryIndex = findSpainIndex(countries);
        int invoiceCountryIndex = countryIndex;
        for (int i = 0; i < countries.size(); i++) {
            if (request.getHome_country_id() == countries.get(i).getId()) {
                countryIndex = i;
            }

            if (request.getInvoice_country_id() == countries.get(i).getId()) {
                invoiceCountryIndex = i;
            }
            countriesNames[i] = countries.get(i).getName();
        }

        countrySpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, countriesNames));
        // Shows the province, city and zip inputs only for "ES". setSelection below also passes
        // through this listener, so the initial visibility follows the stored country.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int visibility;
                if (countries.get(position).getCode().equals("ES")){
                    provinceSpinner.setVisibility(View.VISIBLE);
                    visibility = View.VISIBLE;
                } else {
                    provinceSpinner.setVisibility(View.GONE);
                    visibility = View.GONE;
                }

                citySpinner.setVisibility(visibility);
                cityLabel.setVisibility(visibility);
                provinceLabel.setVisibility(visibility);
                zipCode.setVisibility(visibility);
                zipCodeLayout.setVisibility(visibility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Applied after the listener is attached, so the selected country also sets which inputs
        // are shown.
        countrySpinner.setSelection(countryIndex);




        invoiceCountrySpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, countriesNames));
        invoiceCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the invoice province, city and zip widgets for other countries; invoice
                // address and tax id stay visible.
                int visibility;
                if (countries.get(position).getCode().equals("ES")){
                    invoiceProvinceSpinner.setVisibility(View.VISIBLE);
                    invoiceCitySpinner.setVisibility(View.VISIBLE);
                    invoiceCityLabel.setVisibility(View.VISIBLE);
                    invoiceProvinceLabel.setVisibility(View.VISIBLE);
                    visibility = View.VISIBLE;
                    invoiceZipCode.setVisibility(View.VISIBLE);
                } else {
                    invoiceProvinceSpinner.setVisibility(View.GONE);
                    invoiceCitySpinner.setVisibility(View.GONE);
                    invoiceCityLabel.setVisibility(View.GONE);
                    invoiceProvinceLabel.setVisibility(View.GONE);
                    visibility = View.GONE;
                    invoiceZipCode.setVisibility(View.GONE);
                }
                invoiceZipCodeLayout.setVisibility(visibility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        invoiceCountrySpinner.setSelection(invoiceCountryIndex);
    }

    /**
     * Builds the home province spinner from the JSON under key 'P' and preselects homeProvinceId
     * when it is known. Each selection, including this first one, starts a 'T' request whose reply
     * rebuilds the city spinner. For a saved city the full chain is 'R' reply, then this method,
     * then 'T' reply, then loadHomeCities.
     */
    private void loadHomeProvinces(){
        SharedPreferences preferences = getSharedPreferences("cataloguesData", MODE_PRIVATE);

        String json = preferences.getString(String.valueOf('P'), "");
        provinces = new Gson().fromJson(json, new TypeToken<List<Catalogue>>() {
        }.getType());

        String[] provinceNames = new String[provinces.size()];

        int position = 0;

        for (int i = 0; i < provinces.size(); i++) {
            // For example, homeProvinceId 28 at list index 5 gives position 5; an id that matches
            // no entry leaves position at 0.
            if (homeProvinceId != 0){
                if (homeProvinceId == provinces.get(i).getId()) {
                    position = i;
                }
            }

            provinceNames[i] = provinces.get(i).getName();
        }
        provinceSpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, provinceNames));
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every province change starts a network call with a loading message, so the city
                // list arrives after a short delay.
                loadCitiesByProvince('T', provinces.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        provinceSpinner.setSelection(position);
    }

    /**
     * Mirror of loadHomeProvinces for the invoice side, keyed by invoiceProvinceId; its selections
     * start 'S' requests.
     */
    private void loadInvoiceProvinces(){
        SharedPreferences preferences = getSharedPreferences("cataloguesData", MODE_PRIVATE);

        String json = preferences.getString(String.valueOf('P'), "");
        provinces = new Gson().fromJson(json, new TypeToken<List<Catalogue>>() {
        }.getType());

        String[] provinceNames = new String[provinces.size()];

        int position = 0;

        for (int i = 0; i < provinces.size(); i++) {
            if (invoiceProvinceId != 0){
                if (invoiceProvinceId == provinces.get(i).getId()) {
                    position = i;
                }
            }

            provinceNames[i] = provinces.get(i).getName();
        }
        invoiceProvinceSpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, provinceNames));
        invoiceProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCitiesByProvince('S', provinces.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        invoiceProvinceSpinner.setSelection(position);
    }


    /**
     * Must run before populateForm and before any listener is attached in onCreate, since all of
     * them use these fields.
     */
    private void bindViews(){
        addressLayout = (TextInputLayout) findViewById(R.id.textInputAddress);
        address = (EditText) findViewById(R.id.editTextAddress);
        zipCodeLayout = (TextInputLayout) findViewById(R.id.textInputZipCode);
        zipCode = (EditText) findViewById(R.id.editTextZipCode);
        countrySpinner = findViewById(R.id.spinnerCountry);
        provinceSpinner = findViewById(R.id.spinnerProvince);
        citySpinner = findViewById(R.id.spinnerCity);


        invoiceAddressLayout = (TextInputLayout) findViewById(R.id.textInputAddressInvoice);
        invoiceAddress = (EditText) findViewById(R.id.editTextAddressInvoice);
        invoiceZipCodeLayout = (TextInputLayout) findViewById(R.id.textInputZipCodeInvoice);
        invoiceZipCode = (EditText) findViewById(R.id.editTextZipCodeInvoice);
        invoiceProvinceSpinner = findViewById(R.id.spinnerProvinceInvoice);
        invoiceCountrySpinner = findViewById(R.id.spinnerCountryInvoice);
        invoiceCitySpinner = findViewById(R.id.spinnerCityInvoice);

        invoiceCheckbox = findViewById(R.id.checkboxInvoice);
        invoiceLayout = findViewById(R.id.linearInvoice);

        provinceLabel = findViewById(R.id.textViewProvince);
        cityLabel = findViewById(R.id.textViewCity);

        invoiceProvinceLabel = findViewById(R.id.textViewProvinceInvoice);
        invoiceCityLabel = findViewById(R.id.textViewCityInvoice);

        dni = findViewById(R.id.editTextDNI);
        dniLayout = findViewById(R.id.textInputDNI);

    }

    /**
     * Rebuilds the home city spinner from the list set by the 'T' reply and preselects the saved
     * home city when the list contains it. For example, saved id 412 at index 3 gives position 3.
     * After the patient switches province the id no longer matches, so the first city is chosen.
     */
    private void loadHomeCities(){
        String[] citiesNames = new String[cities.size()];
        int position = 0;
        for (int i = 0; i < cities.size(); i++) {
            citiesNames[i] = cities.get(i).getName();

            if (request.getHome_city_id() != null) {
                // intValue unboxes the Integer so ids are compared by number, not by reference.
                if (request.getHome_city_id().intValue() == cities.get(i).getId()) {
                    position = i;
                }
            }
        }

        citySpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, citiesNames));
        citySpinner.setSelection(position);
    }

    /**
     * Mirror of loadHomeCities for the invoice side, using the list from the 'S' reply and the
     * saved invoice city id.
     */
    private void loadInvoiceCities(){
        String[] citiesNames = new String[invoiceCities.size()];
        int position = 0;
        for (int i = 0; i < invoiceCities.size(); i++) {
            citiesNames[i] = invoiceCities.get(i).getName();

            if (request.getInvoice_city_id() != null) {
                if (request.getInvoice_city_id().intValue() == invoiceCities.get(i).getId()) {
                    position = i;
                }
            }
        }

        invoiceCitySpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_multiline, citiesNames));
        invoiceCitySpinner.setSelection(position);
    }

    /**
     * Does nothing with responses that arrive without an action code.
     */
    @Override
    public void communicationCompleted(Response response) {

    }

    @Override
    public void communicationCompleted(Response response, char id) {
        // Any status other than 200 shows the server message and closes the screen without setting
        // a result.
        if (response.getCode() != 200){
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            finish();
        } else {
            // 'Q'/'R' resolve the province of a saved city, 'S'/'T' load the cities of a province
            switch (id){
                case 'Q':
                    // Only the first returned city is used, since the request filtered by one id;
                    // its province then drives the province loader.
                    invoiceProvinceId = ((CitiesResponse)response.getObject()).getCities().get(0).getProvince_id();
                    loadInvoiceProvinces();
                    break;
                case 'R':
                    homeProvinceId = ((CitiesResponse)response.getObject()).getCities().get(0).getProvince_id();
                    loadHomeProvinces();
                    break;
                case 'S':
                    invoiceCities = ((CitiesResponse)response.getObject()).getCities();
                    loadInvoiceCities();
                    break;
                case 'T':
                    cities = ((CitiesResponse)response.getObject()).getCities();
                    loadHomeCities();
                    break;
            }
        }
    }

    /**
     * Supplies this activity as the Context that the callback interface asks for.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Acts only on this screen's request code with RESULT_OK. The next screen's copy of request
     * replaces the current one and the form is rebuilt, including fresh lookups. On cancel the
     * current fields are left untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                request = data.getParcelableExtra("updatePatientRequest");
                populateForm();
            }
        }
    }

    /**
     * The order matters: the layout and request must exist before bindViews, and populateForm runs
     * last, after the views and listeners are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial12);

        request = getIntent().getParcelableExtra("updatePatientRequest");

        bindViews();

        // Saves without validation and returns request with RESULT_OK, so the previous screen
        // keeps whatever the patient typed here.
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectForm();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("updatePatientRequest",request);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        // Only a valid form is stored and passed forward; the updated request comes back through
        // onActivityResult.
        findViewById(R.id.imageViewNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()){
                    collectForm();
                    Intent myIntent = new Intent(Historial12Activity.this, Historial2Activity.class);
                    myIntent.putExtra("updatePatientRequest",request);
                    startActivityForResult(myIntent,requestCode);
                }
            }
        });

        // The listener only toggles visibility; the invoice fields keep their values while hidden.
        invoiceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    invoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    invoiceLayout.setVisibility(View.GONE);
                }
            }
        });

        // Runs after the checkbox listener is attached, so the setChecked call inside it can also
        // update visibility through that listener.
        populateForm();
    }
}

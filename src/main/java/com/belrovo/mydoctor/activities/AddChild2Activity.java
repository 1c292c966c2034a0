/*
 * Edits the home address part of a child's profile, using the User passed in the "child" extra:
 * street address, country and, only for Spain ("ES"), province, city and zip code. Countries and
 * provinces come from JSON cached in the "cataloguesData" preferences, and cities come from the
 * web service. Responses are told apart by a char tag: 'R' resolves an existing city id to its
 * province, and 'T' lists the cities of the selected province. Back saves the form without
 * validating it and returns the child. Next validates, saves, and opens AddChild3Activity for a
 * result.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.CitiesResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.City;
import com.belrovo.mydoctor.model.Country;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.util.List;

public class AddChild2Activity extends AppCompatActivity implements ICommunicationCompleted{

	private TextInputLayout addressLayout;
	private EditText addressField;
	private TextInputLayout zipLayout;
	private EditText zipField;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner countrySpinner;
	/**
	 * City the form resolves from the city spinner; null when the country is not Spain or no city
	 * is chosen.
	 */
	private City selectedCity;
	/**
	 * Cities of the current province; stays null until the first 'T' response arrives, and the
	 * spinner position indexes into it.
	 */
	private List<City> cities;
	private User child;
	private boolean isEdit;
	private TextView provinceLabel;
	private TextView cityLabel;
	private List<Country> countries;
	private List<Catalogue> catalogues;
	/**
	 * Province to preselect; 0 means none, so loadProvinces falls back to the first entry.
	 */
	private int provinceId = 0;
	/**
	 * Tag for the AddChild3Activity request, checked in onActivityResult.
	 */
	private final int requestCode = 11;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child2);
		// Later methods use child without null checks, so the caller must supply this extra.
		child = getIntent().getParcelableExtra("child");
		isEdit = getIntent().getBooleanExtra("edit", false);
		bindViews();
		
		View back = findViewById(R.id.imageViewBack);
		
		// Back keeps unvalidated input: the form is saved to the child and returned with RESULT_OK
		// so the previous screen gets partial edits.
		back.setOnClickListener(new View.OnClickListener(){
			 
	           public void onClick(View v){
	        	   saveFormToChild();
	        	   Intent intent = new Intent();
		 		    intent.putExtra("child", child);
		 		    setResult(RESULT_OK, intent);
		 		   finish();
	           }            
	   
	      });  
		
		View next = findViewById(R.id.imageViewNext);
		
		next.setOnClickListener(new View.OnClickListener(){
			 
	           public void onClick(View v){
	    	   // Unlike back, next only saves and moves on when validation passes, and forwards
	    	   // the edit flag.
	    	   if(validateForm()){
	    		   saveFormToChild();
	    		   Intent intent = new Intent(AddChild2Activity.this, AddChild3Activity.class);
				   intent.putExtra("child", child);
				   intent.putExtra("edit", isEdit);
				   startActivityForResult(intent, requestCode);
				}
	           }            
	      });

		// Runs after bindViews because it writes to the bound views and spinners.
		populateForm();
		
	}
	
	private void bindViews(){
		addressLayout = (TextInputLayout) findViewById(R.id.textInputAddress);
		addressField = (EditText) findViewById(R.id.editTextAddress);
		zipLayout = (TextInputLayout) findViewById(R.id.textInputZipCode);
		zipField = (EditText) findViewById(R.id.editTextZipCode);
		provinceSpinner = (Spinner) findViewById(R.id.spinnerProvince);
		citySpinner = (Spinner) findViewById(R.id.spinnerCity);
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		provinceLabel = (TextView) findViewById(R.id.textViewProvince);
		cityLabel = (TextView) findViewById(R.id.textViewCity);
	}
	
	/**
	 * Stops at the first missing field. Address is always required; city and zip are required only
	 * when the selected country has code "ES".
	 */
	private boolean validateForm(){
		// Clears old errors first, so a field fixed since the last attempt no longer shows one.
		addressLayout.setError(null);
		zipLayout.setError(null);
		
		if(addressField.getText().toString().trim().isEmpty()){
			addressLayout.setError(getString(R.string.AddressRequired));
			Snackbar.make(findViewById(android.R.id.content), 
					getString(R.string.AddressRequired), 5000).show();
			return false;
		}
		// Relies on populateForm having loaded countries; the country spinner position indexes
		// that list.
		if(countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES")) {
			// cities is filled by the 'T' response for the selected province. The spinner position
			// indexes into it; before that response, or for a province without cities, none is
			// selected.
			selectedCity = cities != null && citySpinner.getSelectedItemPosition() >= 0 ? cities.get(citySpinner.getSelectedItemPosition()) : null;
			if (selectedCity == null) {
				Snackbar.make(findViewById(android.R.id.content),
						getString(R.string.CityRequired), 5000).show();
				return false;
			}
			if (zipField.getText().toString().trim().isEmpty()) {
				zipLayout.setError(getString(R.string.ZipCodeRequiered));
				Snackbar.make(findViewById(android.R.id.content),
						getString(R.string.ZipCodeRequiered), 5000).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Copies the form into child. The city id is set to null for a non-Spanish country, so a city
	 * stays attached only to Spain.
	 */
	private void saveFormToChild(){
		child.setHome_address(addressField.getText().toString());
		child.setHome_zip(zipField.getText().toString());
		if(!countries.get(countrySpinner.getSelectedItemPosition()).getCode().equals("ES")){
			selectedCity = null;
		} else {
			selectedCity = cities != null && citySpinner.getSelectedItemPosition() >= 0 ? cities.get(citySpinner.getSelectedItemPosition()) : null;
		}
		child.setHome_city_id(selectedCity != null ? selectedCity.getId() : null);
		child.setHome_country_id(countries.get(countrySpinner.getSelectedItemPosition()).getId());
	}
	
	/**
	 * Two start paths. With a saved city id, an 'R' request fetches that city first so its
	 * province can be preselected. Without one, provinces load at once with provinceId still 0.
	 */
	private void populateForm(){
		addressField.setText(child.getHome_address());
		zipField.setText(child.getHome_zip());
		if(child.getHome_city_id() != null){
			loadCityById('R', child.getHome_city_id());
		} else {
			loadProvinces();
		}


		// Countries are read from the key "a" of the shared catalogue preferences.
		SharedPreferences sp = getSharedPreferences("cataloguesData", MODE_PRIVATE);
		String countryJson = sp.getString(String.valueOf('a'), "");
		Gson gson = new Gson();
		Type countriesType = new TypeToken<List<Country>>(){}.getType();
		countries = gson.fromJson(countryJson, countriesType);
		
		String[] mStrings = new String [countries.size()];
		// Spain is the fallback selection when no country matches the child's country id.
		int position = findSpainIndex(countries); //Default value, Spain
		for(int i = 0; i < countries.size(); i++){
			// A later match replaces an earlier one, so the last matching index wins.
			if(child.getHome_country_id() == countries.get(i).getId()){
				position = i;
			}
			
			mStrings[i] = countries.get(i).getName();
		}
		
		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>
	      	  (this, R.layout.item_spinner_multiline , mStrings);
		countrySpinner.setAdapter(countriesAdapter);
		// Shows province, city and zip fields for Spain and hides them for other countries. For
		// example, choosing a country with code "FR" sets all six views to GONE.
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				int visibility;
				if(countries.get(position).getCode().equals("ES")){
					visibility = View.VISIBLE;
				} else{
					visibility = View.GONE;
				}
				provinceSpinner.setVisibility(visibility);
				citySpinner.setVisibility(visibility);
				cityLabel.setVisibility(visibility);
				provinceLabel.setVisibility(visibility);
				zipField.setVisibility(visibility);
				zipLayout.setVisibility(visibility);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
		// Set after the listener so the first selection also applies the field visibility.
		countrySpinner.setSelection(position);
	}
	
	/**
	 * Returns the index of the first country with code "ES". For example, [FR, ES, PT] gives 1. If
	 * there is no match it returns 0, the first country.
	 */
	private int findSpainIndex(List<Country> countriesList){
		int result = 0;
		for(Country country: countriesList){
			if(country.getCode().equals("ES")){
				return result;
			} else {
				result++;
			}
		}
		return 0;
	}

	/**
	 * Loads provinces from the key "P" and selects the one matching provinceId, or the first one.
	 * Setting the selection fires the listener, which requests that province's cities.
	 */
	private void loadProvinces(){
		SharedPreferences sp = getSharedPreferences("cataloguesData", MODE_PRIVATE);
		String provincesJson = sp.getString(String.valueOf('P'), "");
		Gson gson = new Gson();
		Type catalogueType = new TypeToken<List<Catalogue>>(){}.getType();
		catalogues = gson.fromJson(provincesJson, catalogueType);
		
		String[] mStrings = new String [catalogues.size()];
		int position = 0;
		for(int i = 0; i < catalogues.size(); i++){
			if(provinceId != 0 && provinceId == catalogues.get(i).getId()){
				position = i;
			}
			mStrings[i] = catalogues.get(i).getName();
		}
		
		ArrayAdapter<String> provincesAdapter = new ArrayAdapter<String>
	      	  (this, R.layout.item_spinner_multiline , mStrings);
		provinceSpinner.setAdapter(provincesAdapter);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Each province change starts a new 'T' request, and its response replaces cities.
				loadCitiesByProvince('T', catalogues.get(position).getId());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
		provinceSpinner.setSelection(position);
	}
	
	/**
	 * whatData tags the request so communicationCompleted knows the response lists a province's
	 * cities.
	 */
	private void loadCitiesByProvince(char whatData, int provinceId) {
		Type responseType = new TypeToken<CitiesResponse>(){}.getType();
	    WebService request = new WebService(WebService.GET_TASK, this, getString(R.string.loading), whatData, responseType);
	    request.execute(String.format(WebService.SERVER + "//api/catalog/city?filter_province_id=%s",provinceId));
	}
	
	/**
	 * Looks up a single city by id; the 'R' tag sends the response to the province-resolving
	 * branch.
	 */
	private void loadCityById(char whatData, Integer id) {
		Type responseType = new TypeToken<CitiesResponse>(){}.getType();
	    WebService request = new WebService(WebService.GET_TASK, this, getString(R.string.loading), whatData, responseType);
	    request.execute(String.format(WebService.SERVER + "//api/catalog/city?filter_id=%s", id));
	}
	
	/**
	 * Fills the city spinner and selects the child's saved city if it is in the list, otherwise
	 * the first city.
	 */
	private void populateCities(){
		String[] mStrings = new String [cities.size()];
		int position = 0;
		for(int i = 0; i < cities.size(); i++){
			mStrings[i] = cities.get(i).getName();
		if(child.getHome_city_id() != null && child.getHome_city_id().intValue() == cities.get(i).getId()){
			position = i;
		}
		}
		ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>
	      	  (this, R.layout.item_spinner_multiline , mStrings);
		citySpinner.setAdapter(citiesAdapter);
		citySpinner.setSelection(position);
	}

	/**
	 * Metodo llamado cuando finaliza la comunicacion con el web service
	 */
	@Override
	public void communicationCompleted(Response response) {
		
	}
	
	/**
	 * A non-200 code shows the server message and closes the screen. On success, 'T' fills the
	 * city spinner. 'R' reads the first returned city, stores its province id and loads provinces,
	 * which in turn starts the 'T' request.
	 */
	@Override
	public void communicationCompleted(Response response, char whatData) {
		if(response.getCode() != 200){
				Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
			finish();
		}else {
			switch (whatData){
				case 'T':
					cities = ((CitiesResponse) response.getObject()).getCities();
					populateCities();
					break;
				case 'R':
					City city = ((CitiesResponse) response.getObject()).getCities().get(0);
					provinceId = city.getProvince_id();
					loadProvinces();
					break;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belrovo.mydoctor.communication.ICommunicationCompleted#getContext()
	 */
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * RESULT_OK brings back the child as edited on the next screen and repopulates the form, which
	 * starts the web requests again. Result 222 is passed up and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			switch (resultCode) { 
			case RESULT_OK:
				child = data.getParcelableExtra("child");
				populateForm();
				break;
			case 222: // pass the 222 result on to the caller
				setResult(222, new Intent());
				finish();
				break;
			}			
		}
	}
	
}

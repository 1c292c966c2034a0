/*
 * Downloads ten catalogue lists in one go and caches them as JSON in the "cataloguesData"
 * preferences. loadCatalogues shows one spinner and starts a GET WebService per identifier char
 * with this object as listener; each result comes back on the main thread through the two-argument
 * callback, which stores a successful list under its char and removes the char from pendingTypes.
 * When the last char is removed, the spinner closes and the host either gets onLoadFinished or, if
 * any request failed, sees a Snackbar while its activity finishes.
 */
package com.belrovo.mydoctor.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.CategoriesResponse;
import com.belrovo.mydoctor.communication.response.CivilStatusResponse;
import com.belrovo.mydoctor.communication.response.ConsultationTypesResponse;
import com.belrovo.mydoctor.communication.response.CountiresResponse;
import com.belrovo.mydoctor.communication.response.MedicalTestsResponse;
import com.belrovo.mydoctor.communication.response.PersonSexesResponse;
import com.belrovo.mydoctor.communication.response.PersonSkinResponse;
import com.belrovo.mydoctor.communication.response.ProvincesResponse;
import com.belrovo.mydoctor.communication.response.RacesResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.communication.response.SportHabitsResponse;
import com.belrovo.mydoctor.communication.response.StudiesResponse;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Country;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CatalogueLoader implements ICommunicationCompleted {

    // catalogue identifiers still waiting for their response
    private final List<Character> pendingTypes;
    private CatalogueHost host;
    private ProgressDialog progressDialog;
    /**
     * Set by any non-200 or unreadable result, so one failure fails the whole load; reset at the
     * start of loadCatalogues.
     */
    private boolean hasError;

    public CatalogueLoader(CatalogueHost host) {
        this.host = host;
        // These ten chars must match the ones loadCatalogues fetches: a listed char that is never
        // answered keeps the count above zero. The list is filled only here, so one instance
        // supports one load.
        pendingTypes = new ArrayList<>();
        pendingTypes.add('F');
        pendingTypes.add('I');
        pendingTypes.add('N');
        pendingTypes.add('H');
        pendingTypes.add('G');
        pendingTypes.add('J');
        pendingTypes.add('K');
        pendingTypes.add('L');
        pendingTypes.add('P');
        pendingTypes.add('a');
    }

    /**
     * Maps an identifier to its response class and list getter; a wrong cast throws and the caller
     * counts it as a failure. 'a' is handled by the caller, since countries are Country objects.
     */
    private List<Catalogue> getCatalogueList(Response response, char type) {
        switch (type) {
            case 'F':
                return ((CategoriesResponse) response.getObject()).getCategories();
            case 'I':
                return ((CivilStatusResponse) response.getObject()).getCivilstatus();
            case 'N':
                return ((MedicalTestsResponse) response.getObject()).getMedicaltesttypes();
            case 'H':
                return ((RacesResponse) response.getObject()).getPersonraces();
            case 'G':
                return ((PersonSexesResponse) response.getObject()).getPersonsexes();
            case 'J':
                return ((PersonSkinResponse) response.getObject()).getPersonskinphototypes();
            case 'K':
                return ((SportHabitsResponse) response.getObject()).getPersonsportinghabits();
            case 'L':
                return ((StudiesResponse) response.getObject()).getPersonstudies();
            case 'M':
                return ((ConsultationTypesResponse) response.getObject()).getConsultationtypes();
            case 'P':
                return ((ProvincesResponse) response.getObject()).getProvinces();
            default:
                return null;
        }
    }

    /**
     * No progress message is passed, so the WebService shows no spinner of its own; the identifier
     * routes the result to the two-argument callback.
     */
    private void fetchCatalogue(char identifier, String url, Type objectType) {
        WebService webService = new WebService(WebService.GET_TASK, this, identifier, objectType);
        webService.execute(url);
    }

    /**
     * Must run on the main thread, since it creates a dialog and calls AsyncTask.execute.
     */
    public void loadCatalogues() {
        progressDialog = new ProgressDialog(host.getContext());
        progressDialog.setMessage(host.getContext().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        hasError = false;
        Type medicalCategoryType = new com.google.gson.reflect.TypeToken<CategoriesResponse>() {
        }.getType();
        fetchCatalogue('F', WebService.SERVER + "//api/catalog/medicocategory", medicalCategoryType);

        Type civilTypes = new com.google.gson.reflect.TypeToken<CivilStatusResponse>() {
        }.getType();
        fetchCatalogue('I', WebService.SERVER + "//api/catalog/civilstatus", civilTypes);

        Type medicalTestsTypes = new com.google.gson.reflect.TypeToken<MedicalTestsResponse>() {
        }.getType();
        fetchCatalogue('N', WebService.SERVER + "//api/catalog/medicaltesttype", medicalTestsTypes);

        Type racesType = new com.google.gson.reflect.TypeToken<RacesResponse>() {
        }.getType();
        fetchCatalogue('H', WebService.SERVER + "//api/catalog/personrace", racesType);

        Type sexesType = new com.google.gson.reflect.TypeToken<PersonSexesResponse>() {
        }.getType();
        fetchCatalogue('G', WebService.SERVER + "//api/catalog/personsex", sexesType);

        Type skintypes = new com.google.gson.reflect.TypeToken<PersonSkinResponse>() {
        }.getType();
        fetchCatalogue('J', WebService.SERVER + "//api/catalog/personskinphototype", skintypes);

        Type sportHabitsType = new com.google.gson.reflect.TypeToken<SportHabitsResponse>() {
        }.getType();
        fetchCatalogue('K', WebService.SERVER + "//api/catalog/personsportinghabit", sportHabitsType);

        Type studiesType = new com.google.gson.reflect.TypeToken<StudiesResponse>() {
        }.getType();
        fetchCatalogue('L', WebService.SERVER + "//api/catalog/personstudy", studiesType);

        Type provincesTypes = new com.google.gson.reflect.TypeToken<ProvincesResponse>() {
        }.getType();
        fetchCatalogue('P', WebService.SERVER + "//api/catalog/province", provincesTypes);

        Type countriesTypes = new com.google.gson.reflect.TypeToken<CountiresResponse>() {
        }.getType();
        fetchCatalogue('a', WebService.SERVER + "//api/catalog/country?orderby_name=ASC", countriesTypes);
    }

    /**
     * Every request here has an identifier, so this method gets no calls from them.
     */
    @Override
    public void communicationCompleted(Response response) {

    }

    @Override
    public void communicationCompleted(Response response, char identifier) {
        // The cast selects remove(Object); without it a char such as 'a' would be widened to the
        // int 97 and taken as an index.
        pendingTypes.remove((Character) identifier);
        String cataloguesJson;
        try {
            SharedPreferences cataloguesData = host.getContext().
                    getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cataloguesData.edit();
            // Any status other than 200, including the code 0 of a failed connection, marks the
            // load as failed and stores nothing.
            if (response.getCode() != HttpURLConnection.HTTP_OK) {
                hasError = true;
            } else {
                if (identifier == 'a') {
                    CountiresResponse countiresResponse = (CountiresResponse) response.getObject();
                    List<Country> countries = countiresResponse.getCountries();
                    Gson gson = new Gson();
                    cataloguesJson = gson.toJson(countries);
                } else {
                    List<Catalogue> cataloguesList = getCatalogueList(response, identifier);
                    Gson gson = new Gson();
                    cataloguesJson = gson.toJson(cataloguesList);
                }
                // Example: provinces are saved under key "P", countries under "a".
                editor.putString(String.valueOf(identifier), cataloguesJson);
            }
            editor.apply();
        } catch (Exception e) {
            hasError = true;
        }
        // Runs once, for the last result to arrive; the Snackbar shows that result's message, and
        // finishing needs the host Context to be an AppCompatActivity.
        if (pendingTypes.size() == 0) {
            progressDialog.dismiss();
            if (hasError) {
                Snackbar.make(((AppCompatActivity) host.getContext()).findViewById(android.R.id.content), response.getMessage(), 5000).show();
                ((AppCompatActivity) host.getContext()).finish();
            } else {
                host.onLoadFinished();
            }
        }
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    /**
     * Implemented by the screen that starts the load; its Context backs the dialog, the
     * preferences and the error path.
     */
    public interface CatalogueHost {
        void onLoadFinished();

        Context getContext();
    }
}

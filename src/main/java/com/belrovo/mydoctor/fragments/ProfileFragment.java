/*
 * Shows the patient's profile by combining three asynchronous sources: catalogues that
 * CatalogueLoader keeps in the "cataloguesData" preferences, the patient record from the web
 * service, and city names looked up by city id. onCreateView starts the catalogue load and the
 * patient request together. The patient reply stores the user, saves it as JSON and, when they
 * apply, requests the home and invoice city names. The fields user, dataReady, homeCityName and
 * invoiceCityName form a gate that every callback checks. showProfile fills the views only after
 * catalogues are loaded, the user is set and both city names are non-null.
 */
package com.belrovo.mydoctor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.ChildrenActivity;
import com.belrovo.mydoctor.helper.CatalogueLoader;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.CitiesResponse;
import com.belrovo.mydoctor.communication.response.LoginResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Country;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment que muestra los datos perosnales desglosados del usuario.
 */

public class ProfileFragment extends Fragment implements CatalogueLoader.CatalogueHost,
        ICommunicationCompleted {


    /**
     * Converts formatted string resources to styled text. From Android N on it calls the
     * two-argument fromHtml in legacy mode. Older releases only have the single-argument form,
     * which is deprecated, hence the suppressed warning.
     */
    @SuppressWarnings("deprecation")
    public static Spanned htmlToSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Sets no arguments; the fragment loads everything it shows after its view is created.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();

        return fragment;
    }

    //Datos del usuario
    private User user;
    // Indica si los catalogos ya se han cargado
    private boolean dataReady;
    /**
     * Null means a home city request is still pending. An empty string means the user has no home
     * city, and showProfile then prints the address without zip or city.
     */
    private String homeCityName;
    /**
     * Same convention for the invoice city: null while requestInvoiceCity is pending, empty when
     * the user has no invoicing.
     */
    private String invoiceCityName;

    private ImageView profileImage;

    private TextView nameText;
    private TextView dniText;
    private TextView birthDateText;
    private TextView sexText;
    private TextView placeOfBirthText;
    private TextView addressText;
    private TextView countryText;
    private TextView provinceText;
    private TextView emailText;
    private TextView telephoneText;
    private TextView civilStateText;
    private TextView childCountText;

    private TextView heightText;
    private TextView weightText;
    private TextView raceText;
    private TextView skinText;
    private TextView sportText;
    private TextView studiesText;
    private TextView professionText;

    private TextView privateInsuranceText;

    private TextView medicalHistoryText;
    private TextView regularMedicationText;
    private TextView allergyText;
    private TextView habitText;

    private TextView vaccineScheduleText;
    private TextView familyHistoryText;
    private TextView otherClinicalDataText;

    private TextView invoiceAddressText;

    private Button seeChildrenButton;

    private TextView smokerText;
    private TextView menarcheText;
    private TextView menopauseText;
    private TextView abortionsText;
    private TextView pregnanciesText;
    private TextView newbornsText;

    private LinearLayout womanLayout;

    /**
     * Parses the whole country list stored under key 'a' on every call and returns the entry whose
     * id matches, or null if none does. showProfile calls it up to twice, once for the home
     * country and once for the invoice country.
     */
    private Country findCountry(int idCountry) {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);

        Gson gson = new Gson();

        // The empty default is what Gson gets if the catalogues have not been saved yet, so
        // callers depend on onLoadFinished having run first.
        String catalogueJson = sharedPrefs.getString(String.valueOf('a'), "");
        List<Country> countries = gson.fromJson(catalogueJson, new TypeToken<List<Country>>() {
        }.getType());

        for (Country country : countries) {
            if (country.getId() == idCountry) {
                return country;
            }
        }
        return null;
    }

    /**
     * Resolves a catalogue id to its display name in the list stored under catalogueKey. It
     * returns "" both for a null id and for an id not in the list, so a missing value shows as an
     * empty field. The stored JSON is read and parsed again on each call.
     */
    private String findCatalogueName(String catalogueKey, Integer id) {
        if (id == null) return "";
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("cataloguesData", Context.MODE_PRIVATE);

        Gson gson = new Gson();

        String catalogueJson = sharedPrefs.getString(catalogueKey, "");
        List<Catalogue> catalogues = gson.fromJson(catalogueJson, new TypeToken<List<Catalogue>>() {
        }.getType());

        for (Catalogue catalogue : catalogues) {
            // id is unboxed here; the null case has already returned at the top of the method.
            if (catalogue.getId() == id.intValue()) {
                return catalogue.getName();
            }
        }
        return "";
    }


    /**
     * Must run before showProfile, which writes to each of these views without null checks.
     * onCreateView calls it right after inflating the layout.
     */
    private void bindViews(View root) {
        profileImage = root.findViewById(R.id.imageViewProfile);

        nameText = root.findViewById(R.id.textViewName);
        dniText = root.findViewById(R.id.textViewDNI);
        birthDateText = root.findViewById(R.id.textViewBirthDate);
        sexText = root.findViewById(R.id.textViewSex);
        placeOfBirthText = root.findViewById(R.id.textViewPlaceOfBirth);
        addressText = root.findViewById(R.id.textViewAddress);
        countryText = root.findViewById(R.id.textViewCountry);
        provinceText = root.findViewById(R.id.textViewProvince);
        emailText = root.findViewById(R.id.textViewEmail);
        telephoneText = root.findViewById(R.id.textViewTelephone);
        civilStateText = root.findViewById(R.id.textViewCivilState);
        childCountText = root.findViewById(R.id.textViewNumChilds);

        heightText = root.findViewById(R.id.textViewHeight);
        weightText = root.findViewById(R.id.textViewWeight);
        raceText = root.findViewById(R.id.textViewRace);
        skinText = root.findViewById(R.id.textViewSkin);
        sportText = root.findViewById(R.id.textViewSport);
        studiesText = root.findViewById(R.id.textViewStudies);
        professionText = root.findViewById(R.id.textViewProfession);

        privateInsuranceText = root.findViewById(R.id.textViewPrivateInsurance);

        medicalHistoryText = root.findViewById(R.id.textViewMedicalHistory);
        regularMedicationText = root.findViewById(R.id.textViewRegularMedication);
        allergyText = root.findViewById(R.id.textViewAllergy);
        habitText = root.findViewById(R.id.textViewHabit);

        vaccineScheduleText = root.findViewById(R.id.textViewVaccineSchedule);
        familyHistoryText = root.findViewById(R.id.textViewFamilyHistory);
        otherClinicalDataText = root.findViewById(R.id.textViewOtherClinicalData);
        invoiceAddressText = root.findViewById(R.id.textViewInvoiceAddress);

        seeChildrenButton = root.findViewById(R.id.buttonViewSeeChilds);

        smokerText = root.findViewById(R.id.textViewSmoker);
        menarcheText = root.findViewById(R.id.textViewMenarche);
        menopauseText = root.findViewById(R.id.textViewMenopause);
        abortionsText = root.findViewById(R.id.textViewAbortions);
        pregnanciesText = root.findViewById(R.id.textViewPregnacies);
        newbornsText = root.findViewById(R.id.textViewNewBorns);

        womanLayout = root.findViewById(R.id.linearWoman);
    }

    // Muestra todo el perfil del usuario
    @SuppressLint("DefaultLocale")
    private void showProfile() {
        // Sex Information
        if (user.getPerson_sex_id() != null) {
            // The sex label comes from catalogue 'G'. The id also picks the profile picture and
            // decides whether the extra section in womanLayout is shown.
            sexText.setText(findCatalogueName(String.valueOf('G'), user.getPerson_sex_id()));
            // Id 2 hides womanLayout and uses ic_picture_perfil. Every other non-null id shows the
            // section and fills its fields from the patient record.
            if (user.getPerson_sex_id() == 2) {
                profileImage.setImageResource(R.drawable.ic_picture_perfil);
                womanLayout.setVisibility(View.GONE);
            } else {
                profileImage.setImageResource(R.drawable.ic_picture_perfil2);
                womanLayout.setVisibility(View.VISIBLE);
                //Información de mujeres
                if (user.getPatient().getMenarche() == 0) {
                    // A menarche value of 0 is shown as the "No" string instead of the number; any
                    // other value is printed as is.
                    menarcheText.setText(htmlToSpanned(String.format(getString(R.string.Menarche_),
                            getString(R.string.No))));
                } else {
                    menarcheText.setText(htmlToSpanned(String.format(getString(R.string.Menarche_),
                            String.valueOf(user.getPatient().getMenarche()))));
                }

                // Same rule as menarche: 0 shows "No", any other value shows the number.
                if (user.getPatient().getMenopause() == 0) {
                    menopauseText.setText(htmlToSpanned(String.format(getString(R.string.Menopause_),
                            getString(R.string.No))));
                } else {
                    menopauseText.setText(htmlToSpanned(String.format(getString(R.string.Menopause_),
                            String.valueOf(user.getPatient().getMenopause()))));
                }

                abortionsText.setText(htmlToSpanned(String.format(getString(R.string.A_abortions_),
                        String.valueOf(user.getPatient().getAbortions()))));

                newbornsText.setText(htmlToSpanned(String.format(getString(R.string.V_newborns_),
                        String.valueOf(user.getPatient().getNewborns()))));

                pregnanciesText.setText(htmlToSpanned(String.format(getString(R.string.G_pregnacies_),
                        String.valueOf(user.getPatient().getPregnacies()))));
            }
        } else {
            profileImage.setImageResource(R.drawable.ic_picture_perfil);
            womanLayout.setVisibility(View.GONE);
            // With no sex id stored, the view falls back to the same picture, the hidden section
            // and the label of id 2 as the id-2 branch above.
            sexText.setText(findCatalogueName(String.valueOf('G'), 2));
        }

        // Name Information
        if (user.getSurname2() != null) {
            // The second surname is added only when present, so a null never prints as the text
            // "null".
            nameText.setText(user.getName() + " " + user.getSurname1() + " " + user.getSurname2());
        } else {
            nameText.setText(user.getName() + " " + user.getSurname1());
        }
        dniText.setText(user.getCif());
        // Converts the API date to display form, e.g. "1985-03-07" becomes "07/03/1985".
        DateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            Date date = apiFormat.parse(user.getBirthdate());
            birthDateText.setText(displayFormat.format(date));
        } catch (Exception e) {
            // Any failure, such as unparseable text, is caught here and only logged. The birth
            // date view then keeps whatever text the layout gave it.
            e.printStackTrace();
        }

        // Additional Information
        if (user.getPatient().getPlace_of_birth() != null) {
            // A null place of birth is replaced with "" so the label still shows with an empty
            // value.
            placeOfBirthText.setText(htmlToSpanned(String.format(getString(R.string.birthPlace_), user.getPatient().getPlace_of_birth())));
        } else {
            placeOfBirthText.setText(htmlToSpanned(String.format(getString(R.string.birthPlace_), "")));
        }
        // The zip and the city name fetched by requestHomeCity follow the address only when a home
        // city is stored, e.g. "Calle Mayor 1, 28013, Madrid". A missing address shows as "".
        if (homeCityName.isEmpty()) {
            addressText.setText(htmlToSpanned(String.format(getString(R.string.Address_),
                    user.getHome_address() != null ? user.getHome_address() : "")));
        } else {
            addressText.setText(htmlToSpanned(String.format(getString(R.string.Address_),
                    user.getHome_address() + ", " + user.getHome_zip() + ", " + homeCityName)));
        }
        // Country and province both depend on the stored country catalogue. A null result leaves
        // the country value empty and does not touch the province view's visibility.
        Country country = findCountry(user.getHome_country_id());

        if (country != null) {
            countryText.setText(htmlToSpanned(String.format(getString(R.string.Country_), country.getName())));
            //Informacion de la provincia
            if (!country.getCode().equals("ES")) {
                // The province line is shown only for country code "ES", resolved through
                // catalogue 'P'. Any other country hides it.
                provinceText.setVisibility(View.GONE);
            } else {
                provinceText.setVisibility(View.VISIBLE);
                provinceText.setText(htmlToSpanned(String.format(getString(R.string.Province_),
                        findCatalogueName(String.valueOf('P'), user.getHome_province_id()))));
            }
        } else {
            countryText.setText(htmlToSpanned(String.format(getString(R.string.Country_), "")));
        }

        //Informacion personal
        emailText.setText(htmlToSpanned(String.format(getString(R.string.Email_), user.getEmail())));
        telephoneText.setText(htmlToSpanned(String.format(getString(R.string.Telephone_), user.getTelephone())));
        // Civil status comes from catalogue 'I'. An id that is null or not found yields an empty
        // value.
        civilStateText.setText(htmlToSpanned(String.format(getString(R.string.CivilStatus_),
                findCatalogueName(String.valueOf('I'), user.getPatient().getCivil_status_id()))));
        // The count and the localized "children" word are joined before formatting, e.g. 2 gives
        // "2 children" inside the Children_ template.
        childCountText.setText(htmlToSpanned(String.format(getString(R.string.Children_),
                String.valueOf(user.getPatient().getNumber_children()) + " " + getActivity().getString(R.string.children))));

        // The button is made visible only for a positive count. Otherwise its visibility is left
        // as the layout defines it.
        if (user.getPatient().getNumber_children() > 0) {
            //Si tiene hiijos se mostrara el boton para verlos
            seeChildrenButton.setVisibility(View.VISIBLE);
            // The click opens ChildrenActivity with no extras, so that screen has to find the
            // children on its own.
            seeChildrenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ChildrenActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Formatting is nested: the cm resource first wraps the number, e.g. 170, and that result
        // fills Altura_. Weight follows the same pattern with kg.
        heightText.setText(htmlToSpanned(String.format(getString(R.string.Altura_),
                String.format(getString(R.string.cm), String.valueOf(user.getPatient().getPerson_height())))));

        weightText.setText(htmlToSpanned(String.format(getString(R.string.Weigth_),
                String.format(getString(R.string.kg), String.valueOf(user.getPatient().getPerson_weight())))));
        raceText.setText(htmlToSpanned(String.format(getString(R.string.Race_),
                findCatalogueName(String.valueOf('H'), user.getPatient().getPerson_race_id()))));
        skinText.setText(htmlToSpanned(String.format(getString(R.string.Skin_),
                findCatalogueName(String.valueOf('J'), user.getPatient().getPerson_skin_phototype_id()))));
        sportText.setText(htmlToSpanned(String.format(getString(R.string.SportHabits_),
                findCatalogueName(String.valueOf('K'), user.getPatient().getPerson_sporting_habit_id()))));
        studiesText.setText(htmlToSpanned(String.format(getString(R.string.Studies_),
                findCatalogueName(String.valueOf('L'), user.getPatient().getPerson_study_id()))));
        if (user.getPatient().getProfession() != null) {
            professionText.setText(htmlToSpanned(String.format(getString(R.string.Profession_), user.getPatient().getProfession())));
        } else {
            professionText.setText(htmlToSpanned(String.format(getString(R.string.Profession_), "")));
        }

        // Only 0 counts as "without private insurance"; any other value reads as insured.
        if (user.getPatient().getHave_private_safe() == 0) {
            privateInsuranceText.setText(getString(R.string.WithoutPrivateInsurance));
        } else {
            privateInsuranceText.setText(getString(R.string.HavePrivateInsurance));
        }

        // Each free-text medical field below uses the same rule: null or whitespace-only text
        // shows the NoData string, otherwise the text is inserted as is.
        if (user.getPatient().getMedical_history() == null || user.getPatient().getMedical_history().trim().length() == 0) {
            medicalHistoryText.setText(htmlToSpanned(String.format(getString(R.string.MedicalHistory_),
                    getString(R.string.NoData))));
        } else {
            medicalHistoryText.setText(htmlToSpanned(String.format(getString(R.string.MedicalHistory_),
                    user.getPatient().getMedical_history())));
        }
        if (user.getPatient().getMedical_regular_medication() == null ||
                user.getPatient().getMedical_regular_medication().trim().length() == 0) {
            regularMedicationText.setText(htmlToSpanned(String.format(getString(R.string.RegularMedication_),
                    getString(R.string.NoData))));
        } else {
            regularMedicationText.setText(htmlToSpanned(String.format(getString(R.string.RegularMedication_),
                    user.getPatient().getMedical_regular_medication())));
        }
        if (user.getPatient().getMedical_allergy() == null ||
                user.getPatient().getMedical_allergy().trim().length() == 0) {
            allergyText.setText(htmlToSpanned(String.format(getString(R.string.Allergies_),
                    getString(R.string.NoData))));
        } else {
            allergyText.setText(htmlToSpanned(String.format(getString(R.string.Allergies_),
                    user.getPatient().getMedical_allergy())));
        }
        if (user.getPatient().getMedical_habit() == null ||
                user.getPatient().getMedical_habit().trim().length() == 0) {
            habitText.setText(htmlToSpanned(String.format(getString(R.string.Habits_),
                    getString(R.string.NoData))));
        } else {
            habitText.setText(htmlToSpanned(String.format(getString(R.string.Habits_),
                    user.getPatient().getMedical_habit())));
        }
        if (user.getPatient().getSmoke() == 0) {
            smokerText.setText(htmlToSpanned(String.format(getString(R.string.Smoker_),
                    getString(R.string.No))));
        } else {
            smokerText.setText(htmlToSpanned(String.format(getString(R.string.Smoker_),
                    getString(R.string.Yes))));
        }
        if (user.getPatient().getMedical_vaccine_schedule() == null ||
                user.getPatient().getMedical_vaccine_schedule().trim().length() == 0) {
            // The vaccine schedule differs from its neighbours: when empty it shows NoConfirmed
            // instead of NoData.
            vaccineScheduleText.setText(htmlToSpanned(String.format(getString(R.string.vaccineSchedule_),
                    getString(R.string.NoConfirmed))));
        } else {
            vaccineScheduleText.setText(htmlToSpanned(String.format(getString(R.string.vaccineSchedule_),
                    user.getPatient().getMedical_vaccine_schedule())));
        }
        if (user.getPatient().getMedical_family_history() == null ||
                user.getPatient().getMedical_family_history().trim().length() == 0) {
            familyHistoryText.setText(htmlToSpanned(String.format(getString(R.string.FamilyHistory_),
                    getString(R.string.NoData))));
        } else {
            familyHistoryText.setText(htmlToSpanned(String.format(getString(R.string.FamilyHistory_),
                    user.getPatient().getMedical_family_history())));
        }

        if (user.getPatient().getMedical_other_clinical_data() == null ||
                user.getPatient().getMedical_other_clinical_data().trim().length() == 0) {
            otherClinicalDataText.setText(htmlToSpanned(String.format(getString(R.string.OtherMedicalData_),
                    getString(R.string.NoData))));
        } else {
            otherClinicalDataText.setText(htmlToSpanned(String.format(getString(R.string.OtherMedicalData_),
                    user.getPatient().getMedical_other_clinical_data())));
        }
        // Invoicing applies only when the flag equals 1. That is also the only case in which
        // communicationCompleted requested invoiceCityName, so the name is never pending here.
        if (user.getGenerate_invoice() == 1) {
            //Datos de Direccion de Facturacion
            country = findCountry(user.getInvoice_country_id());
            if (country != null) {
                // Spanish invoice addresses include zip and city name, e.g. "Calle Mayor 1, 28013,
                // Madrid, Spain". For other countries only the address and country name are shown.
                // Without a stored country, only the address is shown.
                if (country.getCode().equals("ES")) {
                    invoiceAddressText.setText(htmlToSpanned(String.format(getString(R.string.Address_),
                            user.getInvoice_address() + ", " + user.getInvoice_zip() + ", " + invoiceCityName + ", " + country.getName())));
                } else {
                    invoiceAddressText.setText(htmlToSpanned(String.format(getString(R.string.Address_),
                            user.getInvoice_address() + ", " + country.getName())));
                }
            } else {
                invoiceAddressText.setText(htmlToSpanned(String.format(getString(R.string.Address_),
                        user.getInvoice_address())));
            }
        } else {
            // Without invoicing the document number line is hidden as well, not only the invoice
            // address.
            invoiceAddressText.setText(getString(R.string.noInvocice));
            dniText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the current patient. The reply is read as a LoginResponse, which is the type the
     * one-argument communicationCompleted casts to.
     */
    private void requestPatient() {
        String url = WebService.SERVER + "//api/user/patient/show";
        Type type = new TypeToken<LoginResponse>() {
        }.getType();
        // The loading string passed here is the text the WebService shows while this request runs.
        new WebService(WebService.GET_TASK, this, getString(R.string.loading), type).execute(url);
    }

    private void requestHomeCity() {
        // Resetting the name to null closes the gate, so showProfile waits for this reply instead
        // of running with a stale or empty city.
        homeCityName = null;
        String url = WebService.SERVER + "//api/catalog/city?filter_id=%s";
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();
        // The flag 'R' tags the reply as the home city in the two-argument callback. The id fills
        // filter_id, e.g. 42 gives ".../api/catalog/city?filter_id=42".
        new WebService(WebService.GET_TASK, this, getString(R.string.loading), 'R',
                type).execute(String.format(url, String.valueOf(user.getHome_city_id())));
    }

    private void requestInvoiceCity() {
        invoiceCityName = null;
        String url = WebService.SERVER + "//api/catalog/city?filter_id=%s";
        Type type = new TypeToken<CitiesResponse>() {
        }.getType();
        // The flag 'Q' tags the reply as the invoice city, since the callback routes any flag
        // other than 'R' to invoiceCityName.
        new WebService(WebService.GET_TASK, this, getString(R.string.loading), 'Q',
                type).execute(String.format(url, String.valueOf(user.getInvoice_city_id())));
    }


    /**
     * Keeps the fetched user as JSON under "userInfo" in the "userData" preferences. apply()
     * writes to disk in the background, so the call does not block the UI thread.
     */
    private void saveUserData() {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("userInfo", new Gson().toJson(user));
        editor.apply();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds the returned root
        // to the container.
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews(root);
        // Cleared on every view creation, so a recreated view waits for a fresh onLoadFinished
        // before showing anything.
        dataReady = false;
        CatalogueLoader loader = new CatalogueLoader(this);
        // The catalogue load and the patient request run at the same time. Whichever of the
        // callbacks completes the gate last calls showProfile.
        loader.loadCatalogues();
        requestPatient();
        return root;
    }


    @Override
    public void communicationCompleted(Response response) {
        // On any code other than 200 only a Snackbar with the server message appears, for 5000 ms.
        // The gate stays closed and the profile is not shown.
        if (response.getCode() != 200) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    response.getMessage(), 5000).show();
        } else {
            LoginResponse loginResponse = (LoginResponse) response.getObject();
            user = loginResponse.getUser();
            // The user is saved before any city request, so the stored copy does not depend on the
            // city lookups succeeding.
            saveUserData();
            // A null home city id means no request is made. The name is set to "" at once so that
            // field does not hold the gate closed.
            if (user.getHome_city_id() != null) {
                requestHomeCity();
            } else {
                homeCityName = "";
            }
            // The invoice city is needed only when invoicing equals 1, mirroring the check in
            // showProfile.
            if (user.getGenerate_invoice() == 1) {
                requestInvoiceCity();
            } else {
                invoiceCityName = "";
            }
            // This check passes here only when neither city request was issued and the catalogues
            // were already loaded. Otherwise a later callback opens the gate.
            if (dataReady && homeCityName != null && invoiceCityName != null) {
                showProfile();
            }
        }
    }

    @Override
    public void communicationCompleted(Response response, char flag) {
        if (response.getCode() != 200) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    response.getMessage(), 5000).show();
        } else {
            // Routes by the flag from the request: 'R' fills the home city, and every other flag
            // fills the invoice city.
            if (flag == 'R') {
                CitiesResponse citiesResponse = (CitiesResponse) response.getObject();
                // Only the first city in the reply is used; the request filters by a single id.
                homeCityName = citiesResponse.getCities().get(0).getName();
            } else {
                CitiesResponse citiesResponse = (CitiesResponse) response.getObject();
                invoiceCityName = citiesResponse.getCities().get(0).getName();
            }
            // Runs after each city reply. The profile is shown only once the other city name and
            // the catalogues are in place too.
            if (dataReady && homeCityName != null && invoiceCityName != null) {
                showProfile();
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // Marks the catalogues as available for findCountry and findCatalogueName.
        dataReady = true;
        // The user is null until the patient reply arrives, so catalogues that load first only set
        // the flag and leave showing the profile to the later callback.
        if (user != null && homeCityName != null && invoiceCityName != null) {
            showProfile();
        }
    }
}

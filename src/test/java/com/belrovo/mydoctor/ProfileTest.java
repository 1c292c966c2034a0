/*
 * Exercises the patient profile screen and its multi-step edit flow against the test backend under
 * Robolectric. Tests sign in and may first overwrite some of the stored patient's fields through
 * the update endpoint. They then open the profile fragment from the navigation drawer and compare
 * its visible texts. Editing runs from the toolbar action into HistorialActivity, then to
 * Historial2Activity carrying an "updatePatientRequest" extra, and back again. Rules are checked
 * by breaking every field first and then satisfying them one at a time, so that each click shows
 * the next message. The helpers must be called in order: editProfile needs a signed-in
 * MainActivity, and step2 needs a first step that passes every rule.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.ChildrenActivity;
import com.belrovo.mydoctor.activities.CompleteProfileActivity;
import com.belrovo.mydoctor.activities.Historial12Activity;
import com.belrovo.mydoctor.activities.Historial2Activity;
import com.belrovo.mydoctor.activities.Historial3Activity;
import com.belrovo.mydoctor.activities.HistorialActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.communication.request.UpdatePatientRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Opens the profile through the drawer's menu action. It waits until the email text is
     * non-empty, because the fragment fills its fields only after the user is loaded. It then
     * returns the view of whichever fragment occupies the frame layout.
     */
    private static View openProfile(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        waitUntil(() -> main.findViewById(R.id.textViewEmail) != null
                && ((TextView) main.findViewById(R.id.textViewEmail)).length() > 0);
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
    }

    /**
     * PUTs the given JSON to the update endpoint for the stored patient's id. The tests that
     * follow still expect the fields not named, such as the name, to show their earlier values.
     */
    private static void store(Activity activity, String json) throws IOException {
        api(activity, "PUT", "/api/user/patient/update/" + storedUser(activity).getPatient().getId(), jsonBody(json));
    }

    /**
     * The edit action must first show the remember-to-save toast. The wait on the civil-state
     * spinner leaving position 0 marks that the form's choices have been loaded and set from the
     * stored user; reading fields before that would see defaults.
     */
    private static HistorialActivity editProfile(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_edit);
        assertEquals(main.getString(R.string.RememberSaveProfile), ShadowToast.getTextOfLatestToast());
        HistorialActivity form = next(main, HistorialActivity.class);
        waitUntil(() -> spinner(form, R.id.spinnerCivilState).getSelectedItemPosition() > 0);
        return form;
    }

    /**
     * Next starts Historial2Activity only when every first-step rule passes; otherwise next(...)
     * has nothing to return.
     */
    private static Historial2Activity step2(HistorialActivity form) {
        form.findViewById(R.id.imageViewNext).performClick();
        return next(form, Historial2Activity.class);
    }

    // The profile screen shows the stored patient and opens the children list.
    @Test
    public void profileShowsTheStoredPatient() {
        MainActivity main = signIn();
        View profile = openProfile(main);
        List<String> texts = visibleTexts(profile);
        // The list itself is the failure message, so a missing entry can be seen against
        // everything that was shown.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lucía García López", "12/04/1985", "Mujer",
                "Place of birth: Madrid", "Address: Calle Mayor 1, 28013, Madrid", "Country: España", "Province: Madrid",
                "Email: " + storedUser(main).getEmail(), "Telephone: 600000001",
                "Civil status: Casado/a", "Children: 1 children", "Height: 168 cm", "Weight: 62 kg",
                "Race: Caucásica", "Skin phototype: Tipo III", "Sporting habits: Regular",
                "Studies: Universitarios", "Profession: Arquitecta", main.getString(R.string.WithoutPrivateInsurance),
                "Allergies: Penicilina", "Other clinical data: No data", "Smoker: No", "Menarche: 12",
                "Menopause: No", "Pregnancies (G): 1", "Abortions (A): 0", "Live births (V): 1",
                main.getString(R.string.noInvocice))));
        // The DNI stays hidden while invoicing is off; profileFollowsSexCountryAndInvoice shows it
        // once generate_invoice is 1.
        assertFalse(texts.contains("12345678Z"));
        // The woman's picture is ic_picture_perfil2; a patient with sex 2 gets ic_picture_perfil
        // instead.
        assertEquals(R.drawable.ic_picture_perfil2, picture(profile, R.id.imageViewProfile));
        profile.findViewById(R.id.buttonViewSeeChilds).performClick();
        next(main, ChildrenActivity.class);
    }

    // A new account whose minimum profile is completed as a woman shows the woman's block.
    @Test
    public void newWomansProfileShowsNoAndZeros() throws Exception {
        MainActivity main = signInRegistered(true);
        CompleteProfileActivity form = completeProfileForm(main);
        // Mujer is already selected when the form opens, so the test never touches the sex
        // spinner.
        assertEquals("Mujer", spinner(form, R.id.spinnerSex).getSelectedItem());
        pickDate(form, R.id.editTextBirthDate, 1990, Calendar.MARCH, 7);
        type(form, R.id.editTextAllergy, "Ninguna");
        type(form, R.id.editTextMedicalHistory, "Asma");
        type(form, R.id.editTextRegularMedication, "Ninguna");
        form.findViewById(R.id.buttonSend).performClick();
        // Waiting for the form to finish ensures the send has completed before the profile is
        // read.
        waitUntil(form::isFinishing);
        // With no menarche or pregnancy data entered, the woman's block shows "No" and zero counts
        // rather than empty values.
        List<String> texts = visibleTexts(openProfile(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Menarche: No", "Menopause: No",
                "Pregnancies (G): 0", "Abortions (A): 0", "Live births (V): 0")));
    }

    // Sex 2, a foreign country and an invoice address change what the profile shows.
    @Test
    public void profileFollowsSexCountryAndInvoice() throws IOException {
        MainActivity main = signIn();
        // The profile is expected to render sex 2 as "Hombre", home country 2 as Portugal, and
        // invoice country 1 with city 5 as "Sabadell, España". The invoice address is shown as
        // "address, zip, city, country".
        store(main, "{\"person_sex_id\": 2, \"home_country_id\": 2, \"generate_invoice\": 1, \"invoice_country_id\": 1,"
                + " \"invoice_city_id\": 5, \"invoice_address\": \"Rambla 3\", \"invoice_zip\": \"08201\","
                + " \"number_children\": 0}");
        View profile = openProfile(main);
        List<String> texts = visibleTexts(profile);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hombre", "Country: Portugal", "12345678Z",
                "Children: 0 children", "Address: Rambla 3, 08201, Sabadell, España")));
        // A foreign home country hides the province, zero children hides the see-children button,
        // and sex 2 hides the woman's block.
        assertFalse(texts.toString(), texts.contains("Province: Madrid") || texts.contains("See children")
                || texts.contains("Menarche: 12"));
        assertEquals(R.drawable.ic_picture_perfil, picture(profile, R.id.imageViewProfile));
    }

    // The edit form is filled from the stored user; country and invoice choices show their fields.
    @Test
    public void editFormIsFilledAndFollowsTheChoices() {
        HistorialActivity form = editProfile(signIn());
        assertEquals("Lucía", text(form, R.id.editTextName));
        assertEquals("López", text(form, R.id.editTextSurname2));
        assertEquals("1", text(form, R.id.editTextChildreNum));
        assertEquals("12/04/1985", text(form, R.id.editTextBirthDate));
        assertEquals(Arrays.asList("Mujer", "Casado/a", "España", "Madrid"),
                selectedItems(form, R.id.spinnerSex, R.id.spinnerCivilState, R.id.spinnerCountry, R.id.spinnerProvince));
        // The invoice block starts hidden because the stored user has invoicing off.
        assertEquals(View.GONE, form.findViewById(R.id.linearInvoice).getVisibility());

        // Position 7 is Portugal. A foreign country hides the province, city and zip fields, and
        // position 3 brings the province spinner back.
        select(form, R.id.spinnerCountry, 7);
        assertEquals("Portugal", spinner(form, R.id.spinnerCountry).getSelectedItem());
        assertFalse(form.findViewById(R.id.spinnerProvince).isShown() || form.findViewById(R.id.spinnerCity).isShown()
                || form.findViewById(R.id.editTextZipCode).isShown());
        select(form, R.id.spinnerCountry, 3);
        assertTrue(form.findViewById(R.id.spinnerProvince).isShown());

        ((CheckBox) form.findViewById(R.id.checkboxInvoice)).setChecked(true);
        assertTrue(form.findViewById(R.id.spinnerProvinceInvoice).isShown());
        select(form, R.id.spinnerCountryInvoice, 0);
        assertFalse(form.findViewById(R.id.spinnerProvinceInvoice).isShown()
                || form.findViewById(R.id.editTextZipCodeInvoice).isShown());
        select(form, R.id.spinnerCountryInvoice, 3);
        select(form, R.id.spinnerProvinceInvoice, 2);
        // Cities load after the province changes, so the test waits for the three entries before
        // reading index 2.
        waitUntil(() -> spinner(form, R.id.spinnerCityInvoice).getCount() == 3);
        assertEquals("Sabadell", spinner(form, R.id.spinnerCityInvoice).getAdapter().getItem(2));
    }

    // Each rule of step 1 refuses with its message, in the form's order.
    @Test
    public void editFormRulesRefuse() {
        // Every checked field is broken first, so each click on next reports only the earliest
        // unmet rule. The order of the refuses calls is therefore the order in which the form
        // validates.
        HistorialActivity form = editProfile(signIn());
        // A single space is refused like an empty name.
        type(form, R.id.editTextName, " ");
        type(form, R.id.editTextSurname, "");
        type(form, R.id.editTextPlaceOfBirth, "");
        type(form, R.id.editTextChildreNum, "");
        // A malformed address gets the same EmailRequired message as an empty one.
        type(form, R.id.editTextEmail, "nomail");
        type(form, R.id.editTextBirthDate, "");
        type(form, R.id.editTextDNI, "");
        select(form, R.id.spinnerSex, 0);
        select(form, R.id.spinnerCivilState, 0);
        select(form, R.id.spinnerProvince, 0);
        refuses(form, R.id.imageViewNext, R.string.NameRequired);
        type(form, R.id.editTextName, "Ana");
        refuses(form, R.id.imageViewNext, R.string.SurameRequired);
        type(form, R.id.editTextSurname, "Ruiz");
        refuses(form, R.id.imageViewNext, R.string.PlaceOfBirthRequired);
        type(form, R.id.editTextPlaceOfBirth, "Sevilla");
        refuses(form, R.id.imageViewNext, R.string.ChildrenNumRequired);
        type(form, R.id.editTextChildreNum, "x");
        refuses(form, R.id.imageViewNext, R.string.ChildrenNumMustBeNumber);
        type(form, R.id.editTextChildreNum, "2");
        refuses(form, R.id.imageViewNext, R.string.EmailRequired);
        // nanoTime makes the address different on every run.
        type(form, R.id.editTextEmail, "ana." + System.nanoTime() + "@mydoctor.example");
        refuses(form, R.id.imageViewNext, R.string.BirthaAteRequired);
        // A birth date on 1 January exactly 13 years ago is refused with BadAge.
        pickDate(form, R.id.editTextBirthDate, Calendar.getInstance().get(Calendar.YEAR) - 13, 0, 1);
        refuses(form, R.id.imageViewNext, R.string.BadAge);
        // Months are zero-based, so 4 is May; the request below carries "1990-05-20".
        pickDate(form, R.id.editTextBirthDate, 1990, 4, 20);
        refuses(form, R.id.imageViewNext, R.string.SexRequired);
        // Sex position 2 becomes person_sex_id 2, and province position 2 becomes home_province_id
        // 2.
        select(form, R.id.spinnerSex, 2);
        refuses(form, R.id.imageViewNext, R.string.CivilStatusRequired);
        select(form, R.id.spinnerCivilState, 1);
        refuses(form, R.id.imageViewNext, R.string.ProvinceRequired);
        select(form, R.id.spinnerProvince, 2);
        ((CheckBox) form.findViewById(R.id.checkboxInvoice)).setChecked(true);
        refuses(form, R.id.imageViewNext, R.string.ZipCodeInvoiceRequiered);
        type(form, R.id.editTextZipCodeInvoice, "08201");
        refuses(form, R.id.imageViewNext, R.string.ProvinceInvoiceRequired);
        select(form, R.id.spinnerProvinceInvoice, 2);
        waitUntil(() -> spinner(form, R.id.spinnerCityInvoice).getCount() == 3);
        refuses(form, R.id.imageViewNext, R.string.CityInvoiceRequired);
        // City index 2 is Sabadell, which the request carries as invoice_city_id 5.
        select(form, R.id.spinnerCityInvoice, 2);
        refuses(form, R.id.imageViewNext, R.string.AddressInvoiceRequired);
        type(form, R.id.editTextAddressInvoice, "Rambla 3");
        refuses(form, R.id.imageViewNext, R.string.DNIrequired);
        type(form, R.id.editTextDNI, "X1234567L");

        Historial2Activity step2 = step2(form);
        UpdatePatientRequest request = step2.getIntent().getParcelableExtra("updatePatientRequest");
        assertEquals("Ana", request.getName());
        assertEquals("1990-05-20", request.getBirthdate());
        assertEquals(2, request.getNumber_children());
        assertEquals(Integer.valueOf(2), request.getPerson_sex_id());
        assertEquals(Integer.valueOf(2), request.getHome_province_id());
        assertEquals(1, request.getGenerate_invoice());
        assertEquals(Integer.valueOf(5), request.getInvoice_city_id());
        assertEquals("X1234567L", request.getCif());
        step2.findViewById(R.id.imageViewBack).performClick();
        // Back returns to the same first-step form, so its fields still hold what was entered.
        returnTo(form, step2);
        // Switching the invoice country to Portugal drops the earlier city, so the next request
        // has a null invoice_city_id.
        select(form, R.id.spinnerCountryInvoice, 7);
        assertNull(((UpdatePatientRequest) step2(form).getIntent().getParcelableExtra("updatePatientRequest")).getInvoice_city_id());
    }

    // Step 2 is filled, Back keeps what was typed, sending stores it and restarts the main screen.
    @Test
    public void step2BackKeepsTypingAndSendStores() {
        MainActivity main = signIn();
        HistorialActivity form = editProfile(main);
        type(form, R.id.editTextName, "Ana");
        type(form, R.id.editTextChildreNum, "2");
        ((CheckBox) form.findViewById(R.id.checkboxInvoice)).setChecked(true);
        // A foreign invoice country needs only the address and DNI, so this first step passes with
        // no invoice province or city.
        select(form, R.id.spinnerCountryInvoice, 7);
        type(form, R.id.editTextAddressInvoice, "Rua Augusta 5");
        type(form, R.id.editTextDNI, "X1234567L");
        Historial2Activity first = step2(form);
        assertEquals("Arquitecta", text(first, R.id.editTextProfession));
        assertEquals("Penicilina", text(first, R.id.editTextAllergy));
        // Weight, height and pregnancy counts are integer items, while the other spinners hold
        // strings.
        assertEquals(Arrays.asList(62, 168, "Caucásica", "Tipo III", "Regular", "Universitarios", "12", "No", 1, 0, 1),
                selectedItems(first, R.id.spinnerWeight, R.id.spinnerHeight, R.id.spinnerRace, R.id.spinnerSkin,
                        R.id.spinnerSportHabits, R.id.spinnerStudies, R.id.spinnerMenarche, R.id.spinnerMenopause,
                        R.id.spinnerPregnacies, R.id.spinnerAbortions, R.id.spinnerNewBorns));
        assertTrue(first.findViewById(R.id.linearWoman).isShown());
        type(first, R.id.editTextProfession, "Ingeniera");
        // Going back from step two and forward again must keep "Ingeniera", so edits survive the
        // round trip through the request.
        first.findViewById(R.id.imageViewBack).performClick();
        returnTo(form, first);
        assertEquals("Ana", text(form, R.id.editTextName));

        Historial2Activity second = step2(form);
        assertEquals("Ingeniera", text(second, R.id.editTextProfession));
        second.findViewById(R.id.fab).performClick();
        // Sending is asynchronous, so the test waits for the next activity start before checking
        // the toast.
        waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(main.getString(R.string.dataUpdated), ShadowToast.getTextOfLatestToast());
        MainActivity restarted = next(second, MainActivity.class);
        // After the update the restarted main screen shows the add-children layout, and its
        // continue button leads to ChildrenActivity.
        assertTrue(restarted.findViewById(R.id.layoutAddChildren).isShown());
        restarted.findViewById(R.id.buttonContinue).performClick();
        next(restarted, ChildrenActivity.class);
        // Both addresses are listed. The foreign invoice address has no zip or city, giving "Rua
        // Augusta 5, Portugal".
        assertTrue(visibleTexts(openProfile(restarted)).containsAll(Arrays.asList("Ana García López",
                "Profession: Ingeniera", "Children: 2 children", "Address: Calle Mayor 1, 28013, Madrid",
                "Address: Rua Augusta 5, Portugal")));
    }

    // Each required field and choice of step 2 refuses with its message.
    @Test
    public void step2RulesRefuse() throws IOException {
        MainActivity main = signIn();
        // A null race and smoke 1 are stored so the test can check that they travel through the
        // request unchanged.
        store(main, "{\"person_race_id\": null, \"smoke\": 1}");
        openProfile(main);
        Historial2Activity step2 = step2(editProfile(main));
        assertTrue(((CheckBox) step2.findViewById(R.id.checkboxSmoker)).isChecked());
        step2.findViewById(R.id.imageViewBack).performClick();
        // Back hands the current request back as the result. Race stays null and smoke stays 1
        // even though step two showed them.
        UpdatePatientRequest back = shadowOf(step2).getResultIntent().getParcelableExtra("updatePatientRequest");
        assertEquals(Arrays.asList(null, 1), Arrays.asList(back.getPerson_race_id(), back.getSmoke()));
        type(step2, R.id.editTextProfession, "");
        type(step2, R.id.editTextAllergy, "");
        // The two arrays run in parallel: messages[i] is the refusal expected while spinners[i] is
        // still at position 0, and their order is the validation order after profession and
        // allergy.
        int[] spinners = {R.id.spinnerHeight, R.id.spinnerWeight, R.id.spinnerRace, R.id.spinnerSkin,
                R.id.spinnerSportHabits, R.id.spinnerStudies, R.id.spinnerMenarche, R.id.spinnerMenopause,
                R.id.spinnerPregnacies, R.id.spinnerAbortions, R.id.spinnerNewBorns};
        int[] messages = {R.string.HeightRequired, R.string.WeightRequired, R.string.RaceRequired,
                R.string.SkinRequired, R.string.SportRequired, R.string.StudyRequired, R.string.MenarcheRequired,
                R.string.MenopauseRequired, R.string.PregnanciesRequired, R.string.AbortionsRequired,
                R.string.BornsRequired};
        // Position 0 is the empty choice, so every spinner starts out failing its rule.
        for (int id : spinners) {
            select(step2, id, 0);
        }
        refuses(step2, R.id.fab, R.string.ProfessionRequired);
        type(step2, R.id.editTextProfession, "Ingeniera");
        refuses(step2, R.id.fab, R.string.AllergyRequired);
        type(step2, R.id.editTextAllergy, "Polen");
        // Each pass expects one refusal and then sets that spinner to position 1, which exposes
        // the next rule. The last pass fixes newborns without clicking again.
        for (int i = 0; i < spinners.length; i++) {
            refuses(step2, R.id.fab, messages[i]);
            select(step2, spinners[i], 1);
        }
    }

    // From the complete-profile dialog, sending returns to the main screen's new-consultation check.
    @Test
    public void completeProfileDialogLeadsBackToNewConsultation() throws IOException {
        MainActivity main = signIn();
        // Emptying place of birth and allergy makes the profile incomplete. Sex 2 with a null
        // menarche checks that the woman's fields do not block a man.
        store(main, "{\"place_of_birth\": \"\", \"medical_allergy\": \"\", \"person_sex_id\": 2, \"menarche\": null}");
        openProfile(main);
        main.findViewById(R.id.fab).performClick();
        // The main screen's button opens an AlertDialog for the incomplete profile, and its
        // positive button leads to the edit form.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        HistorialActivity form = next(main, HistorialActivity.class);
        waitUntil(() -> spinner(form, R.id.spinnerCivilState).getSelectedItemPosition() > 0);
        refuses(form, R.id.imageViewNext, R.string.PlaceOfBirthRequired);
        type(form, R.id.editTextPlaceOfBirth, "Madrid");
        Historial2Activity step2 = step2(form);
        // The woman's block is hidden for sex 2, so the null menarche never becomes a rule.
        assertFalse(step2.findViewById(R.id.linearWoman).isShown());
        type(step2, R.id.editTextAllergy, "Polen");
        step2.findViewById(R.id.fab).performClick();
        // After sending, the restarted MainActivity continues straight on to
        // NewConsultationActivity.
        MainActivity restarted = nextOnceStarted(step2, MainActivity.class);
        nextOnceStarted(restarted, NewConsultationActivity.class);
    }

    // Historial12 and Historial3, started with the request they read, do their own step.
    @Test
    public void addressAndHistoryStepsRunWhenStarted() {
        MainActivity main = signIn();
        // The request is built from the stored user, so each step starts from the stored values.
        UpdatePatientRequest request = new UpdatePatientRequest(storedUser(main));
        Intent intent = new Intent(main, Historial12Activity.class).putExtra("updatePatientRequest", request);
        // The activity must resolve from its intent, so it is declared and reachable and not only
        // built by the test.
        assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
        Historial12Activity address = start(Historial12Activity.class, intent);
        editAddress(address);
        // The address step is expected to pass its request on to Historial2Activity with the
        // edited address "Calle Sol 2" and city id 3.
        UpdatePatientRequest sent = next(address, Historial2Activity.class).getIntent()
                .getParcelableExtra("updatePatientRequest");
        assertEquals("Calle Sol 2", sent.getHome_address());
        assertEquals(Integer.valueOf(3), sent.getHome_city_id());

        // The cleared fields check that Historial3Activity shows a null menarche as "No", and that
        // saving leads to a profile showing "Menarche: No", "Pregnancies (G): 0" and "Smoker:
        // Yes".
        request.setMenarche(null);
        request.setMenopause(null);
        request.setPregnacies(null);
        request.setSmoke(1);
        intent = new Intent(main, Historial3Activity.class).putExtra("updatePatientRequest", request);
        assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
        Historial3Activity history = start(Historial3Activity.class, intent);
        assertEquals("Penicilina", text(history, R.id.editTextAllergy));
        assertEquals("No", spinner(history, R.id.spinnerMenarche).getSelectedItem());
        type(history, R.id.editTextAllergy, "Polen");
        history.findViewById(R.id.fab).performClick();
        assertTrue(visibleTexts(openProfile(nextOnceStarted(history, MainActivity.class))).containsAll(Arrays.asList(
                "Allergies: Polen", "Menarche: No", "Pregnancies (G): 0", "Smoker: Yes")));
    }
}

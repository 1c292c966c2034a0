/*
 * Robolectric tests for the signed-in main screen: drawer navigation, the rotating banner, the
 * cover's greeting, posts and tiles, the doctors and social screens, help, completing a profile,
 * the profile menu and the extras MainActivity is started with. Each test starts from an activity
 * given by AppTest's sign-in helpers, clicks views, and then runs the main looper so that posted
 * work finishes before anything is asserted. The backend fixture is shared between tests, so a
 * test that changes it restores it in a finally block. Started intents are read one at a time from
 * the shadow activity, so each click is checked before the next one is made.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.ChildrenActivity;
import com.belrovo.mydoctor.activities.CompleteProfileActivity;
import com.belrovo.mydoctor.activities.ConsultationActivity;
import com.belrovo.mydoctor.activities.DoctorsActivity;
import com.belrovo.mydoctor.activities.HistorialActivity;
import com.belrovo.mydoctor.activities.IntroActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.activities.SocialNetworksActivity;
import com.belrovo.mydoctor.activities.TextActivity;
import com.belrovo.mydoctor.fragments.CoverFragment;
import com.belrovo.mydoctor.fragments.HelpFragment;
import com.belrovo.mydoctor.fragments.ListConsultationFragment;
import com.belrovo.mydoctor.fragments.PacksFragment;
import com.belrovo.mydoctor.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leans on AppTest for the backend fixture, the sign-in variants and the waiting and navigation
 * helpers called throughout.
 */
public class MainScreenTest extends AppTest {

    /** A newly registered user (no birth date, sex or allergy), with the profile's first step filled if asked. */
    private static Object shownFragment(MainActivity main) {
        // Returns whatever fragment sits in the R.id.frameLayout container; the tests check its
        // class to tell which drawer screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Runs the drawer's slide as frames would: the clock moves on and the drawer computes its scroll. */
    private static void slide(DrawerLayout drawer) {
        // Fifty steps of 20 ms move the clock one second in total; calling computeScroll on each
        // step lets the drawer's drag helper advance as it would on a real frame, so a settle
        // animation ends fully open or closed.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        // Runs whatever is still queued once the slide has settled.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the toolbar's drawer button. */
    private static DrawerLayout openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer button is found by its type among the toolbar's children, and every
        // ImageButton child gets clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        slide(drawer);
        // Stops the test here if the tap did not open the drawer, so later steps never run against
        // a closed one.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    private static AlertDialog alert(Dialog before) {
        // Passing the dialog already seen makes a second prompt distinguishable from one still
        // registered as latest; passing null accepts any showing support AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Drawer entries, FAB, header and Back.
    @Test
    public void drawerShowsEachScreenAndHeaderOpensProfile() {
        // The cover is the first screen after sign-in, and the FAB is hidden there.
        MainActivity main = signIn();
        NavigationView nav = main.findViewById(R.id.nav_view);
        FloatingActionButton fab = main.findViewById(R.id.fab);
        assertTrue(shownFragment(main) instanceof CoverFragment);
        assertEquals(View.GONE, fab.getVisibility());

        // ids and screens are parallel arrays: choosing ids[i] must show screens[i]. The cover
        // comes last, and it is the only entry that hides the FAB, as checked below.
        int[] ids = {R.id.nav_consultation, R.id.nav_profile, R.id.nav_packs, R.id.nav_help, R.id.nav_cover};
        Class<?>[] screens = {ListConsultationFragment.class, ProfileFragment.class, PacksFragment.class,
                HelpFragment.class, CoverFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // The drawer is opened again on every round because choosing an entry closes it, which
            // the last assertion of the loop checks.
            DrawerLayout drawer = openDrawer(main);
            nav.getMenu().performIdentifierAction(ids[i], 0);
            slide(drawer);
            assertTrue(screens[i].isInstance(shownFragment(main)));
            // For example, nav_packs expects VISIBLE and nav_cover expects GONE.
            assertEquals(ids[i] == R.id.nav_cover ? View.GONE : View.VISIBLE, fab.getVisibility());
            assertTrue(nav.getMenu().findItem(ids[i]).isChecked());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        View header = nav.getHeaderView(0);
        // The name and the email domain come from the account that signIn uses.
        assertEquals("Lucía García López", ((TextView) header.findViewById(R.id.textViewName)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.textViewDNI)).getText().toString().endsWith("@mydoctor.example"));
        // This account shows ic_picture_perfil2, while the account in
        // incompleteProfileAsksToCompleteIt shows ic_picture_perfil.
        assertEquals(R.drawable.ic_picture_perfil2, picture(header, R.id.imageView));
        header.findViewById(R.id.textViewName).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment(main) instanceof ProfileFragment);

        DrawerLayout drawer = openDrawer(main);
        // With the drawer open, Back only closes the drawer; the activity must not finish.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    // Banners load on resume and drawer open, one shows, several rotate after each one's time, links open.
    @Test
    public void bannersRotateAndOpenTheirLink() {
        MainActivity main = signIn();
        ImageView banner = main.findViewById(R.id.imageViewBanner);
        // The banner becomes visible once the banners have loaded on resume.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);

        List<String> opened = new ArrayList<>();
        // Each of the three rounds clicks the banner and records the started intent, or null if
        // nothing starts. It then clears the image so the next load can be seen, and moves the
        // clock 7 seconds so a rotation can happen.
        for (int i = 0; i < 3; i++) {
            banner.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(intent == null ? null : intent.getAction() + " " + intent.getDataString());
            banner.setImageDrawable(null);
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            waitUntil(() -> banner.getDrawable() != null);
        }
        // The third round matches the first, and both a link and null were recorded. So the
        // rotation returns to where it began after showing a banner that opens the packs page and
        // one that opens nothing.
        assertEquals(opened.get(0), opened.get(2));
        assertTrue(opened.contains(Intent.ACTION_VIEW + " https://www.health-portal.example/packs"));
        assertTrue(opened.contains(null));

        // Banner 2 is hidden only in the fixture and is shown again in finally so other tests see
        // the full set. The view is reset to GONE with no image so that the reload on drawer open
        // can be observed.
        backend.setBannerHidden(2, true);
        try {
            banner.setVisibility(View.GONE);
            banner.setImageDrawable(null);
            openDrawer(main);
            waitUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null);
        } finally {
            backend.setBannerHidden(2, false);
        }
        // With banner 2 hidden, the banner shown is the one linking to the packs page.
        banner.performClick();
        assertEquals("https://www.health-portal.example/packs", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // The cover's greeting, blog slots and tiles.
    @Test
    public void coverShowsGreetingPostsAndTiles() {
        MainActivity main = signIn();
        View cover = ((CoverFragment) shownFragment(main)).getView();
        // The greeting uses the first name only.
        assertEquals("Hello, Lucía", ((TextView) cover.findViewById(R.id.textViewName)).getText().toString());
        TextView blog1 = cover.findViewById(R.id.textViewBlog1);
        // The post titles arrive asynchronously, so the test waits for the first one before
        // reading the second.
        waitUntil(() -> blog1.getText().toString().equals("Protección solar para toda la familia"));
        assertEquals("Dormir bien: hábitos que ayudan",
                ((TextView) cover.findViewById(R.id.textViewBlog2)).getText().toString());
        waitUntil(() -> ((ImageView) cover.findViewById(R.id.imageViewBlog1)).getDrawable() != null
                && ((ImageView) cover.findViewById(R.id.imageViewBlog2)).getDrawable() != null);

        cover.findViewById(R.id.linearBlog1).performClick();
        // Each post opens the backend's base URL followed by that post's path.
        assertEquals(backend.baseUrl() + "/proteccion-solar/", shadowOf(main).getNextStartedActivity().getDataString());
        cover.findViewById(R.id.linearBlog2).performClick();
        assertEquals(backend.baseUrl() + "/dormir-bien/", shadowOf(main).getNextStartedActivity().getDataString());

        cover.findViewById(R.id.relativeSocial).performClick();
        next(main, SocialNetworksActivity.class);
        cover.findViewById(R.id.relativeDoctors).performClick();
        next(main, DoctorsActivity.class);
        cover.findViewById(R.id.relativeNewConsultation).performClick();
        Intent intent = started(main);
        assertEquals(NewConsultationActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed here is true, so a missing extra fails the check just as a true value
        // would.
        assertFalse(intent.getBooleanExtra("completeProfile", true));
    }

    // Doctors by speciality.
    @Test
    public void doctorsListedBySpeciality() {
        MainActivity main = signIn();
        ((CoverFragment) shownFragment(main)).getView().findViewById(R.id.relativeDoctors).performClick();
        DoctorsActivity doctors = next(main, DoctorsActivity.class);
        Spinner spinner = doctors.findViewById(R.id.spinnerSpeciality);
        // The adapter is ready when it holds 9 entries: position 0 is a null placeholder drawn
        // with the SelectSpeciality prompt, followed by the specialities.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 9);
        assertNull(spinner.getAdapter().getItem(0));
        assertEquals(doctors.getString(R.string.SelectSpeciality),
                ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());
        assertEquals("Medicina general", spinner.getAdapter().getItem(4));

        // Selecting position 4, "Medicina general", loads its doctors, and the fixture has 3 of
        // them.
        spinner.setSelection(4);
        RecyclerView list = doctors.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // A manual measure and a layout in a 1000 by 2000 box make the RecyclerView bind its rows;
        // without them there would be no child views to read text from.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Laura Martín Ruiz", "Javier Sánchez Gil",
                "Sergio Ramos Lozano")));
    }

    // The social networks' pages.
    @Test
    public void socialNetworksOpenTheirPages() {
        MainActivity main = signIn();
        ((CoverFragment) shownFragment(main)).getView().findViewById(R.id.relativeSocial).performClick();
        SocialNetworksActivity social = next(main, SocialNetworksActivity.class);
        int[] icons = {R.id.imageViewBlog, R.id.imageViewFacebook, R.id.imageViewTwitter, R.id.imageViewInstagram,
                R.id.imageViewYoutube};
        List<String> pages = new ArrayList<>();
        for (int icon : icons) {
            // Each icon's image must be loaded before it is clicked.
            waitUntil(() -> ((ImageView) social.findViewById(icon)).getDrawable() != null);
            social.findViewById(icon).performClick();
            pages.add(shadowOf(social).getNextStartedActivity().getDataString());
        }
        assertEquals(Arrays.asList("http://blog.health-portal.example/", "https://www.facebook.com/ExampleHealthPortal/",
                "https://twitter.com/example_health", "https://www.instagram.com/example_health/",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"), pages);

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(social.getPackageManager()).installPackage(facebook);
        social.findViewById(R.id.imageViewFacebook).performClick();
        assertEquals("fb://page/123456789012345", shadowOf(social).getNextStartedActivity().getDataString());
    }

    // Help's texts, contact, web and version.
    @Test
    public void helpOpensTextsContactAndWeb() {
        MainActivity main = signIn();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        ShadowLooper.idleMainLooper();
        View help = ((HelpFragment) shownFragment(main)).getView();
        assertEquals("Version 1.73", ((TextView) help.findViewById(R.id.textViewVersion)).getText().toString());

        int[] links = {R.id.textViewTermsUse, R.id.textViewPrivatePolicy, R.id.textViewFAQ};
        int[] titles = {R.string.LEGAL_CONDITIONS_N, R.string.POLICYTY_PRIVACITY, R.string.FAQ};
        // links and titles are parallel arrays. Each link opens a TextActivity whose title is the
        // matching string, and whose body starts with that title and runs more than 40 characters
        // past it, so a body holding only the title fails.
        for (int i = 0; i < links.length; i++) {
            help.findViewById(links[i]).performClick();
            TextActivity page = next(main, TextActivity.class);
            String title = main.getString(titles[i]);
            assertEquals(title, text(page, R.id.textViewTitle));
            String body = text(page, R.id.textView);
            assertTrue(body, body.startsWith(title) && body.length() > title.length() + 40);
        }

        help.findViewById(R.id.textViewContact).performClick();
        // Contact starts a chooser wrapping an ACTION_SEND mail intent addressed to the help
        // address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("admin@health-portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With checkActivities on, starting an intent that no installed activity handles fails,
        // and the screen reports this with the NoEmailApp toast. It is switched off again so later
        // starts in the test are not rejected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        help.findViewById(R.id.textViewContact).performClick();
        assertEquals(main.getString(R.string.NoEmailApp), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        help.findViewById(R.id.textViewWeb).performClick();
        assertEquals("http://www.health-portal.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // The complete-profile check of an incomplete profile asks to complete it.
    @Test
    public void incompleteProfileAsksToCompleteIt() throws Exception {
        // signInRegistered(false) gives an account whose profile fails the completeness check, as
        // the dialog below shows.
        MainActivity main = signInRegistered(false);
        assertEquals(R.drawable.ic_picture_perfil,
                picture(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0), R.id.imageView));
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = alert(null);
        assertEquals(main.getString(R.string.CompleteProfileDialogMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog; no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((CoverFragment) shownFragment(main)).getView().findViewById(R.id.relativeNewConsultation).performClick();
        // alert(dialog) skips the dismissed dialog and waits for the new prompt from the tile. Its
        // positive button opens HistorialActivity with new_consultation set.
        alert(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(next(main, HistorialActivity.class).getIntent().getBooleanExtra("new_consultation", false));
    }

    // A profile short of the minimum completes it in CompleteProfileActivity.
    @Test
    public void completeProfileFormChecksAndStoresTheMinimum() throws Exception {
        MainActivity main = signInRegistered(true);
        CompleteProfileActivity form = completeProfileForm(main);
        Spinner sex = form.findViewById(R.id.spinnerSex);
        EditText birth = form.findViewById(R.id.editTextBirthDate);
        EditText allergy = form.findViewById(R.id.editTextAllergy);
        View send = form.findViewById(R.id.buttonSend);
        // With nothing filled in, the birth date is the first field reported.
        send.performClick();
        assertEquals(form.getString(R.string.BirthaAteRequired), snackbar(form));

        Calendar young = Calendar.getInstance();
        // Two rounds are run: a birth date ten years back, then one in 1990. The young date shows
        // the missing allergy before the age, and only after the allergy is filled does it show
        // BadAge; the 1990 date passes both checks.
        for (int year : new int[]{young.get(Calendar.YEAR) - 10, 1990}) {
            birth.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertTrue(picker.isShowing());
            // Confirming the picker writes the date into the field as day/month/year, as the check
            // after the loop shows.
            picker.updateDate(year, Calendar.MARCH, 7);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            send.performClick();
            if (year != 1990) {
                assertEquals(form.getString(R.string.AllergyRequired), snackbar(form));
                allergy.setText("Ninguna");
                send.performClick();
                assertEquals(form.getString(R.string.BadAge), snackbar(form));
            }
        }
        assertEquals("07/03/1990", birth.getText().toString());
        // Sex position 1 is stored as person_sex_id 2, as asserted below.
        sex.setSelection(1);
        type(form, R.id.editTextMedicalHistory, "Asma");
        type(form, R.id.editTextRegularMedication, "Ninguna");
        send.performClick();
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String stored = main.getSharedPreferences("userData", 0).getString("userInfo", "");
        // The stored userInfo JSON keeps the birth date as year-month-day, while the field
        // displays 07/03/1990.
        assertTrue(stored, stored.contains("\"birthdate\":\"1990-03-07\"") && stored.contains("\"person_sex_id\":2"));

        // With the profile now complete, the FAB goes straight to NewConsultationActivity with no
        // prompt.
        main.findViewById(R.id.fab).performClick();
        Intent again = started(main);
        assertEquals(NewConsultationActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(again.getBooleanExtra("completeProfile", true));
    }

    // The profile screen's menu: edit and logout.
    @Test
    public void profileMenuEditsAndLogsOut() throws Exception {
        MainActivity main = signIn();
        // The token is read before logout so the same token can be checked against the server
        // afterwards.
        String token = main.getSharedPreferences("userData", 0).getString("token", "");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Logout is hidden outside the profile screen.
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.action_edit).isVisible() && menu.findItem(R.id.action_logout).isVisible());

        menu.performIdentifierAction(R.id.action_edit, 0);
        // Edit shows a reminder toast and opens HistorialActivity.
        assertEquals(main.getString(R.string.RememberSaveProfile), ShadowToast.getTextOfLatestToast());
        next(main, HistorialActivity.class);

        // 200 before and 401 after logout show the server no longer accepts the token.
        assertEquals(200, http("GET", "/api/user/patient/show", token, null).get("status").getAsInt());
        menu.performIdentifierAction(R.id.action_logout, 0);
        Intent intro = started(main);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // CLEAR_TASK is required so that the signed-in screens are removed from the back stack.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(401, http("GET", "/api/user/patient/show", token, null).get("status").getAsInt());
        assertEquals("", main.getSharedPreferences("userData", 0).getString("userInfo", ""));
        // With userInfo cleared, IntroActivity neither finishes nor forwards to another screen.
        IntroActivity shown = start(IntroActivity.class, intro);
        assertFalse(shown.isFinishing());
        assertNull(shadowOf(shown).getNextStartedActivity());
    }

    // MainActivity's extras: children panel, consultation from a push, new consultation.
    @Test
    public void extrasShowChildrenPanelOpenConsultationAndCheckProfile() {
        MainActivity signedIn = signIn();
        // The consultation id comes in as the string extra register_id. IntroActivity passes it to
        // MainActivity, which opens ConsultationActivity with it as the int 7.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("register_id", "7");
        IntroActivity intro = start(IntroActivity.class, push);
        MainActivity fromPush = next(intro, MainActivity.class);
        Intent consultation = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(ConsultationActivity.class.getName(), consultation.getComponent().getClassName());
        assertEquals(7, consultation.getIntExtra("idConsultation", 0));

        Intent children = new Intent(signedIn, MainActivity.class).putExtra("children", true);
        // Both buttons hide the children panel; only Continue opens ChildrenActivity, which the
        // assertion checks for each button.
        for (int button : new int[]{R.id.buttonCancel, R.id.buttonContinue}) {
            MainActivity main = start(MainActivity.class, children);
            View panel = main.findViewById(R.id.layoutAddChildren);
            assertEquals(View.VISIBLE, panel.getVisibility());
            main.findViewById(button).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(button == R.id.buttonContinue, next != null
                    && ChildrenActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // The instance started without the children extra never shows the panel.
        assertEquals(View.GONE, signedIn.findViewById(R.id.layoutAddChildren).getVisibility());

        // new_consultation on a complete profile starts NewConsultationActivity at once.
        MainActivity check = start(MainActivity.class,
                new Intent(signedIn, MainActivity.class).putExtra("new_consultation", true));
        assertEquals(NewConsultationActivity.class.getName(), started(check).getComponent().getClassName());
    }
}

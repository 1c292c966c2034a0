/*
 * Robolectric tests drive the consultation screens: the paged list, the new-consultation form with
 * its saved draft and credit dialogs, the detail with doctor panel, rating and follow-ups,
 * attachment picking and downloading, and the media web page. Data is seeded without the UI by
 * store(), which posts a multipart request to the backend API. The backend shared from AppTest can
 * also be given a fixed day, credits, answers or an expired token. The helpers openList,
 * openDetail and openForm then open a screen and wait for UI conditions that show its data
 * arrived. The @Before and @After hooks reset static state and the backend's day, so tests do not
 * depend on one another's order.
 */
package com.belrovo.mydoctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.AttachActivity;
import com.belrovo.mydoctor.activities.ConsultationActivity;
import com.belrovo.mydoctor.activities.MultimediaActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.activities.TextActivity;
import com.belrovo.mydoctor.model.Multimedia;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.alhazmy13.mediapicker.Image.ImageActivity;
import net.alhazmy13.mediapicker.Video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsultationsTest extends AppTest {

    /**
     * A fixed weekday and a fixed Sunday keep the festive-day behaviour the same on every run. The
     * weekday gives an ordinary day and the Sunday a festive one.
     */
    private static final LocalDate TUESDAY = LocalDate.of(2024, 3, 5), SUNDAY = LocalDate.of(2024, 3, 10);
    /**
     * Every consultation that store() creates carries these bytes as its PNG attachment. The
     * download and media-page tests compare fetched bytes against them.
     */
    private static final byte[] PNG = {1, 2, 3};

    /**
     * FileProvider keeps path roots per authority in a private static map that outlives one test's
     * application. Clearing it through reflection makes each test build its roots from its own
     * cache and files directories, so content URIs resolve in the current test.
     */
    @Before
    public void forgetFileProviderRootsOfEarlierTests() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Setting the day back to null returns the backend to the real date after each test that fixed
     * one.
     */
    @After
    public void realDate() {
        backend.setToday(null);
    }

    // The list pages as it scrolls, stops at the end, reloads on pull and opens a row
    @Test
    public void listPagesStopsRefreshesAndOpensARow() throws Exception {
        backend.setToday(TUESDAY);
        MainActivity main = signIn();
        backend.setCorporateCredit(email(main), 20, 0);
        // Q0 is stored and answered first, then Q1 to Q10 follow. That gives eleven consultations,
        // with the newest, Q10, at the top of the first page of ten.
        backend.answerConsultation(store(main, "Q0"), "The answer");
        for (int i = 1; i < 11; i++) {
            store(main, "Q" + i);
        }
        RecyclerView list = openList(main);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Q10", row(list, 0, R.id.textViewDescription));
        assertEquals(main.getString(R.string.StandarConsultation), row(list, 0, R.id.textViewTitle));
        // Row dates are formatted as dd/MM/yyyy HH:mm.
        assertTrue(row(list, 0, R.id.textViewDate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(R.drawable.ic_icon_asignada, icon(list, 0));
        // Scrolling to the end loads the second page, which holds only the answered Q0 with the
        // closed icon. The progress dialog shown for that page is kept to compare with later
        // loads.
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("The answer", row(list, 10, R.id.textViewDescription));
        assertEquals(R.drawable.ic_icon_cerrada, icon(list, 10));
        Dialog secondPage = ShadowDialog.getLatestDialog();
        // Scrolling back and down again asks for a third page that comes back empty, so a new
        // progress dialog appears. After that, a further scroll to the end shows no new dialog and
        // the count stays at 11, so paging has stopped.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        Dialog emptyPage = ShadowDialog.getLatestDialog();
        assertNotSame(secondPage, emptyPage);
        waitUntil(() -> !emptyPage.isShowing());
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        assertSame(emptyPage, ShadowDialog.getLatestDialog());
        assertEquals(11, list.getAdapter().getItemCount());

        store(main, "Q11");
        // The refresh listener is private in SwipeRefreshLayout, so it is read through reflection
        // and called directly, as a pull would. The list then restarts from the first page: ten
        // rows with the newly stored Q11 on top.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitUntil(() -> row(list, 0, R.id.textViewDescription).equals("Q11"));
        assertEquals(10, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConsultationActivity detail = next(main, ConsultationActivity.class);
        waitUntil(() -> text(detail, R.id.textViewQuestion).equals("Q11"));
    }

    // A new consultation with an attachment, its draft kept until sent, the conditions text
    @Test
    public void newConsultationKeepsItsDraftUntilSentWithItsAttachment() throws Exception {
        backend.setToday(TUESDAY);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        MainActivity main = signIn();
        NewConsultationActivity form = openForm(main);
        assertEquals(Arrays.asList("Lucía García López", "Pablo García Pérez"), items(spinner(form, R.id.spinnerPatient)));
        assertEquals(9, spinner(form, R.id.spinnerSpeciality).getCount());
        assertEquals(main.getString(R.string.SelectSpeciality), selected(form, R.id.spinnerSpeciality));
        // The radio labels show how many consultations of each type are available. The "(N
        // available)" text is what later tests compare to see credit being used.
        assertEquals("Standard (3 available)", text(form, R.id.radioStandart));
        assertEquals("Premium (0 available)", text(form, R.id.radioPremium));
        type(form, R.id.editTextConsultation, "Headache");
        type(form, R.id.editTextComment, "Since Monday");
        // The counters show characters left: "Headache" has 8 characters, so 1000 − 8 = 992, and
        // "Since Monday" has 12, so 250 − 12 = 238.
        assertEquals("992", text(form, R.id.textViewCharConsultation));
        assertEquals("238", text(form, R.id.textViewCharComment));
        form.findViewById(R.id.imageViewAddMultimedia).performClick();
        AttachActivity attach = next(form, AttachActivity.class);
        // Option 1 in the attach chooser is the image picker. pick() replays that picker's result
        // into AttachActivity.
        pick(attach, 1, ImageActivity.class);
        // Back on the attach screen sets its result, which is replayed into the form by hand,
        // since nothing runs the back stack here. The form then shows the FileAttach label.
        attach.onBackPressed();
        shadowOf(form).receiveResult(attach.getIntent(), shadowOf(attach).getResultCode(), shadowOf(attach).getResultIntent());
        assertEquals(main.getString(R.string.FileAttach), text(form, R.id.textViewMultimediaSize));
        spinner(form, R.id.spinnerPatient).setSelection(1);
        spinner(form, R.id.spinnerSpeciality).setSelection(2);
        ((RadioButton) form.findViewById(R.id.radioPremium)).setChecked(true);
        ShadowLooper.idleMainLooper();
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());

        NewConsultationActivity again = openForm(main);
        assertEquals("Headache", text(again, R.id.editTextConsultation));
        assertEquals(main.getString(R.string.FileAttach), text(again, R.id.textViewMultimediaSize));
        assertEquals("Pablo García Pérez", selected(again, R.id.spinnerPatient));
        assertEquals("Dermatología", selected(again, R.id.spinnerSpeciality));
        assertTrue(((RadioButton) again.findViewById(R.id.radioPremium)).isChecked());
        ((RadioButton) again.findViewById(R.id.radioStandart)).setChecked(true);
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        // Sending needs the conditions checkbox. The form finishes with the ConsultationCreated
        // toast and puts the new id in the idConsultation result extra, which is used to read the
        // stored record back through the API.
        again.findViewById(R.id.buttonSend).performClick();
        waitUntil(again::isFinishing);
        assertEquals(main.getString(R.string.ConsultationCreated), ShadowToast.getTextOfLatestToast());
        JsonObject stored = api(main, "GET", "/api/user/patient/consultation/show/"
                + shadowOf(again).getResultIntent().getIntExtra("idConsultation", 0), null);
        assertEquals("Headache", stored.get("question").getAsString());
        assertEquals("Pablo", stored.getAsJsonObject("patient").getAsJsonObject("user_consultation").get("name").getAsString());
        assertEquals("Dermatología", stored.getAsJsonObject("speciality").get("name").getAsString());
        assertEquals("image/png", stored.getAsJsonArray("media").get(0).getAsJsonObject().get("mime").getAsString());

        // After a successful send the draft is gone. The form opens empty with the first patient
        // selected, and the standard count drops from 3 to 2.
        NewConsultationActivity cleared = openForm(main);
        assertEquals("", text(cleared, R.id.editTextConsultation));
        assertFalse(cleared.findViewById(R.id.textViewMultimediaSize).isShown());
        assertEquals("Lucía García López", selected(cleared, R.id.spinnerPatient));
        assertEquals("Standard (2 available)", text(cleared, R.id.radioStandart));
        cleared.findViewById(R.id.textViewConditions).performClick();
        TextActivity conditions = next(cleared, TextActivity.class);
        assertTrue(text(conditions, R.id.textView).startsWith("Consent document\n\nI agree that the doctor"));
    }

    // Rules of the form: each refusal, and the festive warning as the code gives it
    @Test
    public void formRefusesIncompleteConsultationsAndWarnsOnFestiveDays() throws Exception {
        backend.setToday(SUNDAY);
        MainActivity main = signIn();
        NewConsultationActivity form = openForm(main);
        // On the Sunday, the first form shows no alert.
        assertNull(warning());
        // Send refuses in this order: a missing motive, an unaccepted consent document, then no
        // speciality. Each refusal is a snackbar, and the form stays open.
        form.findViewById(R.id.buttonSend).performClick();
        assertTrue(snackbars(form).contains(main.getString(R.string.ConsultationMotiveRequired)));
        type(form, R.id.editTextConsultation, "Back pain");
        form.findViewById(R.id.buttonSend).performClick();
        assertTrue(snackbars(form).contains(main.getString(R.string.MustAcceptDocument)));
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.buttonSend).performClick();
        assertTrue(snackbars(form).contains(main.getString(R.string.SelectSpeciality)));
        assertFalse(form.isFinishing());

        // After corporate credit is set, the counts change to 4 and 1 and the next form shows the
        // festive alert.
        backend.setCorporateCredit(email(main), 1, 1);
        NewConsultationActivity corporate = openForm(main);
        assertEquals("Standard (4 available)", text(corporate, R.id.radioStandart));
        assertEquals("Premium (1 available)", text(corporate, R.id.radioPremium));
        assertTrue(visibleTexts(warning().getWindow().getDecorView()).contains(main.getString(R.string.IsFestiveConsultation)));
    }

    // Accept in the own-credit dialog (551) sends again with creditospaciente 1
    @Test
    public void ownCreditDialogAcceptResendsWithOwnCredit() throws Exception {
        backend.setToday(TUESDAY);
        MainActivity main = signIn();
        // With corporate credit at zero, sending opens an alert that reports CorporateNoCredit and
        // asks to use the user's own credit. Accepting sends again, and the own standard count
        // falls from 3 to 2.
        backend.setCorporateCredit(email(main), 0, 0);
        NewConsultationActivity form = openForm(main);
        type(form, R.id.editTextConsultation, "Cough");
        spinner(form, R.id.spinnerSpeciality).setSelection(1);
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.buttonSend).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(
                main.getString(R.string.CorporateNoCredit), main.getString(R.string.ConfirmateConsultationOwnCredit))));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(form::isFinishing);
        assertEquals(main.getString(R.string.ConsultationCreated), ShadowToast.getTextOfLatestToast());
        assertEquals("Standard (2 available)", text(openForm(main), R.id.radioStandart));
    }

    // The answered consultation's detail and its doctor's panel
    @Test
    public void detailShowsTheAnsweredConsultationAndItsDoctor() throws Exception {
        MainActivity main = signIn();
        int id = store(main, "Chest pain");
        backend.answerConsultation(id, "Rest and fluids");
        ConsultationActivity detail = openDetail(main);
        // The shown number joins the first two hex digits of id + 4368, then the id, then the next
        // two hex digits. For id 1, 4369 is 0x1111, so the text is "Nº 11" + "1" + "11", which
        // gives Nº 11111.
        String hex = Integer.toHexString(id + 4368);
        assertEquals(Arrays.asList("STANDARD CONSULTATION", "Nº " + hex.substring(0, 2) + id + hex.substring(2, 4),
                "Medicina general"), visibleTexts(detail).subList(0, 3));
        // store() sets the commentary to "c " followed by the question, so this text proves the
        // commentary field is shown.
        assertEquals("c Chest pain", text(detail, R.id.textViewComment));
        assertTrue(detail.findViewById(R.id.linearAttached).isShown());
        assertEquals("Rest and fluids", text(detail, R.id.textViewAnswer));
        assertEquals("Laura Martín Ruiz", text(detail, R.id.textViewDoctorNameAnswer1));
        assertEquals("Licence no. 28/281234", text(detail, R.id.textViewDoctorIdAnswer1));
        assertTrue(text(detail, R.id.textViewQuestionDate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertTrue(text(detail, R.id.textViewAnswerDate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertTrue(detail.findViewById(R.id.buttonAnswerDoctor).isShown());
        assertFalse(detail.findViewById(R.id.layoutInformation).isShown());
        // Tapping the doctor's picture shows the information panel with the doctor's details, and
        // Accept hides it again.
        detail.findViewById(R.id.imageViewDoctor).performClick();
        assertTrue(visibleTexts(detail.findViewById(R.id.layoutInformation)).containsAll(Arrays.asList("Laura Martín Ruiz",
                main.getString(R.string.havePrivateConsultation), "Contact: consulta.martin@clinic.example · 910 000 001")));
        detail.findViewById(R.id.buttonAccept).performClick();
        assertFalse(detail.findViewById(R.id.layoutInformation).isShown());
    }

    // A consultation that is not the user's (550) closes with CanSeeThisConsultation
    @Test
    public void detailOfAnotherUsersConsultationCloses() throws Exception {
        // The consultation is stored through the first signed-in activity. It is then opened by id
        // from a fresh main screen started with the idConsultation extra, and the detail closes
        // with a toast instead of showing it.
        int others = store(signIn(), "Not yours");
        MainActivity main = start(MainActivity.class,
                new Intent(signIn(), MainActivity.class).putExtra("idConsultation", others));
        ConsultationActivity detail = next(main, ConsultationActivity.class);
        waitUntil(detail::isFinishing);
        assertEquals(main.getString(R.string.CanSeeThisConsultation), ShadowToast.getTextOfLatestToast());
    }

    // An answered consultation is rated once; the score is stored and the bar locks
    @Test
    public void ratingIsStoredAndLocksTheBar() throws Exception {
        MainActivity main = signIn();
        int id = store(main, "Rash");
        backend.answerConsultation(id, "Cream");
        ConsultationActivity detail = openDetail(main);
        RatingBar bar = detail.findViewById(R.id.ratingBar);
        assertTrue(bar.isShown() && !bar.isIndicator());
        // A tap at 70% of the bar's width sets four stars. Once the rating is sent, the bar
        // becomes an indicator, and reopening the detail shows 4 and stays locked.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.7f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, 10, 0));
        waitUntil(() -> snackbars(detail).contains(main.getString(R.string.ConsultationRated)));
        assertTrue(bar.isIndicator());
        assertEquals(4, api(main, "GET", "/api/user/patient/consultation/show/" + id, null).get("score").getAsInt());
        RatingBar reopened = openDetail(main).findViewById(R.id.ratingBar);
        assertEquals(4f, reopened.getRating(), 0f);
        assertTrue(reopened.isIndicator());
    }

    // A follow-up (sent again after a token renewal) is stored under its parent; the detail shows both, and its banners rotate
    @Test
    public void followUpIsStoredUnderItsParentAndShownWithIt() throws Exception {
        MainActivity main = signIn();
        int id = store(main, "Fever");
        backend.answerConsultation(id, "Paracetamol");
        ConsultationActivity detail = openDetail(main);
        detail.findViewById(R.id.buttonAnswerDoctor).performClick();
        // The intent is peeked, not taken, so it can be handed back with receiveResult once the
        // follow-up form has finished. next() then consumes it.
        Intent formIntent = shadowOf(detail).peekNextStartedActivity();
        NewConsultationActivity form = next(detail, NewConsultationActivity.class);
        // A follow-up form hides the consultation type, patient and speciality choices, since
        // these come from the parent.
        for (int hidden : new int[]{R.id.radioStandart, R.id.spinnerPatient, R.id.spinnerSpeciality}) {
            assertFalse(form.findViewById(hidden).isShown());
        }
        type(form, R.id.editTextConsultation, "Still 38");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        // The token expires just before the send, so the follow-up only goes through if the form
        // renews the token and sends again.
        backend.expireToken(email(main));
        form.findViewById(R.id.buttonSend).performClick();
        waitUntil(form::isFinishing);
        shadowOf(detail).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitUntil(() -> detail.findViewById(R.id.layoutQuestion2).isShown());
        assertEquals("Fever", text(detail, R.id.textViewQuestion));
        assertEquals("Still 38", text(detail, R.id.textViewQuestion2));
        assertFalse(detail.findViewById(R.id.layoutAnswer2).isShown());
        assertFalse(detail.findViewById(R.id.buttonAnswerDoctor).isShown());
        // Opened on its own, the parent shows the private-consultation button but no answer
        // button, because a follow-up already exists.
        ConsultationActivity parent = start(ConsultationActivity.class,
                new Intent(main, ConsultationActivity.class).putExtra("idConsultation", id));
        waitUntil(() -> parent.findViewById(R.id.buttonPrivateConsultation).isShown());
        assertFalse(parent.findViewById(R.id.buttonAnswerDoctor).isShown());

        // Once the follow-up is answered, the detail shows both answers and both doctors, and its
        // banner is shown.
        backend.answerConsultation(shadowOf(form).getResultIntent().getIntExtra("idConsultation", 0), "Come to the clinic");
        ConsultationActivity closed = openDetail(main);
        assertEquals("Paracetamol", text(closed, R.id.textViewAnswer));
        assertEquals("Come to the clinic", text(closed, R.id.textViewAnswer2));
        assertEquals("Laura Martín Ruiz", text(closed, R.id.textViewDoctorNameAnswer2));
        assertTrue(closed.findViewById(R.id.buttonPrivateConsultation).isShown());
        ImageView banner = closed.findViewById(R.id.imageViewBanner);
        assertTrue(banner.isShown());
        // The banner first gets a drawable and later a different one. later() advances the looper
        // clock so that the rotation's delayed posts run.
        later(() -> banner.getDrawable() != null);
        Drawable first = banner.getDrawable();
        later(() -> banner.getDrawable() != null && banner.getDrawable() != first);
    }

    // Attachments are picked, limited to 3 files and 10 MB, removed by swipe with Undo, opened
    @Test
    public void attachmentsArePickedLimitedSwipedAwayAndOpened() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        NewConsultationActivity form = openForm(signIn());
        form.findViewById(R.id.imageViewAddMultimedia).performClick();
        AttachActivity attach = next(form, AttachActivity.class);
        assertTrue(attach.findViewById(R.id.fab).isShown());
        // Option 1 picks an image and option 0 picks a video, giving two attachments.
        pick(attach, 1, ImageActivity.class);
        pick(attach, 0, VideoActivity.class);
        // The file is exactly 10 × 1024 × 1024 bytes. Attaching it is refused with
        // Max_size_multimedia, and the list keeps two rows.
        File big = new File(attach.getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(10 * 1024 * 1024);
        }
        attach.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(attach).getNextStartedActivity();
        shadowOf(attach).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_IMAGE_PATH", new ArrayList<>(Arrays.asList(big.getPath()))));
        ShadowLooper.idleMainLooper();
        assertTrue(snackbars(attach).contains(attach.getString(R.string.Max_size_multimedia)));
        // A third picked image brings the list to three rows. The FAB then refuses a fourth with
        // Max_multimedia.
        pick(attach, 1, ImageActivity.class);
        RecyclerView list = attach.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        attach.findViewById(R.id.fab).performClick();
        assertTrue(snackbars(attach).contains(attach.getString(R.string.Max_multimedia)));

        String firstName = row(list, 0, R.id.textViewName);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe starts at x 10 on the first row's middle, moves right in 20-pixel steps with
        // 20 ms between events, and ends at the list's full width. That removes the row and shows
        // the Multimedia_removed snackbar.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        later(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(snackbars(attach).contains(attach.getString(R.string.Multimedia_removed)));
        // Only the Undo action that is on screen is clicked. It brings the removed attachment back
        // to position 0 with the same name.
        for (View undo : viewsWithId(attach.getWindow().getDecorView(), R.id.snackbar_action, new ArrayList<>())) {
            if (undo.isShown()) {
                undo.performClick();
            }
        }
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(firstName, row(list, 0, R.id.textViewName));

        assertTrue(row(list, 1, R.id.textViewName).endsWith(".mp4"));
        // Tapping the video row opens it with ACTION_VIEW, the video/mp4 type and a content URI
        // under the app's FileProvider authority.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(attach).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertTrue(open.getData().toString().startsWith("content://com.belrovo.mydoctor.provider/"));
    }

    // View-only attachments of a consultation are downloaded after the permission, then opened
    @Test
    public void serverAttachmentIsDownloadedAfterThePermissionThenOpened() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        MainActivity main = signIn();
        store(main, "Mole");
        ConsultationActivity detail = openDetail(main);
        detail.findViewById(R.id.linearAttached).performClick();
        AttachActivity attach = next(detail, AttachActivity.class);
        // Attachments of a sent consultation are view-only, so the attach screen has no FAB.
        assertFalse(attach.findViewById(R.id.fab).isShown());
        RecyclerView list = attach.findViewById(R.id.recyclerView);
        assertEquals("Attachment 0", row(list, 0, R.id.textViewName));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertArrayEquals(storage, shadowOf(attach).getLastRequestedPermission().requestedPermissions);
        shadowOf(attach).getNextStartedActivity();
        // A denied result shows the PermissionNeedDownload toast and opens nothing.
        attach.onRequestPermissionsResult(222, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(attach.getString(R.string.PermissionNeedDownload), ShadowToast.getTextOfLatestToast());
        shadowOf(attach.getApplication()).grantPermissions(storage);
        // Once granted, the file is downloaded into the app's external pictures directory under
        // the opened URI's last segment. Its bytes match PNG.
        attach.onRequestPermissionsResult(222, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent open = started(attach);
        assertEquals("image/png", open.getType());
        File saved = new File(attach.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                open.getData().getLastPathSegment());
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        // A second tap opens the same URI, showing the saved file is reused.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(open.getData(), shadowOf(attach).getNextStartedActivity().getData());
    }

    // The media page loads the item's address on the server with the app's headers
    @Test
    public void mediaPageLoadsTheItemWithTheAppHeaders() throws Exception {
        MainActivity main = signIn();
        JsonObject stored = api(main, "GET", "/api/user/patient/consultation/show/" + store(main, "Scan"), null);
        Multimedia media = new Gson().fromJson(stored.getAsJsonArray("media").get(0), Multimedia.class);
        MultimediaActivity page = start(MultimediaActivity.class,
                new Intent(main, MultimediaActivity.class).putExtra("multimedia", media));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // The page loads the media endpoint for the attachment's id under the backend's base URL.
        assertEquals(backend.baseUrl() + "//api/user/patient/consultation/show/media/" + media.getId(), web.getLastLoadedUrl());
        // The URL and extra headers the WebView was given are replayed through OkHttp. This shows
        // that they alone fetch the stored bytes with the image/png type.
        Request.Builder request = new Request.Builder().url(web.getLastLoadedUrl());
        for (Map.Entry<String, String> header : web.getLastAdditionalHttpHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (okhttp3.Response r = new OkHttpClient().newCall(request.build()).execute()) {
            assertEquals("image/png", r.header("Content-Type"));
            assertArrayEquals(PNG, r.body().bytes());
        }
    }

    /**
     * Posts a multipart consultation for the stored user's patient with type 1, speciality 1, the
     * question, the commentary "c " plus the question, and one PNG attachment x.png. It returns
     * the new consultation's id, read from the response's consultation object.
     */
    private static int store(Activity a, String question) throws IOException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("patient_id", String.valueOf(storedUser(a).getPatient().getId()))
                .addFormDataPart("consultation_type_id", "1").addFormDataPart("medical_speciality_id", "1")
                .addFormDataPart("question", question).addFormDataPart("commentary", "c " + question)
                .addFormDataPart("media", "x.png", RequestBody.create(MediaType.parse("image/png"), PNG)).build();
        return api(a, "POST", "/api/user/patient/consultation/store", body).getAsJsonObject("consultation")
                .get("id").getAsInt();
    }

    /**
     * Runs up to 1000 rounds, each moving the main looper clock forward 100 ms and sleeping 10 ms,
     * until the condition holds. That gives up to 100 s of looper time for delayed work such as
     * banner rotation or swipe animations, then asserts the condition.
     */
    private static void later(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the consultations entry in the drawer and runs the main looper once, so the list
     * fragment's RecyclerView can be found in the main activity.
     */
    private static RecyclerView openList(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_consultation, 0);
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.recyclerView);
    }

    /**
     * Opens the first row, which is the newest consultation. The row() call scrolls to position 0
     * and binds its holder, so the click does not hit a null holder. The helper returns once the
     * question text has loaded.
     */
    private static ConsultationActivity openDetail(MainActivity main) {
        RecyclerView list = openList(main);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0, R.id.textViewTitle);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConsultationActivity detail = next(main, ConsultationActivity.class);
        waitUntil(() -> text(detail, R.id.textViewQuestion).length() > 0);
        return detail;
    }

    /**
     * The form is ready only when three things hold. The patient spinner has its two patients, the
     * standard label contains a digit, so credit counts arrived, and no progress dialog is still
     * showing.
     */
    private static NewConsultationActivity openForm(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        NewConsultationActivity form = nextOnceStarted(main, NewConsultationActivity.class);
        waitUntil(() -> spinner(form, R.id.spinnerPatient).getCount() == 2
                && text(form, R.id.radioStandart).matches(".*\\d.*") && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return form;
    }

    /**
     * Chooses the option at that index in the attach chooser dialog and creates the picker
     * activity from the intent it started. The picker's result code and data are then replayed
     * into AttachActivity, and the looper runs so the new row is added.
     */
    private static void pick(AttachActivity attach, int option, Class<? extends Activity> pickerType) {
        attach.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        Intent picker = shadowOf(attach).getNextStartedActivity();
        Activity picked = Robolectric.buildActivity(pickerType, picker).create().get();
        shadowOf(attach).receiveResult(picker, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first AlertDialog among the shown dialogs that is still showing, or null when
     * there is none. It is used both to check for the festive alert and to check that it is
     * absent.
     */
    private static AlertDialog warning() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Scrolls to the position and runs the looper so that the holder is bound before its text view
     * is read.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Uses row() only to scroll and bind the holder, then returns the drawable resource set on the
     * row's icon.
     */
    private static int icon(RecyclerView list, int position) {
        row(list, position, R.id.textViewTitle);
        return picture(list.findViewHolderForAdapterPosition(position).itemView, R.id.imageViewIcon);
    }

    private static String selected(Activity a, int id) {
        // Reads the first visible text of the view the spinner shows for its selection, which is
        // what the user sees.
        return visibleTexts(spinner(a, id).getSelectedView()).get(0);
    }

    /**
     * Lists each adapter item as text with String.valueOf, in adapter order.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /**
     * Runs the looper first so that posted snackbars are attached. It then collects the text of
     * every snackbar view under the window, including earlier ones that are still attached.
     */
    private static List<String> snackbars(Activity a) {
        ShadowLooper.idleMainLooper();
        List<String> found = new ArrayList<>();
        for (View v : viewsWithId(a.getWindow().getDecorView(), R.id.snackbar_text, new ArrayList<>())) {
            found.add(((TextView) v).getText().toString());
        }
        return found;
    }
}

/*
 * Robolectric tests for the packs screen, redeeming codes and buying packs through RedsysActivity
 * against the backend fixture. The tests open the packs fragment from the drawer and read rows by
 * adapter position; row 0 is the header with the consultation counts, and the packs start at row
 * 1. Paying posts the gateway form to the fixture by hand, marks the newest user pack paid in the
 * fixture, and hands the OK URL to the WebView client as if the gateway had redirected there.
 * Results are passed on with receiveResult in the order RedsysActivity, then
 * PurchaseResumeActivity, then NewConsultationActivity, and the counts in the header confirm the
 * outcome.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.activities.PurchaseResumeActivity;
import com.belrovo.mydoctor.activities.RedsysActivity;
import com.belrovo.mydoctor.activities.TextActivity;
import com.belrovo.mydoctor.communication.response.RedsysInfoResponse;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PacksTest extends AppTest {

    /**
     * Opens packs from the drawer menu and waits for the progress bar to go away, which marks the
     * list as loaded.
     */
    private static RecyclerView openPacks(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_packs, 0);
        ShadowLooper.idleMainLooper();
        View view = main.getSupportFragmentManager().findFragmentByTag("PACKS").getView();
        waitUntil(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private static List<String> row(RecyclerView list, int position) {
        // The row is scrolled into view first because findViewHolderForAdapterPosition returns
        // null for a row that is not bound.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both boxes must be ticked, since a missing one only shows a MustAccept message, as
     * buyPackAndGoBackFromTheGateway checks.
     */
    private static RedsysActivity pay(PurchaseResumeActivity purchase) {
        ((CheckBox) purchase.findViewById(R.id.checkboxLegalConditions)).setChecked(true);
        ((CheckBox) purchase.findViewById(R.id.checkboxPrivacityPolicy)).setChecked(true);
        purchase.findViewById(R.id.buttonBuy).performClick();
        RedsysActivity redsys = nextOnceStarted(purchase, RedsysActivity.class);
        RedsysInfoResponse info = redsys.getIntent().getParcelableExtra("info");
        assertEquals(backend.baseUrl() + "/sis/realizarPago", info.getUrl());
        // Before the pack is marked paid, the fixture's gateway page says "no pagado".
        assertTrue(post(info).contains("no pagado"));
        WebView webView = (WebView) redsys.findViewById(R.id.webView);
        // Calling onLoadResource with the gateway URL makes the WebView client act as if the page
        // were loading.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, info.getUrl());
        return redsys;
    }

    /**
     * Sends the three gateway fields as a form body; the two Base64 fields are URL-encoded and the
     * signature version is sent as it stands.
     */
    private static String post(RedsysInfoResponse info) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("Ds_MerchantParameters=" + URLEncoder.encode(info.getDs_MerchantParameters(), "UTF-8")
                    + "&Ds_Signature=" + URLEncoder.encode(info.getDs_Signature(), "UTF-8")
                    + "&Ds_SignatureVersion=" + info.getDs_SignatureVersion()).getBytes(StandardCharsets.UTF_8));
            assertEquals(200, connection.getResponseCode());
            // The \A delimiter makes Scanner return the whole body as a single token.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception so callers such as pay need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    // The packs screen shows own and corporate counts and the packs; pull to refresh reloads.
    @Test
    public void packsScreenShowsCountsAndPacks() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = openPacks(main);
        // This account has 3 standard and 0 premium consultations.
        assertEquals(Arrays.asList("Standard: ", "3", "Premium: ", "0", "Redeem a code"), row(list, 0));
        assertEquals(Arrays.asList("Pack Básico", "3 consultas estándar", "24,99€"), row(list, 1));
        assertEquals(Arrays.asList("Consulta suelta", "1 consulta estándar", "9,99€"), row(list, 4));

        backend.setCorporateCredit(email(main), 4, 2);
        // The refresh listener is taken from the private mListener field by reflection, so the
        // refresh runs as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitUntil(() -> row(list, 0).contains("Corporate consultations"));
        // Once corporate credit exists, the header splits into the user's own counts and the
        // corporate counts of 4 and 2.
        assertEquals(Arrays.asList("Your consultations", "Standard: ", "3", "Premium: ", "0", "Corporate consultations",
                "Standard: ", "4", "Premium: ", "2", "Redeem a code"), row(list, 0));
    }

    // Redeeming a code refuses an empty one and raises the counts shown, also once the header is bound again.
    @Test
    public void redeemCodeRaisesTheCounts() {
        MainActivity main = signIn();
        RecyclerView list = openPacks(main);
        // An empty code gives the invalidCode toast.
        redeem(list, "");
        assertEquals(main.getString(R.string.invalidCode), ShadowToast.getTextOfLatestToast());
        redeem(list, "FAMILIA");
        // FAMILIA raises the counts from 3 and 0 to 6 and 1.
        waitUntil(() -> row(list, 0).contains("6"));
        assertEquals(Arrays.asList("Standard: ", "6", "Premium: ", "1", "Redeem a code"), row(list, 0));
        // Binding the header again keeps 6 and 1, so the counts are held in the list's data and
        // not only in the bound views.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(Arrays.asList("Standard: ", "6", "Premium: ", "1", "Redeem a code"), row(list, 0));
        redeem(list, "FAMILIA");
        redeem(list, "NOVALE");
        redeem(list, "PREMIUM1");
        waitUntil(() -> row(list, 0).contains("2"));
        // The totals end at 6 and 2, so the repeated FAMILIA adds nothing and these three
        // redemptions together add one premium.
        assertEquals(Arrays.asList("Standard: ", "6", "Premium: ", "2", "Redeem a code"), row(list, 0));
    }

    private static void redeem(RecyclerView list, String code) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonUse).performClick();
        // The dialog is a framework AlertDialog whose custom view is the code field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Buying a pack: confirm, summary with its boxes and texts, gateway form; Back cancels it.
    @Test
    public void buyPackAndGoBackFromTheGateway() {
        MainActivity main = signIn();
        RecyclerView list = openPacks(main);
        // Scrolls to row 1 so that its holder is bound before it is clicked.
        row(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView())
                .contains(main.getString(R.string.DoYouWantBuy, "Pack Básico")));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        PurchaseResumeActivity purchase = next(main, PurchaseResumeActivity.class);
        assertTrue(visibleTexts(purchase).containsAll(Arrays.asList("Pack Básico", "3 consultas estándar")));

        // With no box ticked, Buy shows MustAccept; with only the legal box ticked, it shows
        // MustAcceptPrivacity.
        tap(purchase.findViewById(R.id.buttonBuy));
        assertTrue(visibleTexts(purchase).contains(purchase.getString(R.string.MustAccept)));
        ((CheckBox) purchase.findViewById(R.id.checkboxLegalConditions)).setChecked(true);
        tap(purchase.findViewById(R.id.buttonBuy));
        assertTrue(visibleTexts(purchase).contains(purchase.getString(R.string.MustAcceptPrivacity)));
        purchase.findViewById(R.id.textViewConditions).performClick();
        assertTrue(visibleTexts(next(purchase, TextActivity.class)).contains(purchase.getString(R.string.LEGAL_CONDITIONS_N)));
        purchase.findViewById(R.id.textViewPrivacityPolicity).performClick();
        assertTrue(visibleTexts(next(purchase, TextActivity.class)).contains(purchase.getString(R.string.POLICYTY_PRIVACITY)));

        RedsysActivity redsys = pay(purchase);
        // Back on the gateway gives RESULT_CANCELED. Passed to the summary, it finishes the
        // summary as cancelled too, and the counts stay at 3.
        redsys.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(redsys).getResultCode());
        shadowOf(purchase).receiveResult(redsys.getIntent(), shadowOf(redsys).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(purchase.isFinishing());
        assertEquals(Arrays.asList("Standard: ", "3", "Premium: ", "0", "Redeem a code"), row(openPacks(main), 0));
    }

    // A pack the billing service marks paid returns RESULT_OK from the okpack page; counts rise.
    @Test
    public void paidPackRaisesTheCounts() {
        MainActivity main = signIn();
        RecyclerView list = openPacks(main);
        row(list, 4);
        // Row 4 is "Consulta suelta", one standard consultation.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        PurchaseResumeActivity purchase = next(main, PurchaseResumeActivity.class);
        RedsysActivity redsys = pay(purchase);
        // The last user pack id belongs to the purchase pay just created, so marking it paid plays
        // the billing confirmation.
        List<Integer> ids = backend.userPackIds(email(main));
        backend.markUserPackPaid(ids.get(ids.size() - 1));
        returnFromGateway(redsys);
        assertEquals(Activity.RESULT_OK, shadowOf(redsys).getResultCode());
        assertTrue(redsys.isFinishing());
        shadowOf(purchase).receiveResult(redsys.getIntent(), shadowOf(redsys).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        // The single consultation bought raises the standard count from 3 to 4.
        assertEquals(Arrays.asList("Standard: ", "4", "Premium: ", "0", "Redeem a code"), row(openPacks(main), 0));
    }

    // A new consultation with none left offers a pack: cancelled shows NoStock, paid sends it.
    @Test
    public void newConsultationWithNoneLeftBuysAPack() {
        MainActivity main = signIn();
        tap(main.findViewById(R.id.fab));
        NewConsultationActivity form = nextOnceStarted(main, NewConsultationActivity.class);
        Spinner speciality = spinner(form, R.id.spinnerSpeciality);
        waitUntil(() -> speciality.getCount() > 1);
        type(form, R.id.editTextConsultation, "Me duele la rodilla");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.radioPremium)).setChecked(true);
        speciality.setSelection(1);

        PurchaseResumeActivity purchase = offeredPack(form);
        RedsysActivity redsys = pay(purchase);
        redsys.onBackPressed();
        shadowOf(purchase).receiveResult(redsys.getIntent(), shadowOf(redsys).getResultCode(), null);
        shadowOf(form).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // A cancelled purchase leaves the form open with the NoStock message.
        assertTrue(visibleTexts(form).contains(form.getString(R.string.NoStock)));

        purchase = offeredPack(form);
        redsys = pay(purchase);
        List<Integer> ids = backend.userPackIds(email(main));
        backend.markUserPackPaid(ids.get(ids.size() - 1));
        returnFromGateway(redsys);
        shadowOf(purchase).receiveResult(redsys.getIntent(), shadowOf(redsys).getResultCode(), null);
        shadowOf(form).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(), null);
        // A paid purchase lets the form send the consultation and finish with its new id.
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.ConsultationCreated), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getIntExtra("idConsultation", 0) > 0);
    }

    private static PurchaseResumeActivity offeredPack(NewConsultationActivity form) {
        tap(form.findViewById(R.id.buttonSend));
        // The test waits for the support AlertDialog offering a pack before confirming it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        PurchaseResumeActivity purchase = next(form, PurchaseResumeActivity.class);
        assertTrue(visibleTexts(purchase).contains("Pack Premium"));
        return purchase;
    }

    private static void returnFromGateway(RedsysActivity redsys) {
        RedsysInfoResponse info = redsys.getIntent().getParcelableExtra("info");
        // The merchant parameters are Base64-encoded JSON, and DS_MERCHANT_URLOK is the page the
        // gateway sends the user to after payment.
        String params = new String(Base64.getDecoder().decode(info.getDs_MerchantParameters()), StandardCharsets.UTF_8);
        String okUrl = new JsonParser().parse(params).getAsJsonObject().get("DS_MERCHANT_URLOK").getAsString();
        WebView webView = (WebView) redsys.findViewById(R.id.webView);
        // Passing that URL to shouldOverrideUrlLoading stands in for the gateway's redirect, which
        // lets RedsysActivity check the payment and set its result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, okUrl);
    }
}

/*
 * Shows a pack's name, description and price, and runs its purchase as two server calls followed
 * by a payment screen. Tapping buy first requires both acceptance boxes; buyPack then posts the
 * pack id, and communicationCompleted(Response) passes the created user pack id to loadRedsysForm.
 * That reply arrives in the char overload and is handed to RedsysActivity. Its outcome comes back
 * through onActivityResult and is passed on to whoever started this activity, while the two legal
 * links open TextActivity.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.BuyPackRequest;
import com.belrovo.mydoctor.communication.request.RedsysFormRequest;
import com.belrovo.mydoctor.communication.response.BuyPackResponse;
import com.belrovo.mydoctor.communication.response.RedsysInfoResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Pack;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

public class PurchaseResumeActivity extends AppCompatActivity implements ICommunicationCompleted {

    private Pack pack;
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private TextView conditionsView;
    private TextView privacyView;
    private CheckBox legalConditionsCheckBox;
    private CheckBox privacyCheckBox;
    private Button buyButton;

    /**
     * First purchase step: posts the chosen pack id. The TypeToken must stay BuyPackResponse,
     * because communicationCompleted(Response) casts the reply object to that type.
     */
    private void buyPack(int packId) {
        Type type = new TypeToken<BuyPackResponse>() {
        }.getType();
        WebService webService = new WebService(WebService.POST_TASK, this, getString(R.string.loading), type);
        BuyPackRequest request = new BuyPackRequest();
        request.setPack_consultation_id(packId);
        webService.addObjectParameter(request);
        webService.execute(WebService.SERVER + "//api/user/patient/userpack/store");
    }

    /**
     * Second step: asks for the payment form of the user pack just created. The char overload of
     * communicationCompleted casts the reply to RedsysInfoResponse and forwards it to
     * RedsysActivity.
     */
    private void loadRedsysForm(long userPackId) {
        Type type = new TypeToken<RedsysInfoResponse>() {
        }.getType();
        WebService webService = new WebService(WebService.POST_TASK, this, getString(R.string.loading), 's', type);
        RedsysFormRequest request = new RedsysFormRequest();
        request.setId(userPackId);
        webService.addObjectParameter(request);
        webService.execute(WebService.SERVER + "//api/user/patient/userpack/redsysform");
    }

    /**
     * Checks the legal box before the privacy box and stops at the first unchecked one, so at most
     * one Snackbar shows per tap. Returns true only when both are checked; 5000 is the Snackbar
     * duration in milliseconds.
     */
    private boolean checkAcceptances() {
        View rootView = findViewById(android.R.id.content);
        boolean checked = legalConditionsCheckBox.isChecked();
        if (!checked) {
            Snackbar.make(rootView, getString(R.string.MustAccept), 5000).show();
            return false;
        }

        checked = privacyCheckBox.isChecked();
        if (!checked) {
            Snackbar.make(rootView, getString(R.string.MustAcceptPrivacity), 5000).show();
            return false;
        }

        return true;

    }

    /**
     * Needs pack set and bindViews run first; the price is the getter's value with a euro sign
     * appended and no other formatting.
     */
    private void fillPackDetails() {
        titleView.setText(pack.getName());
        descriptionView.setText(pack.getBody());
        priceView.setText(pack.getPrice() + "€");
    }

    /**
     * Must follow setContentView, since the ids are looked up in the activity_purchase_resume
     * layout.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.textViewTitle);
        descriptionView = (TextView) findViewById(R.id.textViewDescription);
        priceView = (TextView) findViewById(R.id.textViewPrice);
        conditionsView = (TextView) findViewById(R.id.textViewConditions);
        privacyView = (TextView) findViewById(R.id.textViewPrivacityPolicity);
        legalConditionsCheckBox = (CheckBox) findViewById(R.id.checkboxLegalConditions);
        privacyCheckBox = (CheckBox) findViewById(R.id.checkboxPrivacityPolicy);
        buyButton = (Button) findViewById(R.id.buttonBuy);
    }

    /**
     * Reply to buyPack: any code other than 200 shows a generic error and ends the chain there;
     * otherwise the created user pack's id goes to loadRedsysForm.
     */
    @Override
    public void communicationCompleted(Response response) {
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            View rootView = findViewById(android.R.id.content);
            Snackbar.make(rootView, getString(R.string.Error_ocurred), 5000).show();
            return;
        }
        BuyPackResponse buyResponse = (BuyPackResponse) response.getObject();
        loadRedsysForm(buyResponse.getUser_pack_consultation().getId());
    }

    /**
     * Reply to loadRedsysForm: a non-200 code shows the server's own message. Otherwise the form
     * goes in the "info" extra that RedsysActivity reads, under request code 789, which
     * onActivityResult checks.
     */
    @Override
    public void communicationCompleted(Response response, char method) {
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            View rootView = findViewById(android.R.id.content);
            Snackbar.make(rootView, response.getMessage(), 5000).show();
            return;
        }
        Intent in = new Intent(this, RedsysActivity.class);
        in.putExtra("info", (RedsysInfoResponse) response.getObject());
        startActivityForResult(in, 789);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the payment outcome back to the caller
        if (requestCode == 789) {
            // Only RESULT_OK and RESULT_CANCELED close this screen; any other code leaves it open
            // with the buy button still usable.
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case RESULT_CANCELED:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_resume);
        // The starting intent must carry a Parcelable Pack under "pack"; fillPackDetails reads it
        // at once and the buy button sends its id.
        pack = getIntent().getParcelableExtra("pack");
        bindViews();
        fillPackDetails();
        // Both legal links pass a title and a raw resource id, the two extras TextActivity reads.
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PurchaseResumeActivity.this, TextActivity.class);
                in.putExtra("title", getString(R.string.POLICYTY_PRIVACITY));
                in.putExtra("id", R.raw.privacy_policy);
                startActivity(in);
            }
        });

        conditionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(PurchaseResumeActivity.this, TextActivity.class);
                in.putExtra("title", getString(R.string.LEGAL_CONDITIONS_N));
                in.putExtra("id", R.raw.terms_conditions);
                startActivity(in);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkAcceptances()) {
                    buyPack(pack.getId());
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, and the item still goes on to
        // the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}

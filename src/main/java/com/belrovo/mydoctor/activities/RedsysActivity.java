/*
 * Shows the payment page in a WebView by posting the fields of a RedsysInfoResponse to its URL,
 * then reports to the caller whether payment went through. The WebViewClient sets
 * paymentPageLoaded, which is read when the user leaves with back or up. Reaching the server's
 * okpack path returns RESULT_OK at once.
 */
package com.belrovo.mydoctor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.RedsysInfoResponse;

public class RedsysActivity extends AppCompatActivity {

    /**
     * Starts false in onCreate and turns true once any loaded resource URL contains the path
     * tested in onLoadResource; nothing sets it back.
     */
    private boolean paymentPageLoaded;

    @Override
    public void onBackPressed() {
        setResult(paymentPageLoaded ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentPageLoaded = false;
        setContentView(R.layout.activity_redsys);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("/pagoFinanet"))
                    paymentPageLoaded = true;
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL under the server's okpack path counts as success. The superclass result
                // is still returned.
                if (url.startsWith(WebService.SERVER + "/public/tpv/okpack")) {
                    setResult(RESULT_OK);
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        RedsysInfoResponse info = getIntent().getParcelableExtra("info");
        // Requires a RedsysInfoResponse under the "info" extra; its three values form an
        // urlencoded POST body in this fixed order.
        String postData = "Ds_MerchantParameters=" + info.getDs_MerchantParameters() + "&Ds_Signature=" + info.getDs_Signature() + "&Ds_SignatureVersion=" + info.getDs_SignatureVersion();
        // Escape '+' so it is not read as a space in the form body
        postData = postData.replace("+", "%2B");
        webView.postUrl(info.getUrl(), postData.getBytes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(paymentPageLoaded ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

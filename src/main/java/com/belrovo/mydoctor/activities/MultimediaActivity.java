/*
 * Shows one multimedia item in a web view: the item arrives as the "multimedia" parcelable intent
 * extra, and its id goes into a server URL that is loaded with fixed request headers plus the
 * saved token when present.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.model.Multimedia;

import java.util.HashMap;
import java.util.Map;

/**
 * Actividad que muestra el contenido multimedia
 */
public class MultimediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Multimedia multimedia = getIntent().getParcelableExtra("multimedia");
        final WebView webView = (WebView) findViewById(R.id.webView);
        final Map<String, String> extraHeaders = new HashMap<>(4);

        extraHeaders.put("version", "1.1");
        extraHeaders.put("compilation", "1");
        extraHeaders.put("module", "2");

        final SharedPreferences shared = getSharedPreferences("userData", Context.MODE_PRIVATE);

        // Without a saved token, the request carries only the three fixed headers.
        if (shared.contains("token")) {
            extraHeaders.put("Authorization", shared.getString("token", ""));
        }

        // For an item id of 7, the loaded path ends in show/media/7.
        webView.loadUrl(String.format(WebService.SERVER + "//api/user/patient/consultation/show/media/%s", multimedia.getId()), extraHeaders);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate finishes this activity, and the item is still
            // passed to the superclass afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

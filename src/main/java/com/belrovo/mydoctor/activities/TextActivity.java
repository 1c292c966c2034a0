/*
 * Displays a title and a raw text resource, named by the starting intent's "title" and "id"
 * extras. It closes on either the back image or the accept button. The resource is read line by
 * line and shown after passing through CommonUtils.fromHtml.
 */
package com.belrovo.mydoctor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.helper.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class TextActivity extends AppCompatActivity {

    /**
     * Reads the whole resource as UTF-8 and puts '\n' after each line, so "a\r\nb" becomes
     * "a\nb\n". Returns null if reading fails partway and "" if UTF-8 is unsupported; once the
     * reader is open, it is closed whatever the read outcome.
     */
    public String readRawResource(int resource) {
        try {
            InputStream is = getResources().openRawResource(resource);
            Reader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader buffer = new BufferedReader(reader);
            StringBuilder out = new StringBuilder();
            String line;
            try {
                while ((line = buffer.readLine()) != null) {
                    out.append(line).append('\n');
                }
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }
            return out.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The intent must carry a raw resource id under "id"; the default 0 names no resource.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        ((TextView) findViewById(R.id.textViewTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.textView)).setText(CommonUtils.fromHtml(readRawResource(getIntent().getIntExtra("id", 0))));
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

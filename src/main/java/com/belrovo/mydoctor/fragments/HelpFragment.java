/*
 * Shows the help screen, where each text row opens something different when tapped. Three rows
 * start TextActivity with a title string and a raw resource id as extras, the contact row opens a
 * chooser for an email message, the web row opens a link with ACTION_VIEW, and the version row
 * shows a fixed version number. onCreateView must call bindViews before it attaches the listeners
 * or calls showVersion, because all of them read the fields that bindViews fills.
 */
package com.belrovo.mydoctor.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.TextActivity;

public class HelpFragment extends Fragment {

    private TextView termsUseView, privacyPolicyView, contactView, webView, versionView, faqView;

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    private void bindViews(View mainView) {
        termsUseView = mainView.findViewById(R.id.textViewTermsUse);
        privacyPolicyView = mainView.findViewById(R.id.textViewPrivatePolicy);
        contactView = mainView.findViewById(R.id.textViewContact);
        webView = mainView.findViewById(R.id.textViewWeb);
        versionView = mainView.findViewById(R.id.textViewVersion);
        faqView = mainView.findViewById(R.id.textViewFAQ);
    }

    /**
     * Puts the fixed version text into the Version format string; for example, a format with one
     * %s comes out with 1.73 in its place.
     */
    private void showVersion() {
        String version = "1.73";
        versionView.setText(String.format(getString(R.string.Version), version));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_help, container, false);
        bindViews(mainView);

        // All three text rows pass the same two extras, title as a localized string and id as a
        // raw resource id, and differ only in which resources they use.
        termsUseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TextActivity.class);
                intent.putExtra("title", getString(R.string.LEGAL_CONDITIONS_N));
                intent.putExtra("id", R.raw.terms_conditions);
                startActivity(intent);
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TextActivity.class);
                intent.putExtra("title", getString(R.string.POLICYTY_PRIVACITY));
                intent.putExtra("id", R.raw.privacy_policy);
                startActivity(intent);
            }
        });

        faqView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TextActivity.class);
                intent.putExtra("title", getString(R.string.FAQ));
                intent.putExtra("id", R.raw.faq);
                startActivity(intent);
            }
        });

        contactView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EXTRA_EMAIL takes a String array, so the recipient goes in as an array; the
                // message/rfc822 type marks the content as an email message, so the chooser offers
                // apps that handle that type.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@health-portal.example"});

                // If no app can take the intent, ActivityNotFoundException is caught and a short
                // toast is shown, so the fragment does not crash.
                try {
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.SendMail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.NoEmailApp), Toast.LENGTH_SHORT).show();
                }
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.health-portal.example"));
                startActivity(intent);
            }
        });

        showVersion();
        return mainView;
    }

}

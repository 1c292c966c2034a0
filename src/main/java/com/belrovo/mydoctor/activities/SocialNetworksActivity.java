/*
 * Shows five image buttons that open the blog and social pages, each image loaded with Glide from
 * a drawable. Views are found through findCachedViewById, a lazily built map from id to view, so
 * looking up the same id again returns the stored view. Facebook opens in its own app when that
 * package is installed. Every other link, and the Facebook fallback, goes through openUrl as an
 * ACTION_VIEW intent.
 */
package com.belrovo.mydoctor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrovo.mydoctor.AppResources;
import com.belrovo.mydoctor.R;

import java.util.HashMap;

public final class SocialNetworksActivity extends AppCompatActivity {
    /**
     * Raw map from boxed view id to View; stays null until the first lookup.
     */
    private HashMap viewCache;

    /**
     * Returns the stored view for id, or calls findViewById and stores the result. A null result
     * is stored too, but get then returns null again, so that id is looked up afresh next time.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * getPackageInfo throws when the package is not installed. That exception, or any other from
     * starting the app link, makes it open the web page instead.
     */
    public final void openFacebook() {
        // Prefer the Facebook app when installed, otherwise fall back to the browser
        try {
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345")));
        } catch (Exception e) {
            this.openUrl("https://www.facebook.com/ExampleHealthPortal/");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_social_networks);
        ActionBar bar = this.getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        // Each image view is fetched once to load the image and again to attach its click
        // listener; the second fetch is a map hit.
        Glide.with(this).load(R.drawable.wordpress).into((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewBlog));
        ((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewBlog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SocialNetworksActivity.this.openUrl("http://blog.health-portal.example/");
            }
        });
        Glide.with(this).load(R.drawable.facebook).into((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewFacebook));
        ((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewFacebook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SocialNetworksActivity.this.openFacebook();
            }
        });
        Glide.with(this).load(R.drawable.twitter).into((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewTwitter));
        ((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewTwitter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SocialNetworksActivity.this.openUrl("https://twitter.com/example_health");
            }
        });
        Glide.with(this).load(R.drawable.instagram).into((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewInstagram));
        ((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewInstagram)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SocialNetworksActivity.this.openUrl("https://www.instagram.com/example_health/");
            }
        });
        Glide.with(this).load(R.drawable.youtube).into((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewYoutube));
        ((ImageView) this.findCachedViewById(AppResources.ResourceIds.imageViewYoutube)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SocialNetworksActivity.this.openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

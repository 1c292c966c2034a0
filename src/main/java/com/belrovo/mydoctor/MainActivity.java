/*
 * Main screen: it rebuilds the signed-in User from JSON in the "userData" preferences, swaps the
 * fragment in frameLayout from drawer selections, and rotates a banner image in the drawer.
 * Requests go out through WebService with this activity as callback; the reply without a request
 * code drives the profile check before a new consultation, code 'b' carries banners and code 'B'
 * the logout result. Banners are reloaded on every resume and every drawer opening, and a single
 * Handler field holds the pending rotation, cleared on pause, on stop and on each fresh banner
 * reply. Launch extras can open the add-children panel, a consultation or the new-consultation
 * flow after the first section is shown.
 */
package com.belrovo.mydoctor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.activities.ChildrenActivity;
import com.belrovo.mydoctor.activities.ConsultationActivity;
import com.belrovo.mydoctor.activities.HistorialActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.BannerResponse;
import com.belrovo.mydoctor.communication.response.IsProfileCompleteResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.decoration.DividerItemDecoration;
import com.belrovo.mydoctor.fragments.CoverFragment;
import com.belrovo.mydoctor.fragments.HelpFragment;
import com.belrovo.mydoctor.fragments.ListConsultationFragment;
import com.belrovo.mydoctor.fragments.PacksFragment;
import com.belrovo.mydoctor.fragments.ProfileFragment;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.model.Banner;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ICommunicationCompleted,
        CoverFragment.OnCoverClickListener {
    /**
     * Decoded in onCreate; updateNavHeader (run from onResume) and checkProfileComplete
     * dereference it, so both rely on onCreate having found stored JSON.
     */
    private User user;
    private NavigationView navigationView;
    /**
     * Captured in onCreateOptionsMenu and null until then, which is why onNavigationItemSelected
     * tests it and the profile case wraps its own use in a try block.
     */
    private Menu menu;

    private ImageView bannerView;
    /**
     * Last list received with code 'b'; bannerIndex is the position in it of the banner on screen,
     * and the banner click listener reads it to choose the link.
     */
    private List<Banner> banners;
    private int bannerIndex;
    /**
     * Created on the first reply holding two or more banners and null before that, hence the null
     * checks in onPause, onStop and the banner reply.
     */
    private Handler bannerHandler;
    private FloatingActionButton fab;

    /**
     * Each call re-sets both listeners, replacing earlier ones; Continue opens ChildrenActivity
     * and then hides the overlay, Cancel only hides it.
     */
    private void showAddChildrenLayout()
    {
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutAddChildren);
        layout.setVisibility(View.VISIBLE);

        View buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
            }
        });

        View buttonContinue = findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChildrenActivity.class);
                startActivity(intent);
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every onResume, so user fields changed elsewhere show up when the activity returns
     * to the foreground.
     */
    private void updateNavHeader() {
        View header = navigationView.getHeaderView(0);

        ImageView image = (ImageView) header.findViewById(R.id.imageView);

        // A null sex id or the value 2 selects ic_picture_perfil; any other value selects
        // ic_picture_perfil2.
        if (user.getPerson_sex_id() == null || user.getPerson_sex_id() == 2) {
            image.setImageResource(R.drawable.ic_picture_perfil);
        } else {
            image.setImageResource(R.drawable.ic_picture_perfil2);
        }

        TextView textViewName = (TextView) header.findViewById(R.id.textViewName);
        TextView textViewEmail = (TextView) header.findViewById(R.id.textViewDNI);

        // The second surname is appended only when non-null: name "A", surnames "B" and null give
        // "A B"; with "C" as second surname they give "A B C".
        textViewName.setText(user.getSurname2() != null ?user.getName() + " " + user.getSurname1() + " " + user.getSurname2() :
                user.getName() + " " + user.getSurname1());

        textViewEmail.setText(user.getEmail());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header taps go through the same method as a drawer tap on the menu's third item,
                // so checked state, FAB visibility and the fragment swap stay identical.
                onNavigationItemSelected(navigationView.getMenu().getItem(2));
            }
        };
        image.setOnClickListener(onClickListener);
        textViewName.setOnClickListener(onClickListener);
        textViewEmail.setOnClickListener(onClickListener);
    }

    /**
     * Both buttons share one listener told apart by which; Accept opens HistorialActivity with
     * new_consultation=true, the extra onCreate also reacts to by running the profile check.
     */
    private void showCompleteProfileDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, HistorialActivity.class);
                        intent.putExtra("new_consultation", true);
                        startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.CompletePRofileDialogTitle))
                .setMessage(getString(R.string.CompleteProfileDialogMessage))
                .setPositiveButton(getString(R.string.Accept), dialogClickListener)
                .setNegativeButton(getString(R.string.Cancel), dialogClickListener).show();
    }

    /**
     * The do-while only ends when a second banner exists; both scheduling paths check for at least
     * two banners before a rotation can run.
     */
    private void rotateBanner() {
        Random rand = new Random();
        int index = 0;

        // pick a banner different from the one currently shown
        do {
            index = rand.nextInt(banners.size());
        } while (index == bannerIndex);

        // Stored before the load starts so the click listener and the delay read in
        // onResourceReady both refer to the newly chosen banner.
        bannerIndex = index;

        // No separator is added between path and file name, so path "img/" and image "a.png" load
        // SERVER + "/img/a.png".
        Glide.with(this)
                .load(WebService.SERVER + "/" + banners.get(bannerIndex).getPathImages() + banners.get(bannerIndex).getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Each successful load schedules the next rotation on the one Handler
                        // that onPause, onStop and a fresh banner response cancel, after
                        // cancelling what it holds, so a load that ends after a new banner
                        // response leaves a single rotation, and none for fewer than two
                        // banners. The delay is in seconds, so a time of 5 waits 5000 ms.
                        // onException schedules nothing, so rotation ends after a failed load.
                        bannerHandler.removeCallbacksAndMessages(null);
                        if (banners.size() < 2)
                            return false;
                        bannerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rotateBanner();
                            }
                        }, banners.get(bannerIndex).getTime()*1000);
                        // Returning false lets Glide still place the drawable into bannerView.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(bannerView);
    }

    /**
     * Also called directly from onCreate and from the header listeners; each call unchecks every
     * item, checks the chosen one, hides the profile action group, sets FAB visibility and
     * replaces the content fragment.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        for (int i = 0; i < navigationView.getMenu().size(); i++)
            navigationView.getMenu().getItem(i).setChecked(false);

        // The call from onCreate can run before the options menu exists, leaving menu null here.
        if (menu != null) {
            menu.setGroupVisible(R.id.menu_group_profile, false);
        }
        item.setChecked(true);
        String tag = "";
        Fragment fragment = null;
        try {
            switch (item.getItemId()) {
                case R.id.nav_cover:
                    fab.setVisibility(View.GONE);
                    fragment = CoverFragment.newInstance();
                    tag = "Cover";
                    break;
                case R.id.nav_consultation:
                    fab.setVisibility(View.VISIBLE);
                    fragment = ListConsultationFragment.newInstance();
                    tag = "CONSULTATION";
                    break;

                case R.id.nav_profile:
                    fab.setVisibility(View.VISIBLE);
                    fragment = ProfileFragment.newInstance();

                    // The profile group is shown only in this case, after being hidden above for
                    // every selection; the inner try lets the fragment swap go on even if showing
                    // the group throws, and the tag is set only when it succeeded.
                    try {
                        menu.setGroupVisible(R.id.menu_group_profile, true);

                        tag = "PROFILE";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.nav_packs:
                    fab.setVisibility(View.VISIBLE);
                    fragment = PacksFragment.newInstance();
                    tag = "PACKS";
                    break;

                case R.id.nav_help:
                    fab.setVisibility(View.VISIBLE);
                    fragment = HelpFragment.newInstance();
                    tag = "HELP";
                    break;

            }

        } catch (Exception e) {
            fragment = null;
            e.printStackTrace();
        }

        FragmentManager fm = getSupportFragmentManager();
        // The top back-stack entry, if any, is discarded before the replace; the replace itself is
        // never added to the back stack.
        fm.popBackStack();

        fm.beginTransaction().replace(R.id.frameLayout, fragment, tag).commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void communicationCompleted(Response response) {
        if (response.getCode() != 200)
            return;
        IsProfileCompleteResponse profileCompleteResponse = (IsProfileCompleteResponse) response.getObject();
        if (profileCompleteResponse.getIs_complete() == 0 && profileCompleteResponse.getIs_complete_minimum() == -1) {
            showCompleteProfileDialog();
        } else {
            Intent intent = new Intent(MainActivity.this, NewConsultationActivity.class);

            intent.putExtra("completeProfile", profileCompleteResponse.getIs_complete_minimum() == 0);
            startActivity(intent);
        }
    }

    @Override
    public void communicationCompleted(Response response, char requestCode) {
        switch (requestCode){
            case 'B':
                if (response.getCode() != 200)
                    return;

                // The local logout happens only after the server answered 200.
                CommonUtils.logout(this);
                break;
            case 'b':
                if (response.getCode() != 200)
                    return;

                if (bannerHandler != null){
                    // Clears the rotation queued for the previous list before replacing it, so an
                    // old Runnable never indexes the new list with a stale bannerIndex.
                    bannerHandler.removeCallbacksAndMessages(null);
                }

                banners = ((BannerResponse)response.getObject()).getBanners();

                // Hidden first, so an empty list leaves the banner hidden.
                bannerView.setVisibility(View.GONE);

                if (banners.size() > 1){
                    bannerView.setVisibility(View.VISIBLE);

                    // No image is loaded here; the first load comes when rotateBanner runs after
                    // the starting banner's time, e.g. 4000 ms for a time of 4, and then picks a
                    // different banner.
                    bannerIndex = new Random().nextInt(banners.size());

                    bannerHandler = new Handler();
                    bannerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rotateBanner();
                        }
                    }, banners.get(bannerIndex).getTime() * 1000);
                }
                else if (banners.size() == 1){
                    bannerView.setVisibility(View.VISIBLE);

                    // A single banner is loaded once without a listener, so no rotation is ever
                    // scheduled.
                    bannerIndex = 0;
                    Glide.with(this)
                            .load(WebService.SERVER + "/" + banners.get(bannerIndex).getPathImages() + banners.get(bannerIndex).getImage())
                            .into(bannerView);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Invoked from the edit action: shows the reminder toast, then opens HistorialActivity.
     */
    public void showSaveProfileReminder() {
        Toast.makeText(this, getString(R.string.RememberSaveProfile), Toast.LENGTH_LONG).show();
        startActivity(new Intent(MainActivity.this, HistorialActivity.class));
    }

    public void logout() {
        Type cType = new TypeToken<Object>() {}.getType();

        // Tagged 'B'; the reply object is typed as plain Object because the handler reads only the
        // response code.
        new WebService(WebService.PUT_TASK, this, this.getString(R.string.loginout), 'B', cType)
                .execute(new String[]{WebService.SERVER + "//api/user/logout"});
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Entry points are the FAB, openNewConsultation from CoverFragment and the new_consultation
     * launch extra; the reply carries no request code, so it lands in the one-argument
     * communicationCompleted.
     */
    public void checkProfileComplete(){
        new WebService(
                2, this,
                MainActivity.this.getString(R.string.loading),
                IsProfileCompleteResponse.class)
                .execute(new String[]{String.format(WebService.SERVER + "//api/user/patient/iscompleterequired/%s",
                        String.valueOf(user.getPatient().getId()))});
    }

    /**
     * Tagged 'b'; since this runs on every resume and drawer opening, each reply restarts rotation
     * from a fresh random index.
     */
    public void loadBanners() {
        new WebService(
                2, this,
                'b',
                BannerResponse.class)
                .execute(new String[]{String.format(WebService.SERVER + "//api/banner?filter_banner_type_id=%s",
                        String.valueOf(1))});
    }

    @Override
    public void openNewConsultation() {
        checkProfileComplete();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press for itself; only a closed drawer lets the activity
        // handle it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences sharedPreferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        String serializedUser = sharedPreferences.getString("userInfo", "");
        Gson gson = new Gson();
        // The user must be restored before anything below or onResume reads it.
        user = gson.fromJson(serializedUser, User.class);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkProfileComplete();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Each drawer opening refreshes banners, and the reply resets any running
                // rotation.
                loadBanners();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        bannerView = (ImageView)findViewById(R.id.imageViewBanner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current bannerIndex, so the link followed always matches the rotating
                // image; a null or empty link makes the tap do nothing.
                if (banners.get(bannerIndex).getLink() != null && !banners.get(bannerIndex).getLink().isEmpty()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(banners.get(bannerIndex).getLink()));
                    startActivity(intent);
                }
            }
        });

        ((NavigationMenuView) navigationView.getChildAt(0)).addItemDecoration(
                new DividerItemDecoration(this, R.drawable.navigation_divider));

        // Shows the first drawer item's section at launch through the same path as a tap, before
        // any launch extra is handled.
        onNavigationItemSelected(navigationView.getMenu().getItem(0));

        if (getIntent().getBooleanExtra("children", false))
            showAddChildrenLayout();

        if (getIntent().hasExtra("idConsultation")){
            Intent intent = new Intent(MainActivity.this, ConsultationActivity.class);
            // Forwards the consultation id; 0 is returned only when the extra is present but not
            // an int.
            intent.putExtra("idConsultation", getIntent().getIntExtra("idConsultation", 0));
            startActivity(intent);
        }

        if (getIntent().getBooleanExtra("new_consultation", false)) {
            checkProfileComplete();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Edit and logout are handled here, yet every item falls through to the superclass call,
        // whose value is returned.
        if (id == R.id.action_edit)
            showSaveProfileReminder();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout)
            logout();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pausing cancels the pending rotation; onResume reloads banners, and that reply starts a
        // new one.
        if (bannerHandler != null)
            bannerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadBanners();
        updateNavHeader();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the pending rotation as well, so no Glide load is queued while the
        // activity is hidden.
        if (bannerHandler != null)
            bannerHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Finds the launcher activity through the package's launcher intent filter and starts it under
 * Robolectric. It then prints the texts that screen shows and checks that the pager is on its
 * first page, with the first intro text and, once loaded, its picture.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start (the README's start command runs this class): the manifest's launcher activity
 * under Robolectric, against the backend stand-in, printing the texts its first screen shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsTheFirstIntroPage() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one activity must match, because the test takes the first entry as the launcher.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() runs create, start and resume, with the launcher intent as the activity's
        // intent.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        List<String> texts = visibleTexts(activity);
        System.out.println("MyDoctor, first screen (" + launcher.getSimpleName() + ", server "
                + backend.baseUrl() + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(texts.contains(activity.getString(R.string.intro_1)));
        // The picture is set later than the texts, so the main looper is run until the image view
        // has a drawable.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.imageViewInstruccion)).getDrawable() != null);
    }
}

// Stand-in for the media picker net.alhazmy13.mediapicker (not served): the picker screen. It
// "picks" at once: it writes a 1x1 PNG image into the app's cache folder and returns its path.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageActivity extends Activity {

    private static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG_1X1, Base64.DEFAULT));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }
}

// Stand-in for the media picker net.alhazmy13.mediapicker (not served): the picker screen. It
// "picks" at once: it writes a small .mp4 file (only an MP4 file-type box) into the app's cache
// folder and returns its path.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VideoActivity extends Activity {

    private static final String MP4_FTYP = "AAAAGGZ0eXBpc29tAAACAGlzb21pc28y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(MP4_FTYP, Base64.DEFAULT));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent result = new Intent();
        result.putExtra(VideoPicker.EXTRA_VIDEO_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }
}

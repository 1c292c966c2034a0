// Stand-in for the media picker net.alhazmy13.mediapicker (not served): build() opens the stand-in
// VideoActivity for result, which "picks" one small video. The settings shape what the real
// picker shows and are not used by the stand-in.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    /** The picked paths, a List of String, in the result. */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public static class Builder {

        private final Activity context;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public void build() {
            context.startActivityForResult(new Intent(context, VideoActivity.class), VIDEO_PICKER_REQUEST_CODE);
        }
    }

    public enum Directory {
        DEFAULT
    }

    public enum Mode {
        CAMERA_AND_GALLERY
    }
}

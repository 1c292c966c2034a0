// Stand-in for the media picker net.alhazmy13.mediapicker (not served): build() opens the stand-in
// ImageActivity for result, which "picks" one small image. The settings shape what the real
// picker shows and are not used by the stand-in.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    /** The picked paths, a List of String, in the result. */
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public static class Builder {

        private final Activity context;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder scale(int minWidth, int minHeight) {
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultiple) {
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            context.startActivityForResult(new Intent(context, ImageActivity.class), IMAGE_PICKER_REQUEST_CODE);
        }
    }

    public enum ComperesLevel {
        MEDIUM
    }

    public enum Directory {
        DEFAULT
    }

    public enum Mode {
        CAMERA_AND_GALLERY
    }
}

// Stand-in for the image cropper library's CropImage, which no registry serves: it starts the
// device's image picker and hands back the picked image's Uri, uncropped.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static CropImage activity() {
        return new CropImage();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public CropImage setGuidelines(CropImageView.Guidelines guidelines) {
        return this;
    }

    /** The picked image comes back to the activity under request code 203. */
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 203);
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri b() {
            return uri;
        }
    }
}

// Stand-in for the image cropper library's CropImageView, which no registry serves.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}

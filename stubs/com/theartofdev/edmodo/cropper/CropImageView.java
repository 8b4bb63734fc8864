// Stand-in for Android-Image-Cropper's CropImageView: only its crop shape is used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum CropShape {
        OVAL
    }
}

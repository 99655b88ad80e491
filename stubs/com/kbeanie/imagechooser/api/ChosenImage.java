// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser.api.ChosenImage), which no Maven
// registry serves.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String mFileThumbnail;

    ChosenImage(String fileThumbnail) {
        mFileThumbnail = fileThumbnail;
    }

    /** Path of the chosen image's thumbnail file. */
    public String getFileThumbnail() {
        return mFileThumbnail;
    }
}

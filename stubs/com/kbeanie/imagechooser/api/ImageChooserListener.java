// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser.api.ImageChooserListener), which no
// Maven registry serves.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}

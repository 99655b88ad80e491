// Stand-in for the kbeanie image chooser (com.kbeanie.imagechooser.api.ImageChooserManager), which no
// Maven registry serves: picks an image through the system's picker, copies it into the folder under
// the app's cache directory and makes a quarter-size JPEG thumbnail beside it.
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private final Fragment mFragment;
    private final int mType;
    private final String mFolderName;
    private ImageChooserListener mListener;

    /**
     * The caller reads the thumbnail whatever it asks, so one is always made and
     * shouldCreateThumbnails is not read.
     */
    public ImageChooserManager(Fragment fragment, int type, String folderName,
            boolean shouldCreateThumbnails) {
        mFragment = fragment;
        mType = type;
        mFolderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        mListener = listener;
    }

    /** Starts the picker; its result comes back to the fragment under the chooser type. */
    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        mFragment.startActivityForResult(intent, mType);
    }

    /**
     * Works on the calling thread and calls the listener before returning, where the library's
     * callbacks come from a worker thread; requestCode is not read.
     */
    public void submit(int requestCode, Intent data) {
        Context context = mFragment.getActivity();
        File folder = new File(context.getCacheDir(), mFolderName);
        String name = "image_" + System.currentTimeMillis();
        File image = new File(folder, name);
        try {
            folder.mkdirs();
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            OutputStream out = new FileOutputStream(image);
            bytes.writeTo(out);
            out.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options);
            if (bitmap == null) {
                mListener.onError("Not an image: " + data.getData());
                return;
            }
            File thumbnail = new File(folder, name + "_thumb.jpg");
            out = new FileOutputStream(thumbnail);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            mListener.onImageChosen(new ChosenImage(thumbnail.getPath()));
        } catch (IOException e) {
            mListener.onError(e.getMessage());
        }
    }
}

/*
 * Loads a photo from a file scaled down near a requested size and turned upright from its EXIF
 * orientation, and encodes a bitmap as JPEG bytes. decodeSampledBitmapFromFile reads the image
 * size in a bounds-only pass, picks a power-of-two sample size with calculateInSampleSize, decodes
 * for real, then hands the result to correctBitmapOrientation, which builds its transform from
 * getMatrixForOrientation.
 */
package au.com.quasavel.OnTapPassenger.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import au.com.quasavel.OnTapPassenger.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getCanonicalName();

    /**
     * Doubles the sample size while halving once more would still leave both sides above the
     * request. For 4000x3000 against 800x600, the halves are 2000 and 1500: at 1 both exceed, so
     * 2; 1000 and 750 still exceed, so 4; 500 is not above 800, so 4 is returned and the decode is
     * about 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size in both directions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            // Half of the image height and width
            final int halfHeight = height/2;
            final int halfWidth = width/2;

            while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight){

        Bitmap resampBit = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565; //lower space for colors

        try {
            // First pass: with inJustDecodeBounds true it only fills outWidth and outHeight and
            // returns no bitmap.
            BitmapFactory.decodeStream(new FileInputStream(new File(pathName)), null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // The file is opened again because the first stream has already been read.
            resampBit = BitmapFactory.decodeStream(new FileInputStream(new File(pathName)), null, options);
            if (resampBit != null) resampBit = correctBitmapOrientation(pathName, resampBit);
        } catch (FileNotFoundException e) {
            resampBit = null;
        }

        return resampBit;
    }

    public static Bitmap correctBitmapOrientation(String filePath, Bitmap bmp){
        try {
            // A missing orientation tag counts as normal and gives an identity matrix; if reading
            // EXIF fails, the exception is logged and the bitmap passed in comes back unchanged.
            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), getMatrixForOrientation(orientation), true);
        }catch (IllegalArgumentException ex){
            Logger.printMessage(TAG, "Correct bitmap orientation: " + ex.getMessage(), Logger.DEBUG);
        }catch (IOException ex){
            Logger.printMessage(TAG, "Correct bitmap orientation: " + ex.getMessage(), Logger.DEBUG);
        }
        return bmp;
    }

    public static Matrix getMatrixForOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            // Values not listed, including normal, leave the matrix as identity.
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A -90 degree rotation is the same as 270.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 and then mirroring horizontally, with postScale applied after the
                // rotation, amounts to a vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }
        return matrix;
    }

    public static ByteArrayInputStream convertBitmapToByte(Bitmap bmp){

        ByteArrayInputStream bs = null;
        try{

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 50 JPEG; the input bitmap is recycled below, so callers must not draw it
            // after this call.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] bitmapdata = stream.toByteArray();

            // The result stream is built before flush and close, so it is still returned if those
            // throw.
            bs = new ByteArrayInputStream(bitmapdata);

            bmp.recycle();
            stream.flush();
            stream.close();

        }catch (IOException ex){
            Logger.printMessage(TAG, "Get byte array of the bitmap content: error - " + ex.getMessage(), Logger.DEBUG);
        }
        return bs;
    }
}

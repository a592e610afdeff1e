/*
 * Static helpers that the app calls on their own, with no shared state: a network check, opening a
 * link or this app's settings screen, a camera check, bitmap work, turning a uri into a file path,
 * an e-mail check and hiding the keyboard. Among the bitmap helpers, the angle getOrientation
 * reads from a photo's EXIF data is what rotateBitmap takes to turn it upright. imageTobase64 and
 * getThumbnailURI both encode the bitmap as JPEG at quality 90, one to text and one to a cache
 * file.
 */
package com.cynora.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo gives null when there is no default network, and that case counts
        // as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openURL(Context context, String url) {
        // The system chooses which app views the uri, and no launch flags are added here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the system settings of this app, where its permissions are granted.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The new-task flag lets this start from a Context that is not an Activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera, not just a back one.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Degrees (0, 90, 180 or 270) the image file at path must be turned to stand upright, from its
     * EXIF data; 0 when it has none.
     */
    public static int getOrientation(Bitmap bm, String path) {
        // A null bitmap gives 0 as well, though only the path is read below.
        if (bm == null || path == null)
            return 0;
        try {
            // A photo with no orientation tag reads as ORIENTATION_NORMAL and so as 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Every other tag value, the mirrored ones among them, gives 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be opened or read also counts as upright.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
        Matrix matrix = new Matrix();
        // For 90 or 270 the result has width and height swapped, so a 400x300 bitmap comes back as
        // 300x400.
        matrix.postRotate(degrees);
        // The last argument turns on filtering, which smooths the pixels as the bitmap is turned.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * The bitmap as a JPEG, base64 without line breaks.
     */
    public static String imageTobase64(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 on the 0 to 100 scale trades some detail for a smaller string.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the whole image on one line, with no break after every 76 characters as
        // the default flags would give.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * File path of a file: or media content: uri; null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file: uri already holds the path, so no content provider is asked.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        // Any other uri is sent to its content provider for the DATA column; a provider that fails
        // or does not know the uri gives a null cursor.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            // With no rows the answer is null; a null DATA value also comes back as null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The finally block closes the cursor on both returns above.
            cursor.close();
        }
    }

    /**
     * Writes the thumbnail as a JPEG in the cache and returns its file: uri; null when there is no
     * bitmap or it cannot be written.
     */
    public static String getThumbnailURI(Context context, Bitmap bm) {
        if (bm == null)
            return null;
        // The name takes the current milliseconds, as in thumb_<millis>.jpg, so two calls in the
        // same millisecond write to the same file.
        File file = new File(context.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream before the uri is returned, so readers see the
        // whole JPEG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // Uri.fromFile gives a file: uri string, which getPath turns back into the path.
        return Uri.fromFile(file).toString();
    }

    public static boolean checkPatternEmail(String email) {
        // A null address is rejected here before the platform pattern is asked.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no activity there is no window to take the keyboard from.
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

// Stand-in for com.google.android.cameraview's CameraView (a camera preview and shutter; no camera device here).
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain frame while open; a picture is a JPEG of that frame. Events arrive later on the
 * main thread, as a camera reports them.
 */
public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;

    private static final int PICTURE_WIDTH = 1280;
    private static final int PICTURE_HEIGHT = 960;
    private static final int[] FRAME_COLORS = {Color.DKGRAY, Color.GRAY};

    /**
     * An interface here, so every implementer must define all three methods; the library's
     * Callback is an abstract class with empty methods, so subclasses override only what they
     * need.
     */
    public interface Callback {
        void onCameraOpened(CameraView cameraView);

        void onCameraClosed(CameraView cameraView);

        void onPictureTaken(CameraView cameraView, byte[] data);
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash = FLASH_OFF;

    public CameraView(Context context) {
        super(context);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        if (opened) {
            return;
        }
        opened = true;
        setBackgroundColor(FRAME_COLORS[facing]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onCameraOpened(CameraView.this);
                }
            }
        });
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        setBackgroundColor(Color.BLACK);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onCameraClosed(CameraView.this);
                }
            }
        });
    }

    public void setFacing(int facing) {
        this.facing = facing;
        if (opened) {
            setBackgroundColor(FRAME_COLORS[facing]);
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    /**
     * Does nothing while the camera is closed.
     */
    public void takePicture() {
        if (!opened) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLORS[facing]);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        final byte[] data = jpeg.toByteArray();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }
}

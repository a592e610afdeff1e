/*
 * Computes scale factors that fit a camera's video size into a stream resolution and writes them
 * into the passed camera-info object in place. calculateLetterboxing first resets all five scale
 * fields to 1.0. It then picks a branch by whether the two aspect ratios match within 1% and
 * whether the stream is landscape, and sets only the fields that branch covers. Callers read the
 * fields afterwards, so any field a branch skips keeps the 1.0 reset value. Every intermediate
 * value is logged under the class tag.
 */
package com.dorsara.libstream;

import android.util.Log;

/**
 * Stateless holder for the one static calculation; it keeps no fields besides the log tag.
 */
class VideoLetterboxCalc {
    private final static String TAG = "VideoLetterboxCalc";

    /**
     * Both arguments are read for their width and height; only flipCameraInfo is written. A zero
     * dimension causes no exception, because division happens after casting to double or float,
     * giving Infinity or NaN instead.
     */
    static void calculateLetterboxing(VideoListener.FlipCameraInfo flipCameraInfo,
                                      Streamer.Size streamResolution) {

        final double image_ratio = (double)streamResolution.width / (double)streamResolution.height;
        final double sensor_ratio = (double)flipCameraInfo.videoSize.width / (double)flipCameraInfo.videoSize.height;
        // Relative difference between the ratios: 0 when they match, positive when the stream is
        // wider than the camera. For a 1280x720 stream and 640x480 camera, 1.7778 / 1.3333 - 1 =
        // 0.333.
        final double aspect_diff = image_ratio / sensor_ratio - 1.0;

        // The reset must come before the branches, because each path assigns only some of these
        // fields and must not leave values from an earlier call.
        flipCameraInfo.scale_letterbox = 1.0f;
        flipCameraInfo.scale = 1.0f;
        flipCameraInfo.scale_landscape_pillarbox = 1.0f;
        flipCameraInfo.scale_landscape_letterbox = 1.0f;
        flipCameraInfo.scale_horizon = 1.0f;

        Log.d(TAG, "Calculate Camera#" + flipCameraInfo.cameraId + " " + Integer.toString(flipCameraInfo.videoSize.width) + " " + Integer.toString(flipCameraInfo.videoSize.height));

        // The 1% tolerance treats sizes like 1920x1080 and 1280x720 as equal despite integer
        // rounding. A NaN difference fails this test and falls to the else branch.
        if (Math.abs(aspect_diff) < 0.01) {

            // Camera and stream aspect ratios match

            Log.d(TAG, "Aspect ratio is the same");

            float aspect_ratio =
                    (float) streamResolution.width / (float) streamResolution.height;
            Log.d(TAG, "Aspect ratio: " + Float.toString(aspect_ratio));

            // In this branch, scale becomes (h/w)^2. For 1280x720: 720/1280 = 0.5625, then 720 *
            // 0.5625 = 405, then 405 / 1280 = 0.3164.
            float vertical_portrait_scale =
                    (float) streamResolution.height / (float) streamResolution.width;
            Log.d(TAG, "Vertical portrait scale: " + Float.toString(vertical_portrait_scale));

            float horizontal_portrait_image_size =
                    (float) streamResolution.height * vertical_portrait_scale;
            Log.d(TAG, "Horizontal portrait image size: " + Float.toString(horizontal_portrait_image_size));

            float horizontal_portrait_glscale =
                    horizontal_portrait_image_size / (float) streamResolution.width;
            Log.d(TAG, "Horizontal portrait GL scale: " + Float.toString(horizontal_portrait_glscale));

            flipCameraInfo.scale = horizontal_portrait_glscale;
            Log.d(TAG, "Portrait mode GL scale: " + Float.toString(flipCameraInfo.scale));

        }
        else {
            Log.d(TAG, "Aspect ratio different");

            float aspect_ratio =
                    (float) streamResolution.width / (float) streamResolution.height;
            float aspect_ratio_camera =
                    (float) flipCameraInfo.videoSize.width / (float) flipCameraInfo.videoSize.height;
            Log.d(TAG, "Aspect ratio: " + Float.toString(aspect_ratio) + " (" + Float.toString((float) streamResolution.width) + "x" + Float.toString((float) streamResolution.height) + ")");
            Log.d(TAG, "Aspect ratio camera: " + Float.toString(aspect_ratio_camera) + " (" + Float.toString((float) flipCameraInfo.videoSize.width) + "x" + Float.toString((float) flipCameraInfo.videoSize.height) + ")");

            // A landscape stream sets scale plus one of the two landscape fields. A portrait or
            // square stream sets scale_landscape_letterbox plus either scale or scale_letterbox.
            if (streamResolution.width > streamResolution.height) {

                // The camera width is fitted to the stream height, giving scale = (h/w) *
                // (camH/camW). For a 1280x720 stream and 640x480 camera: 720/640 = 1.125, then
                // 1.125 * 480 = 540, then 540 / 1280 = 0.4219.
                float horizontal_portrait_scale =
                        (float) streamResolution.height / (float) flipCameraInfo.videoSize.width;
                Log.d(TAG, "Vertical portrait scale: " + Float.toString(horizontal_portrait_scale));

                float horizontal_portrait_image_size =
                        horizontal_portrait_scale * (float) flipCameraInfo.videoSize.height;
                Log.d(TAG, "Horizontal portrait image size: " + Float.toString(horizontal_portrait_image_size));

                float horizontal_portrait_glscale =
                        horizontal_portrait_image_size / (float) streamResolution.width;
                Log.d(TAG, "Horizontal portrait GL scale: " + Float.toString(horizontal_portrait_glscale));

                flipCameraInfo.scale = horizontal_portrait_glscale;
                Log.d(TAG, "Portrait mode GL scale: " + Float.toString(flipCameraInfo.scale));

                // A narrower camera gets a pillarbox factor below 1. Otherwise a letterbox factor
                // is set.
                if (sensor_ratio < image_ratio) {

                    // This equals sensor_ratio / image_ratio. For 640x480 into 1280x720: 720/480 =
                    // 1.5, then 1.5 * 640 = 960, then 960 / 1280 = 0.75.
                    float vertical_portrait_scale =
                            (float) streamResolution.height / (float) flipCameraInfo.videoSize.height;
                    Log.d(TAG, "Vertical portrait scale: " + Float.toString(vertical_portrait_scale));

                    float pillarbox_image_size =
                            vertical_portrait_scale * (float) flipCameraInfo.videoSize.width;
                    Log.d(TAG, "Horizontal portrait image size: " + Float.toString(pillarbox_image_size));

                    float pillarbox_glscale =
                            pillarbox_image_size / (float) streamResolution.width;
                    Log.d(TAG, "Horizontal pillarbox GL scale: " + Float.toString(pillarbox_glscale));

                    flipCameraInfo.scale_landscape_pillarbox = pillarbox_glscale;
                    Log.d(TAG, "Landscape mode GL scale: " + Float.toString(flipCameraInfo.scale_landscape_pillarbox));

                } else {

                    // Fitting widths gives image_ratio / sensor_ratio. For a 1920x800 camera into
                    // 1280x720: 1280/1920 = 0.667, then 0.667 * 800 = 533.3, then 533.3 / 720 =
                    // 0.7407.
                    float landscape_horizontal_scale =
                            (float) streamResolution.width / (float) flipCameraInfo.videoSize.width;
                    Log.d(TAG, "Horizontal portrait scale: " + Float.toString(landscape_horizontal_scale));

                    float landscape_vertical_image_size =
                            landscape_horizontal_scale * (float) flipCameraInfo.videoSize.height;
                    Log.d(TAG, "Vertical image size: " + Float.toString(landscape_vertical_image_size));

                    float landscape_vertical_glscale =
                            landscape_vertical_image_size / (float) streamResolution.height;
                    Log.d(TAG, "Vertical GL scale: " + Float.toString(landscape_vertical_glscale));

                    flipCameraInfo.scale_landscape_letterbox = landscape_vertical_glscale;
                    Log.d(TAG, "Letterbox GL scale: " + Float.toString(flipCameraInfo.scale_landscape_letterbox));
                }
            } else {
                // The same width-fit formula is used for a portrait stream. For a 720x1280 stream
                // and 1280x720 camera: 720/1280 = 0.5625, then 0.5625 * 720 = 405, then 405 / 1280
                // = 0.3164.
                float landscape_horizontal_scale =
                        (float) streamResolution.width / (float) flipCameraInfo.videoSize.width;
                Log.d(TAG, "Horizontal portrait scale: " + Float.toString(landscape_horizontal_scale));

                float landscape_vertical_image_size =
                        landscape_horizontal_scale * (float) flipCameraInfo.videoSize.height;
                Log.d(TAG, "Vertical image size: " + Float.toString(landscape_vertical_image_size));

                float landscape_vertical_glscale =
                        landscape_vertical_image_size / (float) streamResolution.height;
                Log.d(TAG, "Vertical GL scale: " + Float.toString(landscape_vertical_glscale));

                flipCameraInfo.scale_landscape_letterbox = landscape_vertical_glscale;
                Log.d(TAG, "Letterbox GL scale: " + Float.toString(flipCameraInfo.scale_landscape_letterbox));

                // This compares the stream ratio against the camera ratio with the camera turned
                // sideways, as height over width. Both sides are computed the same way in float,
                // so equal ratios compare equal and take the else branch.
                if (((float) streamResolution.width / (float) streamResolution.height) >
                        ((float) flipCameraInfo.videoSize.height / (float) flipCameraInfo.videoSize.width)) {

                    // The stream is wider than the turned camera, so scale = (h/w) * (camH/camW),
                    // the same formula as the landscape case.
                    float horizontal_portrait_scale =
                            (float) streamResolution.height / (float) flipCameraInfo.videoSize.width;
                    Log.d(TAG, "Vertical portrait scale: " + Float.toString(horizontal_portrait_scale));

                    float horizontal_portrait_image_size =
                            horizontal_portrait_scale * (float) flipCameraInfo.videoSize.height;
                    Log.d(TAG, "Horizontal portrait image size: " + Float.toString(horizontal_portrait_image_size));

                    float horizontal_portrait_glscale =
                            horizontal_portrait_image_size / (float) streamResolution.width;
                    Log.d(TAG, "Horizontal portrait GL scale: " + Float.toString(horizontal_portrait_glscale));

                    flipCameraInfo.scale = horizontal_portrait_glscale;
                    Log.d(TAG, "Portrait mode GL scale: " + Float.toString(flipCameraInfo.scale));

                } else {

                    // Otherwise the turned camera's height is fitted to the stream width, so
                    // scale_letterbox = image_ratio * sensor_ratio. For 720x1280 with a 1280x720
                    // camera: 720/720 = 1, then 1 * 1280 = 1280, then 1280 / 1280 = 1.0.
                    float vertical_portrait_scale =
                            (float) streamResolution.width / (float) flipCameraInfo.videoSize.height;
                    Log.d(TAG, "Horizontal portrait scale: " + Float.toString(vertical_portrait_scale));

                    float vertical_portrait_image_size =
                            vertical_portrait_scale * (float) flipCameraInfo.videoSize.width;
                    Log.d(TAG, "Vertical image size: " + Float.toString(vertical_portrait_image_size));

                    float vertical_portrait_glscale =
                            vertical_portrait_image_size / (float) streamResolution.height;
                    Log.d(TAG, "Vertical GL scale: " + Float.toString(vertical_portrait_glscale));

                    flipCameraInfo.scale_letterbox = vertical_portrait_glscale;
                    Log.d(TAG, "Letterbox GL scale: " + Float.toString(flipCameraInfo.scale_letterbox));

                }
            }
        }

        float view_width = (float) streamResolution.width;
        float view_height = (float) streamResolution.height;

        // Only a matching-ratio landscape stream gets a horizon factor. In every other case
        // scale_horizon stays at 1.0 from the reset.
        if ((Math.abs(aspect_diff) < 0.01) && (view_width > view_height)) {

            float camera_width = flipCameraInfo.videoSize.width;
            float camera_height = flipCameraInfo.videoSize.height;

            // The three steps reduce to (camW/camH)^2. For a 1280x720 camera: 720/1280 = 0.5625,
            // then 720 * 0.5625 = 405, then 1280 / 405 = 3.1605.
            float scale_landscape_horizon = camera_height / camera_width;
            Log.d(TAG, "Horizon scale: " + Float.toString(scale_landscape_horizon));

            float landscape_horizon_size = camera_height * scale_landscape_horizon;
            Log.d(TAG, "Horizon size: " + Float.toString(landscape_horizon_size));

            float scale_landscape_horizon_glscale = camera_width / landscape_horizon_size;
            Log.d(TAG, "Horizon glscale: " + Float.toString(scale_landscape_horizon_glscale));

            flipCameraInfo.scale_horizon = scale_landscape_horizon_glscale;
        }
    }
}

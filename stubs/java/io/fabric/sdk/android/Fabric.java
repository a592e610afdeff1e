// Stand-in for Fabric (starts the crash-report and sign-in kits; not available here).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        // the kits here are ready once built; crashes go to the system log as usual
    }
}

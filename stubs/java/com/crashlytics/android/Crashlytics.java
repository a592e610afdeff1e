// Stand-in for Crashlytics (crash-report kit; not available here).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

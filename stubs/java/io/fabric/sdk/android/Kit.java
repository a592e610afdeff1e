// Stand-in for Fabric's Kit (base of the crash-report and sign-in kits; not available here).
package io.fabric.sdk.android;

public abstract class Kit {
}

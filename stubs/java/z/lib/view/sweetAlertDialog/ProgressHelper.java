// Stand-in for the z.lib dialog's ProgressHelper (drives the dialog's ProgressWheel; the library is not available here).
package z.lib.view.sweetAlertDialog;

public class ProgressHelper {
    private final ProgressWheel wheel;

    ProgressHelper(ProgressWheel wheel) {
        this.wheel = wheel;
    }

    public void setBarColor(int color) {
        wheel.setBarColor(color);
    }
}

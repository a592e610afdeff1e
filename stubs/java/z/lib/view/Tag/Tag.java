// Stand-in for the z.lib Tag (one tag chip's text and look; the library is not available here).
package z.lib.view.Tag;

import android.graphics.Color;

public class Tag {
    public final String text;
    public final int layoutColor;
    public int tagTextColor = Color.WHITE;
    public float radius = 5f;
    public float layoutBorderSize;
    public int layoutBorderColor;
    public int deleteIndicatorColor = Color.WHITE;
    public boolean isSelectable;
    public boolean isDeletable;

    public Tag(String text, int layoutColor) {
        this.text = text;
        this.layoutColor = layoutColor;
    }
}

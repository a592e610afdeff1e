// Stand-in for the z.lib TagView (a row of tag chips; the library is not available here).
package z.lib.view.Tag;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagView extends LinearLayout {

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTag(Tag tag) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(tag.radius * density);
        background.setStroke(Math.round(tag.layoutBorderSize * density), tag.layoutBorderColor);

        SpannableStringBuilder label = new SpannableStringBuilder(tag.text);
        if (tag.isDeletable) {
            label.append("  \u00d7");
            label.setSpan(new ForegroundColorSpan(tag.deleteIndicatorColor), tag.text.length(), label.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setTextColor(tag.tagTextColor);
        chip.setBackground(background);
        int padding = Math.round(8 * density);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        addView(chip, params);
    }

    public void remove(int position) {
        removeViewAt(position);
    }

    public void removeAll() {
        removeAllViews();
    }
}

// Stand-in for the z.lib SweetAlertDialog (an alert dialog widget; the library is not available here).
package z.lib.view.sweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Types: 0 normal, 1 error, 2 success, 3 warning, 4 custom image, 5 progress, 6 option list,
 * 7 text input. A button with no listener closes the dialog.
 */
public class SweetAlertDialog extends Dialog {
    private static final int PROGRESS = 5;
    private static final int OPTION_LIST = 6;
    private static final int TEXT_INPUT = 7;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final ListView listView;
    private final EditText editText;
    private final Button cancelButton;
    private final Button confirmButton;
    private final ProgressHelper progressHelper;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        root.addView(imageView, new LinearLayout.LayoutParams(dp(64), dp(64)));

        ProgressWheel wheel = new ProgressWheel(context);
        progressHelper = new ProgressHelper(wheel);
        if (alertType == PROGRESS) {
            wheel.spin();
            root.addView(wheel, new LinearLayout.LayoutParams(dp(64), dp(64)));
        }

        titleView = addText(root, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = addText(root, 16);

        listView = new ListView(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        if (alertType == OPTION_LIST) {
            root.addView(listView);
        } else if (alertType == TEXT_INPUT) {
            root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    cancel();
                }
            }
        });
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setVisibility(alertType == PROGRESS ? View.GONE : View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private TextView addText(LinearLayout root, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setVisibility(View.GONE);
        root.addView(view);
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setTitleText(String text) {
        setText(titleView, text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setText(contentView, text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        setText(cancelButton, text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomImage(int resourceId) {
        imageView.setImageResource(resourceId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCustomImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public void setListOptions(List<String> options) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, options));
    }

    /**
     * The dialog closes once the option is reported.
     */
    public void setOnOptionClickListener(final AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
    }

    public String getEditTextText() {
        return editText.getText().toString();
    }
}

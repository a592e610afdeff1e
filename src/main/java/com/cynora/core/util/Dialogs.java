/*
 * Builds and shows SweetAlertDialog instances and long centered toasts. Each new* factory creates
 * a dialog with a fixed integer type code, then sets its title, content, button text and
 * listeners, and returns it unshown, so the caller must call show(). showAlertDialog and
 * showListOptionsDialog build the dialog and show it at once. Some factories read button labels
 * from string resources, while others take the labels from the caller.
 */
package com.cynora.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cynora.core.R;

import java.util.List;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class Dialogs {


    /**
     * The listener is set through Dialog.setOnDismissListener, so it runs on any dismissal of the
     * dialog, not only when the confirm button is pressed.
     */
    public static Dialog newAlertDialog(Context c, String title, String message, String textButton, DialogInterface.OnDismissListener onDismissListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, 0);

        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    /**
     * Unlike newAlertDialog, this sets no listener, so the caller must attach any handler before
     * showing the dialog.
     */
    public static Dialog newSuccessAlertDialog(Context c, String title, String message, String textButton) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, 2);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);

        return dialog;
    }

    /**
     * Built the same way as newSuccessAlertDialog and differs only in the type code passed to the
     * constructor.
     */
    public static Dialog newErrorAlertDialog(Context c, String title, String message, String textButton) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, 1);

        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);

        return dialog;
    }

    public static void showToast(Context c, String msg) {
        Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
        // Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The button labels come from the aceptar and cancelar string resources of the given context,
     * and the icon is always the launcher drawable. The overload below lets the caller choose the
     * labels and the icon.
     */
    public static Dialog newConfirmDialog(Context c, String title, String message, final SweetAlertDialog.OnSweetClickListener positiveBtnListener, final SweetAlertDialog.OnSweetClickListener negativeBtnListener) {


        return new SweetAlertDialog(c, 4)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(c.getString(R.string.aceptar))
                .setCustomImage(R.drawable.ic_launcher)
                .setConfirmClickListener(positiveBtnListener)
                .setCancelText(c.getString(R.string.cancelar))
                .setCancelClickListener(negativeBtnListener);
    }

    /**
     * Returns SweetAlertDialog rather than Dialog, so callers can keep chaining the library's
     * setters before show().
     */
    public static SweetAlertDialog newConfirmDialog(Context c, String title, String message,
                                                    final SweetAlertDialog.OnSweetClickListener positiveBtnListener,
                                                    final SweetAlertDialog.OnSweetClickListener negativeBtnListener,
                                                    String positiveButtontext,
                                                    String negativeButtontext,
                                                    int iconResource) {


        SweetAlertDialog dialog = new SweetAlertDialog(c, 4)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(positiveBtnListener)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(negativeBtnListener);
        // -1 means no icon and leads to setCustomImage(null). Any other value, including 0, is
        // passed on as a drawable resource id.
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }else {
            dialog.setCustomImage(null);
        }
        return dialog;
    }

    /**
     * Shown at once with no button text or listener set, and the dialog is not returned, so the
     * caller cannot dismiss it later.
     */
    public static void showAlertDialog(Context context,String title,String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, 0);

        dialog.setTitleText(title);
        dialog.setContentText(message);

        dialog.show();
    }

    /**
     * The title argument becomes the content text, and the title is always the app name. cancelable is
     * unboxed for setCancelable, so a null Boolean throws NullPointerException.
     */
    public static SweetAlertDialog newProgressDialog(Context context,String title,Boolean cancelable){
        SweetAlertDialog progressDialog = new SweetAlertDialog(context, 5);
        // Resources.getColor(int) resolves the primary corporate color before it is applied to the
        // progress bar.
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.color_corporative_primary));
        progressDialog.setContentText(title);
        progressDialog.setTitleText(context.getString(R.string.app_name));
        progressDialog.setCancelable(cancelable);

        return progressDialog;
    }

    public static SweetAlertDialog newListOptionsDialog(Context context,String title,List<String> options,AdapterView.OnItemClickListener listener){
        // The confirm button is labeled with the cancelar string, and option taps go to the given
        // AdapterView listener.
        SweetAlertDialog dialog = new SweetAlertDialog(context, 6);
        dialog.setTitleText(title);
        dialog.setListOptions(options);
        dialog.setOnOptionClickListener(listener);
        dialog.setConfirmText(context.getString(R.string.cancelar));

        return dialog;
    }

    public static void showListOptionsDialog(Context context,String title,List<String> options,AdapterView.OnItemClickListener listener){
        // The dialog is built from the same arguments and shown at once. It is not returned, so
        // the caller keeps no handle to dismiss it.
        Dialogs.newListOptionsDialog(context,title,options,listener).show();
    }

    public static SweetAlertDialog newEditTextDialog(Context c, String title, String message, SweetAlertDialog.OnSweetClickListener positiveBtnListener, SweetAlertDialog.OnSweetClickListener negativeBtnListener, String positiveButtontext, String negativeButtontext, int iconResource){
        // Uses the same icon rule as the confirm overload. The cancel text and listener are set
        // before the confirm ones.
        SweetAlertDialog dialog = new SweetAlertDialog(c, 7)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(negativeBtnListener)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(positiveBtnListener);
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        }else {
            dialog.setCustomImage(null);
        }
        return dialog;
    }
}

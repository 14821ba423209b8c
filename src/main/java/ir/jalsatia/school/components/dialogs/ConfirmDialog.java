/*
 * Shows a yes/no confirmation in the RationaleDialog style that back and outside touches cannot
 * cancel. Yes runs the given listener, and No only closes the dialog. Once shown, the dialog is
 * resized to 80% of the window width.
 */
package ir.jalsatia.school.components.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import ir.jalsatia.school.R;
import ir.jalsatia.school.util.Util;

public class ConfirmDialog
        extends AlertDialog {    
    public ConfirmDialog(@NonNull Context context, @StringRes int title, String message, OnClickListener onYesClick) {
        super(context, R.style.RationaleDialog);
        setCancelable(false);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), onYesClick);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), (OnClickListener) null);
    }
    
    @Override
    public void show() {
        super.show();
        // Sizing follows super.show. With a window width of 1080, 864.0 is cast to 864 and the
        // height wraps its content.
        final Window window = getWindow();
        if (window != null) {
            double width = Util.getWindowWidth(getContext()) * 0.8;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout((int) width, height);
        }
    }
}

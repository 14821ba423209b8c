/*
 * Builds AlertDialog builders around the dialog_rationale layout, which has a header container
 * above a message. createFor fills the header with drawables joined by large white plus signs.
 * createTextFor puts one white text there instead. Both set the message and return the Builder
 * unbuilt, so callers add buttons and show it.
 */
package ir.jalsatia.school.components.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jalsatia.school.R;
import ir.jalsatia.school.util.Util;

public class RationaleDialog {
    
    public static AlertDialog.Builder createFor(@NonNull final Context context,
                                                @NonNull final String rationale,
                                                @DrawableRes final int... images) {
        // The view is inflated with no parent because the Builder's setView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rationale, null);
        ViewGroup container = view.findViewById(R.id.header_container);
        TextView message = view.findViewById(R.id.message);
        int length = images.length;
        // A plus sign goes only between neighbours, so n images give n-1 signs. Three images give
        // image, +, image, +, image. With no images the header stays empty.
        for (int i = 0; i < length; i++) {
            @DrawableRes int image = images[i];
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(image));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(imageView);
            if (i != length - 1) {
                TextView plus = new TextView(context);
                plus.setText("+");
                plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                plus.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 20dp side margins are converted to pixels so spacing looks the same at any
                // screen density.
                params.setMargins(Util.dpToPx(context, 20), 0, Util.dpToPx(context, 20), 0);
                plus.setLayoutParams(params);
                container.addView(plus);
            }
        }
        message.setText(rationale);
        return new AlertDialog.Builder(context, R.style.RationaleDialog).setView(view);
    }
    
    public static AlertDialog.Builder createTextFor(@NonNull final Context context,
                                                    @NonNull final String text,
                                                    @StringRes final int rationale) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rationale, null);
        ViewGroup container = view.findViewById(R.id.header_container);
        TextView message = view.findViewById(R.id.message);
        TextView textView = new TextView(context);
        textView.setText(text);
        // One 20sp line replaces the image row, using the same 20dp side margins that createFor
        // gives its plus signs.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Util.dpToPx(context, 20), 0, Util.dpToPx(context, 20), 0);
        textView.setLayoutParams(params);
        container.addView(textView);
        // Here the rationale is a string resource id, while createFor takes the message text
        // itself.
        message.setText(rationale);
        
        return new AlertDialog.Builder(context, R.style.RationaleDialog).setView(view);
    }
}

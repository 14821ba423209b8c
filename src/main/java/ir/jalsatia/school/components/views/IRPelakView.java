/*
 * Shows a plate string in the ir_pelak_frame layout, split across two text views, no and cn.
 * setText breaks the string on single spaces and writes the first three parts to no in reverse
 * order. It writes the fourth part to cn.
 */
package ir.jalsatia.school.components.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jalsatia.school.R;

public class IRPelakView extends FrameLayout {

    private TextView noTextView;
    private TextView cnTextView;

    public IRPelakView(@NonNull Context context) {
        super(context);
        initialize(null);
    }

    public IRPelakView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public IRPelakView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IRPelakView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    private void initialize(@Nullable AttributeSet attrs) {
        inflate(getContext(), R.layout.ir_pelak_frame, this);
        // A view built in code gets no onFinishInflate, so the text views are found here too.
        noTextView = findViewById(R.id.no);
        cnTextView = findViewById(R.id.cn);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        noTextView = findViewById(R.id.no);
        cnTextView = findViewById(R.id.cn);
    }

    /**
     * For example, "A B C D" shows "C B A" in no and "D" in cn. Any other number of parts leaves
     * both views unchanged, and so does a double space, which yields an extra empty part.
     */
    public void setText(@NonNull String plate) {
        // Expects four space-separated plate parts
        String[] parts = plate.split(" ");
        if (parts.length == 4) {
            noTextView.setText(String.format("%s %s %s", parts[2], parts[1], parts[0]));
            cnTextView.setText(parts[3]);
        }
    }
}

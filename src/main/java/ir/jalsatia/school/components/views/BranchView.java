/*
 * Lists branches as clickable cards inside the LinearLayout from branch_view and reports clicks to
 * a BranchDelegate. setBranch rebuilds every card from a list. Each card carries its branch id as
 * its tag, holds a text view as child 0 and a hidden progress bar as child 1, and is colored by
 * the branch state. setLoading depends on that tag and that child order to dim the cards, show a
 * spinner on the matching card only, and disable clicks until loading is cleared.
 */
package ir.jalsatia.school.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jalsatia.school.R;
import ir.jalsatia.school.database.model.DriverSchool.Branch;
import ir.jalsatia.school.util.Util;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class BranchView extends FrameLayout {

    private LinearLayout mLinearLayout;
    private BranchDelegate mBranchDelegate;

    public BranchView(Context context) {
        super(context);
        initialize(null);
    }

    public BranchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public BranchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BranchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    private void initialize(@Nullable AttributeSet attrs) {
        // Adds the branch_view layout as this view's children and finds the list container in it,
        // as onFinishInflate does again for a view built from XML.
        inflate(getContext(), R.layout.branch_view, this);
        mLinearLayout = findViewById(R.id.linear_layout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating from XML calls this after the children are attached, so the list container is
        // looked up again here.
        mLinearLayout = findViewById(R.id.linear_layout);
    }

    public void setBranch(List<Branch> branch) {
        // Clearing first makes repeated calls replace the cards instead of appending to them. An
        // empty list leaves no cards.
        mLinearLayout.removeAllViews();
        for (Branch b : branch)
            mLinearLayout.addView(getBranchItem(b));
    }

    /**
     * The delegate is read at click time, so it can be set or replaced after the cards exist.
     * While it is null, clicks do nothing.
     */
    public void setBranchDelegate(BranchDelegate delegate) {
        mBranchDelegate = delegate;
    }

    private View getBranchItem(Branch branch) {
        CardView cardView = new CardView(getContext());
        cardView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        cardView.setUseCompatPadding(true);
        cardView.setRadius(Util.dpToPx(getContext(), 8));
        // setLoading reads this tag back as an Integer and compares it with the given branch's id
        // using equals.
        cardView.setTag(branch.getId());

        // Context.getDrawable(int) needs API 21, so older versions get no pressed highlight. The
        // theme's selectableItemBackground is resolved to a resource id, with 0 as the fallback,
        // and the TypedArray is recycled once that id is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            cardView.setForeground(getContext().getDrawable(backgroundResource));
        }

        cardView.setOnClickListener(v -> {
            if (mBranchDelegate != null)
                mBranchDelegate.didClickBranch(branch);
        });

        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // A 16dp margin on every side is the card's only inner padding around the branch name.
        int margin16dp = Util.dpToPx(getContext(), 16);
        layoutParams.setMargins(margin16dp, margin16dp, margin16dp, margin16dp);
        textView.setLayoutParams(layoutParams);
        textView.setText(branch.getBranchName());
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.sf_ui_display);
        textView.setTypeface(typeface);

        // Only ENTER and LEAVE set colors, using white text. Any other state keeps the card's
        // default background and text color.
        switch (branch.getState()) {
            case ENTER: {
                cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBranchEnter));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                break;
            }
            case LEAVE: {
                cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBranchLeave));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                break;
            }
        }
        cardView.addView(textView);

        // The bar is a centered 32dp square that starts hidden. Adding it after the text view puts
        // it at index 1, which is the index setLoading casts.
        MaterialProgressBar progressBar = new MaterialProgressBar(getContext());
        int progressBarSize = Util.dpToPx(getContext(), 32);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(progressBarSize, progressBarSize);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.setVisibility(GONE);
        cardView.addView(progressBar);

        return cardView;
    }

    /**
     * Every child must be a card built by getBranchItem because of the casts. Example with three
     * cards and loading true: all three are disabled, the card whose tag equals branch's id gets
     * alpha 0.5 and a visible spinner, and the other two get alpha 0.2 and no spinner. With
     * loading false, all cards return to alpha 1 with no spinner, and branch is not read.
     */
    public void setLoading(Branch branch, boolean loading) {
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            CardView cardView = (CardView) mLinearLayout.getChildAt(i);
            MaterialProgressBar progressBar = (MaterialProgressBar) cardView.getChildAt(1);

            cardView.setEnabled(!loading);
            if (loading) {
                Integer branchId = (Integer) cardView.getTag();
                cardView.setAlpha(branch.getId().equals(branchId) ? 0.5f : 0.2f);
                progressBar.setVisibility(branch.getId().equals(branchId) ? VISIBLE : GONE);
            }
            else {
                cardView.setAlpha(1f);
                progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Receives the Branch object that was captured when its card was built.
     */
    public interface BranchDelegate {
        void didClickBranch(Branch branch);
    }
}

package ir.jalsatia.school.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The design library's bottom sheet behaviour, which layouts name as the sheet's layout_behavior.
 * It adds a switch for the user's dragging and a way to find the sheet's scrolling list again
 * after the sheet's content changed.
 */
public class BottomSheetBehavior<V extends View> extends android.support.design.widget.BottomSheetBehavior<V> {

    private boolean allowUserDragging = true;

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour of a CoordinatorLayout child whose layout_behavior is this class.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    /**
     * While false, the user can neither drag nor fling the sheet; setState still moves it.
     */
    public void setAllowUserDragging(boolean allowUserDragging) {
        this.allowUserDragging = allowUserDragging;
    }

    /**
     * Finds the sheet's scrolling child again, so nested scrolling follows the list that is shown
     * now, for example after a pager in the sheet changed page. Does nothing before the first
     * layout.
     */
    public void invalidateScrollingChild() {
        try {
            WeakReference<?> sheet = (WeakReference<?>) field("viewRef").get(this);
            if (sheet == null || sheet.get() == null) {
                return;
            }
            View scrollingChild = findScrollingChild((View) sheet.get());
            field("nestedScrollingChildRef").set(this, new WeakReference<>(scrollingChild));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return allowUserDragging && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return allowUserDragging && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target,
                                       int axes, int type) {
        return allowUserDragging && super.onStartNestedScroll(coordinatorLayout, child,
                directTargetChild, target, axes, type);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = android.support.design.widget.BottomSheetBehavior.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The first view with nested scrolling enabled, depth first. In a ViewPager only the page of
     * the current item is searched.
     */
    private static View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            return page == null ? null : findScrollingChild(page);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * The page laid out where the pager's current item sits (pages stand side by side, each one
     * page width plus the page margin apart), even while the pager still scrolls to it.
     */
    private static View currentPage(ViewPager pager) {
        int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight()
                + pager.getPageMargin();
        int left = pager.getPaddingLeft() + pager.getCurrentItem() * pageWidth;
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            if (page == null || Math.abs(child.getLeft() - left) < Math.abs(page.getLeft() - left)) {
                page = child;
            }
        }
        return page;
    }
}

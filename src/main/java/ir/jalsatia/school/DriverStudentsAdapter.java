/*
 * Binds student rows from a cursor to swipeable list items and turns user actions into delegate
 * calls. Each bind reads a DriverStudent from the row and opens or closes the swipe layout to
 * match its stored absence. Swipe opening or closing is reported to AbsenceDelegate, and
 * present-button taps go to PresentDelegate. Rows whose absence came from the parent are faded,
 * locked against swiping and given no present action.
 */
package ir.jalsatia.school;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.util.CursorRecyclerViewAdapter;
import ir.jalsatia.school.util.DynamicLanguage;

public class DriverStudentsAdapter extends CursorRecyclerViewAdapter<DriverStudentsAdapter.ViewHolder> {
    private PresentDelegate presentDelegate;
    private AbsenceDelegate absenceDelegate;

    /**
     * Stores both delegates; the swipe listeners check the absence delegate for null before
     * calling it.
     */
    DriverStudentsAdapter(Context context, Cursor cursor,
                                 PresentDelegate presentDelegate, AbsenceDelegate absenceDelegate) {
        super(context, cursor);
        this.presentDelegate = presentDelegate;
        this.absenceDelegate = absenceDelegate;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.driver_student_item, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindItemViewHolder(ViewHolder viewHolder, @NonNull Cursor cursor) {
        final DriverStudent student = DriverStudent.get(cursor);
        viewHolder.name.setText(student.getName());
        viewHolder.nameBg.setText(student.getName());
        viewHolder.presentButton
                .setImageResource(student.isPresent() ? R.drawable.ic_checked : R.drawable.ic_uncheck);

        // Holders are reused, so the listener is replaced on every bind and captures this row's
        // student.
        viewHolder.layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override public void onOpened(SwipeRevealLayout view) {
                // Reports absence only when the stored row is not already absent, so opening a row
                // that already shows absence does not report it twice.
                if (absenceDelegate != null && !student.isAbsence())
                    absenceDelegate.onAbsence(student, true);
            }

            @Override public void onClosed(SwipeRevealLayout view) {
                // Likewise, closing reports a change only for a row stored as absent.
                if (absenceDelegate != null && student.isAbsence())
                    absenceDelegate.onAbsence(student, false);
            }

            @Override public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        // Layout direction exists from API 17 on. Under RTL the row drags from the left edge,
        // otherwise from the right, and older versions keep the layout's default edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean isRTL = DynamicLanguage.getLayoutDirection(getContext())
                    == View.LAYOUT_DIRECTION_RTL;
            viewHolder.layout.setDragEdge(isRTL ? SwipeRevealLayout.DRAG_EDGE_LEFT : SwipeRevealLayout.DRAG_EDGE_RIGHT);
        }

        // The swipe state is reset from the data on every bind, since a reused holder may still be
        // open from another row.
        if (student.isAbsence()) viewHolder.layout.open(true);
        else viewHolder.layout.close(true);

        // Parent-reported absence is unboxed here; such a row drops to 30% opacity, is locked
        // against dragging and its present button gets no click listener.
        Boolean absenceParent = student.getAbsenceParent();
        viewHolder.itemView.setAlpha(absenceParent ? .3F : 1F);
        viewHolder.layout.setLockDrag(absenceParent);
        viewHolder.presentButton.setOnClickListener(absenceParent
                ? null
                : view -> presentDelegate.onPresent(student));
    }

    interface PresentDelegate {
        void onPresent(DriverStudent student);
    }

    interface AbsenceDelegate {
        void onAbsence(DriverStudent student, Boolean absence);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageButton presentButton;
        private TextView name, nameBg;
        private ImageView imageView, imageViewBg;
        private SwipeRevealLayout layout;

        private ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text);
            nameBg = view.findViewById(R.id.text_bg);
            presentButton = view.findViewById(R.id.check_button);
            imageView = view.findViewById(R.id.avatar);
            imageViewBg = view.findViewById(R.id.avatar_bg);
            layout = view.findViewById(R.id.SwipeRevealLayout);
        }
    }
}

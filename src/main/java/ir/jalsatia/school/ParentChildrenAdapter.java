/*
 * Binds each cursor row to a list item that shows a child's name, an absence marker and a round
 * avatar, and reports taps on the row to a ChildrenDelegate. The row views are looked up once in
 * ViewHolder. onBindItemViewHolder reads a ParentChild from the cursor and sets every view and
 * listener, so a recycled row keeps nothing from its last use.
 */
package ir.jalsatia.school;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.util.CursorRecyclerViewAdapter;

public class ParentChildrenAdapter extends CursorRecyclerViewAdapter<ParentChildrenAdapter.ViewHolder> {

    /**
     * Callbacks for row taps. Each one gets the ParentChild read when the row was bound, not a
     * fresh read at tap time.
     */
    public interface ChildrenDelegate {

        void onClick(ParentChild parentChild);

        void onLongClick(ParentChild parentChild);

    }

    /**
     * May be null. Both listeners check it, so with no delegate a tap does nothing and a long
     * press is consumed with no haptic feedback.
     */
    private ChildrenDelegate mChildrenDelegate;

    public ParentChildrenAdapter(Context context, Cursor cursor, ChildrenDelegate delegate) {
        super(context, cursor);
        this.mChildrenDelegate = delegate;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the layout's root params take effect.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.parent_children_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder viewHolder, @NonNull Cursor cursor) {
        // The cursor is already at this row's position. The listener lambdas below capture this
        // object, so they report this child even if the cursor moves later.
        ParentChild parentChild = ParentChild.get(cursor);
        viewHolder.mNameTextView.setText(parentChild.getName());
        // Both outcomes are set on every bind because a recycled holder keeps the last row's
        // visibility. GONE also frees the space the marker would take.
        viewHolder.mAbsentCar.setVisibility(parentChild.isAbsence()
                ? View.VISIBLE : View.GONE);

        // Glide loads the child's image, with the placeholder while it loads. A child with none
        // gets the placeholder at once, in place of what a recycled row showed or was loading.
        parentChild.getImage()
                .ifPresentOrElse(image -> Glide.with(viewHolder.mAvatarView.getContext())
                        .load(image)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.child_avatar))
                        .into(viewHolder.mAvatarView), () -> {
                    Glide.with(viewHolder.mAvatarView.getContext()).clear(viewHolder.mAvatarView);
                    viewHolder.mAvatarView.setImageResource(R.drawable.child_avatar);
                });

        viewHolder.itemView.setOnClickListener(view -> {
            if (mChildrenDelegate != null)
                mChildrenDelegate.onClick(parentChild);
        });

        viewHolder.itemView.setOnLongClickListener(view -> {
            if (mChildrenDelegate != null) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mChildrenDelegate.onLongClick(parentChild);
            }
            // Returning true consumes the long press even when there is no delegate, so no
            // ordinary click follows it.
            return true;
        });
    }


    /**
     * Finds the three child views once when the row is created, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatarView;
        private TextView mNameTextView;
        private ImageView mAbsentCar;

        private ViewHolder(View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(R.id.name);
            mAvatarView = itemView.findViewById(R.id.avatar);
            mAbsentCar = itemView.findViewById(R.id.absent_car);
        }
    }
}

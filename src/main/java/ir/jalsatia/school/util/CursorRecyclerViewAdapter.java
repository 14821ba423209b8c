package ir.jalsatia.school.util;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter with one item per cursor row. The cursor may be null, which shows no
 * items. Subclasses bind a row with the cursor already moved to it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    private Cursor cursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Shows the new cursor's rows and closes the old cursor, unless the same cursor is passed
     * again.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == this.cursor)
            return;

        Cursor old = this.cursor;
        this.cursor = cursor;
        notifyDataSetChanged();
        if (old != null)
            old.close();
    }

    public boolean isEmptyDataSet() {
        return getItemCount() == 0;
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH viewHolder, @NonNull Cursor cursor);

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position) {
        if (!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);

        onBindItemViewHolder(viewHolder, cursor);
    }
}

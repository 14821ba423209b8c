/*
 * Binds parent-message rows from a cursor into RecyclerView items, each a single TextView.
 * CursorRecyclerViewAdapter hands onBindItemViewHolder a cursor, and ParentMessage.get reads it
 * into a message. The method then either shows the bare body or builds the body and date through a
 * string resource, drawing the date part smaller, italic and gray.
 */
package ir.jalsatia.school;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalsatia.school.database.model.ParentMessage;
import ir.jalsatia.school.util.CursorRecyclerViewAdapter;
import ir.jalsatia.school.util.DateUtil;

public class ParentMessagesAdapter extends CursorRecyclerViewAdapter<ParentMessagesAdapter.ViewHolder> {
    
    public ParentMessagesAdapter(final Context context, final Cursor cursor) {
        super(context, cursor);
    }
    
    @Override
    public ParentMessagesAdapter.ViewHolder onCreateItemViewHolder(final ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; passing the
        // parent still lets the layout's root params apply.
        View view = LayoutInflater.from(viewGroup
                .getContext()).inflate(R.layout.parent_message_item, viewGroup, false);
        return new ParentMessagesAdapter.ViewHolder(view);
    }
    
    @Override
    public void onBindItemViewHolder(final ParentMessagesAdapter.ViewHolder holder, @NonNull final Cursor cursor) {
        ParentMessage message = ParentMessage.get(cursor);
        String timestamp = DateUtil.getMessageDate(message.getTimestamp());
        String body = message.getBody();
        // With no date string from DateUtil, the body is shown unstyled and no span offsets are
        // computed.
        if (timestamp == null) {
            holder.message.setText(body);
        } else {
            // The format resource takes the body first and the date second, and the span offsets
            // below depend on that order.
            String formatted = getContext().getString(R.string.parent_message_format, body, timestamp);
            SpannableString str = new SpannableString(formatted);
            // Style the date part together with the three separator characters before it
            int start = formatted.lastIndexOf(timestamp) - 3;
            // The date ends the text, so its last match is taken, even when the body holds the
            // same text. With the date at index 20 and 5 chars long, the span runs from 17 to 25.
            int end = start + timestamp.length() + 3;
            // All three spans cover the same range with flag 0. The body keeps the TextView's own
            // size, style and color.
            str.setSpan(new RelativeSizeSpan(0.7f), start, end, 0);
            str.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, 0);
            str.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, 0);
            holder.message.setText(str);
        }
    }
    
    /**
     * Holds the one TextView, found by R.id.message, that each bind writes into.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        public TextView message;
    
        private ViewHolder(final View view) {
            super(view);
            message = view.findViewById(R.id.message);
        }
    }
}

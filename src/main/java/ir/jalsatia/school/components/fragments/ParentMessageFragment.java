/*
 * Shows the parent's messages from a cursor that is loaded in the background, with a placeholder
 * text when there are none. onCreateView inflates the layout and onViewCreated finds the list and
 * the placeholder. onActivityCreated then gives the list a linear layout manager and an adapter
 * with no cursor, and starts loader 0. When that load finishes, onLoadFinished sets the
 * placeholder's visibility and hands the cursor to the adapter, which getAdapter reads back from
 * the list.
 */
package ir.jalsatia.school.components.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalsatia.school.ParentMessagesAdapter;
import ir.jalsatia.school.R;
import ir.jalsatia.school.database.loader.ParentMessageLoader;

public class ParentMessageFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;
    private TextView mNoMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        mNoMessage = view.findViewById(R.id.no_message);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    /**
     * This must run after onViewCreated because it uses mRecyclerView. restartLoader starts a
     * fresh load for id 0 each time instead of reusing an earlier result.
     */
    private void setupList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(new ParentMessagesAdapter(getContext(), null));
        getLoaderManager().restartLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle arguments) {
        return new ParentMessageLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A count of 0 shows the no-message text, while 3 rows, for example, hide it. changeCursor
        // then swaps in the new rows.
        mNoMessage.setVisibility((cursor.getCount() > 0) ? View.GONE : View.VISIBLE);
        getAdapter().changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * The cast holds only while the adapter set in setupList is still on the list.
     */
    private ParentMessagesAdapter getAdapter() {
        return (ParentMessagesAdapter) mRecyclerView.getAdapter();
    }
}

/*
 * Lists a parent's children from a loader-backed cursor and passes taps to the hosting
 * ParentMainActivity. onActivityCreated sets up the list with an empty adapter. Loader 0 then
 * delivers a cursor, which goes to the adapter and shows or hides the no-children text. A long
 * press offers one action, chosen by whether the child is marked absent, and that action runs
 * ParentAbsenceChildTask on the thread pool.
 */
package ir.jalsatia.school.components.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.jalsatia.school.ParentChildrenAdapter;
import ir.jalsatia.school.ParentMainActivity;
import ir.jalsatia.school.R;
import ir.jalsatia.school.database.loader.ParentChildrenLoader;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.tasks.ParentAbsenceChildTask;

public class ParentChildrenFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        ParentChildrenAdapter.ChildrenDelegate {
    
    private TextView mNoChildren;
    private RecyclerView mRecyclerView;
    private ChildrenSelectDelegate mChildrenSelectDelegate;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_children, container, false);
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast means any host other than ParentMainActivity throws ClassCastException, and the
        // delegate is cleared again in onDetach.
        mChildrenSelectDelegate = (ParentMainActivity) context;
    }
    
    @Override
    public void onDetach() {
        mChildrenSelectDelegate = null;
        super.onDetach();
    }
    
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        mNoChildren = view.findViewById(R.id.no_children);
    }
    
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so mRecyclerView and mNoChildren are already found when
        // setupList uses them.
        setupList();
    }
    
    private void setupList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The adapter starts with a null cursor and stays empty until the loader delivers. The
        // fragment is passed as its ChildrenDelegate.
        mRecyclerView.setAdapter(new ParentChildrenAdapter(getContext(), null, this));
        // restartLoader drops any existing loader with id 0 and starts a fresh query each time the
        // activity is created.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, @Nullable final Bundle args) {
        return new ParentChildrenLoader(getContext());
    }
    
    private ParentChildrenAdapter getAdapter() {
        return (ParentChildrenAdapter) mRecyclerView.getAdapter();
    }
    
    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
        // A count of 0 shows the no-children text, and any rows hide it.
        mNoChildren.setVisibility(data.getCount() > 0 ? View.GONE : View.VISIBLE);
        getAdapter().changeCursor(data);
    }
    
    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
    }
    
    @Override
    public void onClick(final ParentChild child) {
        // After onDetach the delegate is null and taps are ignored.
        if (mChildrenSelectDelegate != null) {
            mChildrenSelectDelegate.didSelect(child);
        }
    }
    
    @Override
    public void onLongClick(final ParentChild child) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mRecyclerView.getContext());
        CharSequence[] items;
        // The list always holds one label, chosen by the child's current absence flag, so its
        // index is 0.
        if (!child.isAbsence()) {
            items = new CharSequence[]{getString(R.string.parent_absence_child)};
        } else {
            items = new CharSequence[]{getString(R.string.parent_un_absence_child)};
        }
        builder.setItems(items, (dialog, which) -> {
            // The same task runs for either label, with the child as its parameter.
            if (which == 0) {
                new ParentAbsenceChildTask(getContext())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, child);
            }
        }).show();
    }
    
    /**
     * Implemented by the hosting activity, which receives the tapped child.
     */
    public interface ChildrenSelectDelegate {
        void didSelect(ParentChild child);
    }
}

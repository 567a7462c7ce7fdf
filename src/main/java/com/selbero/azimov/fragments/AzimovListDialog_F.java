package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;

/**
 * A default fragment for in-app list dialogs
 */
public abstract class AzimovListDialog_F extends AzimovDialog_F
{
    // views
    private View emptyView;
    private View listView;

    /**
     * Return the listview
     * @return the listview, or null if the view is not created
     */
    public ListView getListView()
    {
        // This is null whenever there is no view, including during onCreate.
        View view = getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(android.R.id.list);
    }

    /**
     * Set a custom list adapter
     * @param adapter
     */
    protected void setListAdapter(ListAdapter adapter)
    {
        // getListView returns null before the view exists or after it is gone, so callers must
        // check first, as onDestroyView does.
        getListView().setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // style the list view if we have one
        if (getListView() != null) {
            ViewUtil.styleListView(getActivity(), getListView(), true);
        }
    }

    /**
     * Method called to show an empty view
     * @param visible true to show the list view
     */
    public void setListVisible(boolean visible)
    {
        // This does nothing until onViewCreated has found both views. The layout must contain both
        // ids.
        if (emptyView == null || listView == null) {
            return;
        }

        if (!visible) {
            // show the empty state view
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // show the list view
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // the view and the dialog exist now: fill the list
        buildList(savedInstanceState);
    }

    /**
     * Fill the list (set its adapter); called once the view and the dialog exist
     *
     * @param savedInstanceState the saved state
     */
    protected void buildList(Bundle savedInstanceState)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.J, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapter is detached so the list no longer references it once the view is torn down.
        if (getListView() != null) {
            // remove adapter
            setListAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.O0);
        // These cached references are what setListVisible toggles. Only one of the two views is
        // visible at a time.
        listView = view.findViewById(android.R.id.list);

        // style the list view now that it exists
        if (listView instanceof ListView) {
            ViewUtil.styleListView(getActivity(), (ListView) listView, true);
        }
    }
}

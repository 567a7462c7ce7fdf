/*
 * Shows the presenter's beacon status list in a RecyclerView and acts as its own loading, content,
 * error and empty view. The view and adapter are built in onCreateView, loading starts once the
 * activity is created, and the presenter later calls showContent with a mixed list of headers and
 * rows. Loading and empty states clear the list, and an error becomes a single header row.
 */
package com.pritelor.beacon.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconStatusFragment extends MVPAzimovFragmentImpl<IMvpLceView<List<Object>>, BeaconStatusPresenter> implements IMvpLceView<List<Object>>{
    private RecyclerView recyclerView;
    private BeaconStatusAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts only after onCreateView, so the adapter that every show method writes to
        // already exists.
        presenter.loadStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        adapter = new BeaconStatusAdapter();

        // 8 dp of side padding is converted to pixels for the screen density; top and bottom stay
        // zero.
        int padding = Util.dpToPx(8);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return recyclerView;
    }

    @Override
    protected IMvpLceView<List<Object>> createView() {
        // Subclasses can override getLceView to send results elsewhere; by default the fragment
        // itself receives them.
        return getLceView();
    }

    @Override
    public void showContent(List<Object> data) {
        adapter.setData(data);
    }

    @Override
    public void showLoading() {
        adapter.setData(new ArrayList<>());
    }

    @Override
    public void showError(Throwable e) {
        // A null exception message prints as "Error: null".
        adapter.setData(new ArrayList<>(Collections.singletonList(
            new BeaconStatusHeader("Error: " + e.getMessage()))));
    }

    @Override
    public void showEmpty() {
        adapter.setData(new ArrayList<>());
    }

    @Override
    protected BeaconStatusPresenter createPresenter() {
        return new BeaconStatusPresenter();
    }

    /**
     * Get lce view
     *
     * @return - lce view
     */
    protected IMvpLceView<List<Object>> getLceView() {
        return this;
    }
}

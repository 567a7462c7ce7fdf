/*
 * Shows a fixed empty-state layout. When the fragment arguments carry an ARG_EMPTY_TEXT string, it
 * sets that text as the empty view's title and puts the view in state 0.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

public class EmptyFragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get text if any
        if ((getArguments() != null) && (getArguments().containsKey("ARG_EMPTY_TEXT"))) {
            // getView() returns the view inflated in onCreateView, so the empty view is looked up
            // in this fragment's own layout.
            EmptyView emptyView = getView().findViewById(R.id.empty_view);
            String emptyText = getArguments().getString("ARG_EMPTY_TEXT");
            EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
            builder.setTitle(emptyText);
            builder.build();

            // set state
            emptyView.setState(0);
        }
    }
}

/*
 * Shows the user's roles in a vertical list. Roles load from a database-backed role store on an IO
 * thread each time the fragment resumes and are delivered on the main thread to showRoles, which
 * switches between the list and an empty view and hands the list to the adapter. The pending load
 * is disposed in onPause, and a menu item asks the attendee API to refresh.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.user.Role;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RolesAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * A role list
 */
public class RolesList_Fragment extends AzimovFragmentImpl {

    /**
     * Set in onViewCreated and used by showRoles, which runs only after onResume starts a load, so
     * they exist by then.
     */
    private RecyclerView rolesList;
    private EmptyView emptyView;

    private RolesAdapter adapter;

    /**
     * Holds the role load subscription, which is disposed when onPause runs.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.K0, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the view
        rolesList = view.findViewById(R.id.B5);

        // Configure the empty view
        emptyView = view.findViewById(R.id.Z0);
        
        adapter = new RolesAdapter();

        // The layout manager is built with the application context rather than the activity.
        rolesList.setLayoutManager(new LinearLayoutManager(Controller.getAppContext(), LinearLayoutManager.VERTICAL, false));
        
        rolesList.setAdapter(adapter);

    }

    /**
     * Roles reload every time onResume runs, and each load adds another subscription to disposables.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Load roles
        loadRoles();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the pending load so showRoles is not called after the fragment pauses,
        // and keeps the container usable for the next onResume.
        disposables.clear();
    }

    /**
     * On an error the message is only logged at verbose level and the views keep their current
     * state.
     */
    public void loadRoles() {
        // toList gathers every emitted role into one list, so showRoles runs once per load with
        // the full result, and an empty store gives an empty list.
        disposables.add(new DefaultRoleStore(UserData.getInstance().getDatabase())
                .getAllRoles()
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showRoles,
                        throwable -> Log.verbose("RolesList_Fragment", throwable.getMessage())
                )
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear the menu
        menu.clear();

        // Inflate the needed layout
        inflater.inflate(R.menu.e, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        if( R.id.g4 == itemID ) {
            // Starts an attendee refresh with a listener that does nothing on finish; this handler
            // does not reload the roles list itself.
            AttendeeApi.getInstance().refresh(getActivity(), new EmptyOnFinishListener());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showRoles(List<Role> userRole) {
        if( userRole.isEmpty() ) {
            // The empty view is set to state 0 and shown while the list is hidden.
            emptyView.setState(0);
            rolesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            rolesList.setVisibility(View.VISIBLE);
        }

        // The adapter is given the list in both cases, including when it is empty.
        adapter.setRoles(userRole);
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }
}

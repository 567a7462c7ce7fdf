package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Fragment showing the list of game actions in a GameTabActions
 * @see GameTabActions
 */
public class GameActions_F extends Azimov_F {

    private static final String ARG_GAME_TAB_ACTIONS = "ARG_GAME_TAB_ACTIONS";

    // the tab
    private GameTabActions tabActions;

    // the adapter
    private GameActionRecyclerAdapter adapter;

    /**
     * Creates a new fragment instance for displaying the game actions
     */
    public static GameActions_F newInstance(GameTabActions tabActions) {
        // The tab travels as a Parcelable under ARG_GAME_TAB_ACTIONS. I1 reads it back with the
        // same key, so both places must keep the key in step.
        final GameActions_F fragment = new GameActions_F();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_ACTIONS, tabActions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabActions = getArguments().getParcelable(ARG_GAME_TAB_ACTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the main list sections
        final RecyclerView mSectionsRecyclerView = view.findViewById(R.id.w5);

        // show footer is true
        adapter = new GameActionRecyclerAdapter(tabActions.getActions());
        adapter.setShowFooter(true);

        // grid layout handler
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mSectionsRecyclerView.setLayoutManager(gridLayoutManager);
        mSectionsRecyclerView.setAdapter(adapter);

        // open the game action screen when an action is clicked
        adapter.setOnActionClickListener(new GameActionRecyclerAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(GameAction action) {
                final Nav nav = new Nav("/game_action");
                // The action key is passed as the serial of the /game_action route.
                nav.setSerial(action.getKey());
                ReplaceInfoUtil.openNav(nav);
            }
        });
    }

    /**
     * Handling of the on game tab update when we need to
     * @param tabUpdated
     */
    @Subscribe
    public void onGameTabUpdated(OnGameTabUpdated tabUpdated) {

        // if the view is null then exit
        if (getView() == null) {
            return;
        }

        // update the tab
        if (tabActions.getKey().equals(tabUpdated.getTab().getKey())) {
            tabActions = (GameTabActions) tabUpdated.getTab();
            adapter.setActions(tabActions.getActions());
            // The whole action list is swapped, so the full data set is redrawn rather than single
            // items.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean shouldRegisterBus() {
        // Without bus registration, onGameTabUpdated never receives events.
        return true;
    }

}

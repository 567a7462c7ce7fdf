package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The implementation of the game tab for displaying the actions
 */
public class GameTabActions extends GameTab implements Parcelable {

    // the actions for the fragment
    private ArrayList<GameAction> actions = new ArrayList<>();

    // the actions by key
    private Map<String, GameAction> actionMap;

    @Override
    public Fragment createFragment() {
        return GameActions_F.newInstance(this);
    }

    /**
     * The action map for this tab that enables key to action lookups.
     *
     * @return Returns the action map
     */
    public Map<String, GameAction> getActionMap() {
        return actionMap;
    }

    /**
     * Accesses the actions from this tab
     *
     * @return Gets the actions from this tab
     */
    public ArrayList<GameAction> getActions() {
        return actions;
    }

    /**
     * The creator for the game tab
     */
    public static final Creator<GameTabActions> CREATOR = new Creator<GameTabActions>() {
        @Override
        public GameTabActions createFromParcel(Parcel in) {
            return new GameTabActions(in);
        }

        @Override
        public GameTabActions[] newArray(int size) {
            return new GameTabActions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads it back at the same
        // position.
        dest.writeTypedList(this.actions);
        // The mapped actions (hidden and child actions included) follow the list.
        dest.writeTypedList(new ArrayList<>(this.actionMap.values()));
    }

    public GameTabActions(JSONObject jsonObject) {
        super(jsonObject);

        JSONArray actionsArray = jsonObject.optJSONArray("actions");
        // optString gives "" when no locked picture base is set; the same value goes to every
        // action.
        String lockedPictureBase = jsonObject.optString("locked_picture_url");
        // Without an "actions" array the map is empty rather than null, and actions keeps its
        // initial empty list.
        if (actionsArray != null) {
            // loads the action array
            this.actions = new ArrayList<>(actionsArray.length());
            this.actionMap = new HashMap<>(actionsArray.length());

            for (int i = 0; i < actionsArray.length(); i++) {
                // is this a valid object
                JSONObject actionObj = actionsArray.optJSONObject(i);
                if (actionObj != null) {
                    // creates a new action and adds to the list
                    GameAction action = new GameAction(actionObj, lockedPictureBase);
                    // Hidden actions stay out of the list but still go in the map, so lookups by
                    // key find them. Children are mapped too; a later duplicate key replaces the
                    // earlier entry.
                    if (action.getVisible()) {
                        // visible action, add to the list
                        actions.add(action);
                    }

                    // add into the map (by key)
                    this.actionMap.put(action.getKey(), action);

                    // then add all of the children as well
                    List<GameAction> children = action.getChildren();
                    if (children != null) {
                        for (GameAction child : children) {
                            this.actionMap.put(child.getKey(), child);
                        }
                    }
                }
            }
        } else {
            // creates the map
            this.actionMap = new HashMap<>();
        }
    }

    private GameTabActions(Parcel in) {
        super(in);
        // readTypedList fills the list created by the field initializer, which runs before this
        // constructor body.
        in.readTypedList(this.actions, GameAction.CREATOR);
        // rebuilds the map (by key) from the mapped actions
        ArrayList<GameAction> mapped = new ArrayList<>();
        in.readTypedList(mapped, GameAction.CREATOR);
        this.actionMap = new HashMap<>(mapped.size());
        for (GameAction action : mapped) {
            this.actionMap.put(action.getKey(), action);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

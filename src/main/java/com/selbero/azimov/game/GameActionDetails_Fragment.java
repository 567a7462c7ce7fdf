/*
 * Shows one game action found through the screen's navigation serial. onCreateView inflates the
 * layout, then onViewCreated fills it through bindAction after the base fragment's onViewCreated
 * has run. Every text view is set on each bind, either from the action or to a fallback text, so
 * no sample text from the layout stays shown.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.pojo.Nav;

/**
 * The details of one game action (route /game_action, the action key as the serial): picture,
 * title, description, points and the user's progress.
 */
public class GameActionDetails_Fragment extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_action_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAction(view);
    }

    private void bindAction(View view) {
        ImageView image = view.findViewById(R.id.game_action_image);
        TextView title = view.findViewById(R.id.game_action_title);
        TextView description = view.findViewById(R.id.game_action_description);
        TextView points = view.findViewById(R.id.game_action_points);
        TextView progress = view.findViewById(R.id.game_action_progress);

        Nav nav = getNav();
        GameAction action = (nav != null && nav.getSerial() != null)
                ? GameApi.getInstance().getAction(nav.getSerial()) : null;
        // This branch covers no navigation, no serial, or no action found for the serial. The
        // missing text replaces the title and the other texts are emptied, while the picture is
        // left as the layout has it.
        if (action == null) {
            title.setText(R.string.game_action_missing);
            description.setText("");
            points.setText("");
            progress.setText("");
            return;
        }

        title.setText(action.getTitle());
        description.setText(action.getDescription());
        points.setText(action.getPoints() != null
                ? getString(R.string.game_action_points, action.getPoints()) : "");

        // A missing progress counts as 0. With a count of 2 and max uses of 5, the bounded text
        // gets 2 and 5. With max uses null or 0 the action scores without limit, so only the count
        // is shown.
        int count = (action.getUser() != null && action.getUser().getCount() != null) ? action.getUser().getCount() : 0;
        Integer maxUses = action.getMaxUses();
        progress.setText(maxUses != null && maxUses > 0
                ? getString(R.string.game_action_progress_max, count, maxUses)
                : getString(R.string.game_action_progress, count));

        // This is the locked picture until the user has performed the action, then the action's
        // own picture. With no url at all, the placeholder drawable is shown instead.
        String url = action.getDisplayPictureUrl();
        if (!TextUtils.isEmpty(url)) {
            Glide.with(image).load(url).placeholder(R.drawable.game_action_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.game_action_placeholder);
        }
    }

    @Override
    protected boolean shouldApplyThemeBackground() {
        return true;
    }
}

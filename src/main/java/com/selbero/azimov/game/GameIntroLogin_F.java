package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UI to explain how the game works and perform the final login as a user
 */
public class GameIntroLogin_F extends Azimov_F {

    /**
     * Starts the attendee login with the hosting context; the second argument is always null here.
     */
    private void onLoginClicked(View v) {
        AttendeeApi.getInstance().login(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.Z0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // gets the semantic section
        JSONObject section = SEMANTICS.gameIntroInstructions();

        // grab the container for the instructions
        LinearLayout instructionsLayout = view.findViewById(R.id.n2);

        // create all of the instructions
        JSONArray instructions = section.optJSONArray("instructions");
        // A missing "instructions" array leaves the container empty. Entries that are not objects
        // are skipped, but i still counts them.
        if (instructions != null) {
            for (int i = 0; i < instructions.length(); i++) {
                // gets the instruction
                JSONObject instruction = instructions.optJSONObject(i);
                if (instruction != null) {
                    // inflates the layout
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.a1, instructionsLayout, false);

                    // image
                    ImageView imageView = layout.findViewById(R.id.g2);
                    // optString returns "" for a missing key, so a missing or empty icon URL hides
                    // the image instead of loading it.
                    String iconUrl = instruction.optString("icon_url");
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // populate the image view
                        ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.ofUrl(imageView, iconUrl);
                        populate.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.GENERIC);
                        populate.start();
                    } else {
                        // removes the container for the image
                        imageView.setVisibility(View.GONE);
                    }

                    // text
                    TextView text = layout.findViewById(R.id.h2);
                    // A missing "text" key shows an empty string.
                    text.setText(instruction.optString("text"));

                    LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only index 0 gets the taller top margin, so if that entry is not an object
                    // no row gets it. On a tablet layout the first row has top 150 and bottom 50,
                    // and every other row has 50 and 50. These values are pixels.
                    linearLayout.setMargins(0, i == 0 && Util.isTabletLayout() ? 150 : 50, 0, 50);

                    // add the layout
                    instructionsLayout.addView(layout, linearLayout);
                }
            }
        }

        // populates the login button
        Button login = view.findViewById(R.id.m2);

        // custom button text
        login.setText(section.optString("login_button", getString(R.string.o5)));

        // click listener
        login.setOnClickListener(this::onLoginClicked);
    }

}

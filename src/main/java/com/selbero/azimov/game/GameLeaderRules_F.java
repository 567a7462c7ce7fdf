package com.selbero.azimov.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.model.Theme;

/**
 * The view inside of the leader board to provide users a way to reference / understand the rules
 */
public class GameLeaderRules_F extends Azimov_F {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.s0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // gets the context
        Context context = Controller.getAppContext();

        // creates the header in the first view
        GameHeader_F header = new GameHeader_F();

        // create the transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.X1, header);

        // load the fragment
        transaction.commit();

        // gets the HTML
        String html = SEMANTICS.actionsRules();
        // Without rules HTML the web view is left untouched, including its background colour. Only
        // links right after a double quote are rewritten: href="///x" becomes
        // href="<R.string.G0>:///x".
        if (html != null) {
            // prefixes the links starting with "/// with the localized application scheme
            html = html.replaceAll("\"\\/\\/\\/", "\"" + getString(R.string.G0) + ":///");

            // base 64 encode
            html = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);

            // found the web view and load data
            WebView webview = view.findViewById(R.id.u2);
            // The markup is handed over base64 encoded with the matching "base64" flag, so
            // characters such as '#' or '%' are not read as URL syntax.
            webview.loadData(html, "text/html", "base64");

            // updates the background color
            webview.setBackgroundColor(Theme.getCachedColor(context, "game_rules_bgColor", true));
        }
    }

}

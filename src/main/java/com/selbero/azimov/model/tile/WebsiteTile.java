/*
 * A tile that links to a URL, where getNav sends relative or app-scheme URLs straight to a Nav
 * built from the parsed Uri, and sends every other URL to the "/web" route as its target.
 */
package com.selbero.azimov.model.tile;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

/**
 * Tile linked to a website
 */
public class WebsiteTile extends BaseTile{

    /**
     * The url to the website to link to
     */
    private final String url;

	public WebsiteTile(String title, String url) {
		super(title);
		this.url = url;
	}

	@Override
	public Nav getNav() {
		Uri uri = Uri.parse(url);
		final Context ctx = Controller.getAppContext();
		final String scheme = ctx.getString(R.string.appScheme);
		// A URL with an http or https scheme fails both checks and falls through to the web route.
		if(uri.isRelative() || scheme.equals(uri.getScheme())){
			return new Nav(uri);
		}

		final Nav nav = new Nav("/web");
		nav.setTargetUrl(url);
		return nav;
	}
	
	@Override
	public boolean isAvailable(Context context) {
		return true;
	}

	@Override
	protected String getBackgroundKey() {
		return "my_profile_website_bg";
	}
}

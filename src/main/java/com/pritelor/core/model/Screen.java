/*
 * Builds a screen's path from a possibly templated, pipe-separated title and keeps the uriParams
 * entries whose keys are in the restriction set, alongside the tab options as given.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen {

	private String path;
	private JSONArray options;
	private Map<String, String> semantics = new HashMap();
	private static final CharSequence SEMANTICS_PREFIX = "SEMANTICS_";

	/**
	 * resolvePath must run first, because the JSON error log in loadSemantics prints the path.
	 */
	public Screen(Nav nav, String title, String uriParams, Set<String> restriction, JSONArray tabs) {
		this.resolvePath(nav, title);
		this.loadSemantics(uriParams, restriction);
		this.options = tabs;
	}

	public Screen(Nav nav, Set<String> restriction, ScreenItem screenItem) {
		this(
				nav,
				screenItem.getTitle(),
				screenItem.getUriParams(),
				restriction,
				screenItem.getTabs()
		);
	}

	/**
	 * Keys not in restriction are dropped; on malformed JSON the error is logged and any entries
	 * already copied stay.
	 */
	private void loadSemantics(String uriParams, Set<String> restriction) {
		if (!TextUtils.isEmpty(uriParams)) {
			try {
				JSONObject uriParamsObj = new JSONObject(uriParams);
				Iterator<String> i = uriParamsObj.keys();

				while (i.hasNext()) {
					String key = i.next();
					if (restriction.contains(key)) {
						this.semantics.put(key, uriParamsObj.getString(key));
					}
				}
			} catch (JSONException e) {
				Log.verbose("Screen", this.path + ": " + e.getMessage());
			}
		}

	}

	private void resolvePath(Nav nav, String title) {
		String path = this.resolveSemanticPath(nav, title);
		this.path = path == null ? "" : path;
	}

	/**
	 * Takes the first part that either lacks SEMANTICS_ or names a non-empty setting, which
	 * replaces it: with setting SEMANTICS_A empty, "SEMANTICS_A|Agenda" gives "Agenda". If no part
	 * qualifies, title stays whole, still contains the prefix and becomes empty.
	 */
	private String resolveSemanticPath(Nav nav, String title) {
		// A null or empty title is returned as is; resolvePath maps null to the empty string.
		if (TextUtils.isEmpty(title)) {
			return title;
		} else {
			DataObject dataObject = nav.getDataObject();
			if (dataObject != null) {
				title = dataObject.parseTemplate(Controller.getAppContext(), title, null, false);
			}

			// The pipe is escaped because split takes a regular expression.
			String[] titleParts = title.split("\\|");
			int length = titleParts.length;

			for (int index = 0; index < length; ++index) {
				String titlePart = titleParts[index];
				String rawIgnoredValue;
				if (titlePart.contains(SEMANTICS_PREFIX)) {
					rawIgnoredValue = Settings.getString(titlePart);
					if (TextUtils.isEmpty(rawIgnoredValue)) {
						continue;
					}

					titlePart = rawIgnoredValue;
				}

				title = titlePart;
				break;
			}

			if (title.contains(SEMANTICS_PREFIX)) {
				title = "";
			}

			return title;
		}
	}

	public Map<String, String> getSemantics() {
		return this.semantics;
	}

	public JSONArray getOptions() {
		return this.options;
	}

	public String getPath() {
		return this.path;
	}

}

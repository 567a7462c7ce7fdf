package com.selbero.azimov.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * The Theme class is a data abstraction class for obtaining resources and
 * styles for the application.
 *
 */
public class Theme extends DataObject {

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////
	// Private Members
	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	private static final String[] trueValues = new String[] { "1", "true", "yes" };
	private static final String[] falseValues = new String[] { "0", "false",  "no" };

	/**
	 * Each cache is keyed by theme name and shared across the process. A key that is present with
	 * a null value means "already looked up, nothing found". The getters check containsKey so such
	 * a miss is not retried, including through reflection, until clearCache runs. Each map is
	 * synchronized per call only, so two threads can both miss and both fill the same key.
	 */
	private static final Map<String, Integer> colorCache = Collections.synchronizedMap(new HashMap<String, Integer>());
	private static final Map<String, Float> floatCache = Collections.synchronizedMap(new HashMap<String, Float>());
	private static final Map<String, Integer> intCache = Collections.synchronizedMap(new HashMap<String, Integer>());
	private static final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, Boolean> flagCache = Collections.synchronizedMap(new HashMap<String, Boolean>());
	private static final Map<String, String> imageCache = Collections.synchronizedMap(new HashMap<String, String>());

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	/**
	 * Get a Drawable by looking up key in the theme.
	 * 
	 * A key starting with # or 0x is parsed as a color. Otherwise the key is
	 * looked up as an image and then as a color in the cache. If that returns
	 * null and reflect is true, the key is looked up via reflection, first as
	 * a drawable and then as a color.
	 * 
	 * @param key     the theme key
	 * @param reflect whether to fall back to reflection
	 * @return the drawable, or null if not found
	 */
	public static Drawable getDrawable(String key, boolean reflect) {
		// Lookup order is: literal color, theme image, theme color, then, with reflect set, a
		// resource drawable and a resource color. An empty or null key skips the theme lookups but
		// can still reach reflection.
		Context context = Controller.getAppContext();
		Drawable res = null;
		if (!TextUtils.isEmpty(key)) {

			if (key.startsWith("#") || key.startsWith("0x")) {
				// save the special case of just declaring a color
				key = key.replace("0x", "#");
				try {
					return new ColorDrawable(Color.parseColor(key));
				} catch (IllegalArgumentException e) {
					Log.errorWithThrowable("Theme", "Illegal color", e);
				}
				return null;
			} else {
				// otherwise get key as image or color from cache
				String val = imageCache.get(key);
				if (val != null) {
					// Image values are either http(s) URLs or drawable resource names. A value
					// that loads nothing falls through to the color cache for the same key.
					res = loadDrawable(context, val);
				}

				if (res == null) {
					// didn't get a drawable, check if key is a color found in
					// theme file
					Integer color = colorCache.get(key);
					if (color != null) {
						return new ColorDrawable(color.intValue());
					}
				}
			}
		}

		if (reflect) {
			// look up key as a drawable via reflection if not yet found
			if (res == null) {
				res = Reflect.getDrawable(context, key);
			}

			// finally look up key as a color via reflection if not yet found
			if (res == null) {
				Integer color = Reflect.getColor(context, key);
				// A reflected color of 0 counts as not found, so fully transparent black never
				// comes from this path.
				if (color != null && color != 0) {
					return new ColorDrawable(color);
				}
			}
		}
		return res;
	}

	/**
	 * Returns null for an empty value. URLs are decoded from the file cache, and any other value
	 * is treated as a drawable resource name.
	 */
	private static Drawable loadDrawable(Context context, String val) {
		if (TextUtils.isEmpty(val)) return null;

		Drawable res = null;
		if (val.startsWith("http://") || val.startsWith("https://")) {
			// val is an URL, attempt to decode image
			Bitmap bm = loadBitmap(val);
			if (bm != null) {
				res = ImageUtil.toDrawable(context, bm);
			}
		} else {
			res = Reflect.getDrawable(context, val);
		}
		return res;
	}

	/**
	 * Return a {@link Drawable} from resource id. If a theme drawable exists for
	 * the resource name then that Drawable is returned.
	 *
	 * @param context the context
	 * @param resId   the resource id
	 * @return the drawable by id
	 */
	public static Drawable getDrawableById(Context context, int resId) {
		// Theme states named after the resource entry name take priority over the packaged
		// drawable. There is no reflection here, so only theme-table entries can override.
		Drawable res = getStateListDrawable(getResourceName(resId), false);
		if (res == null) {
			try {
				res = ContextCompat.getDrawable(context, resId);
			} catch (Resources.NotFoundException e) {
				// no such resource, return null
			}
		}
		return res;
	}

	/**
	 * Gets state list drawable.
	 *
	 * @param key     the key
	 * @param reflect the reflect
	 * @return the state list drawable
	 */
	public static StateListDrawable getStateListDrawable(String key, boolean reflect) {
		// StateListDrawable uses the first state set that matches, so the order of the addState
		// calls is the precedence: pressed beats checked, selected, focused and disabled.
		StateListDrawable res = new StateListDrawable();
		boolean found = false;

		Drawable d = getDrawable(key + "_pressed", reflect);
		if (d != null) {
			res.addState(new int[] { android.R.attr.state_pressed }, d);
			found = true;
		}
		d = getDrawable(key + "_checked", reflect);
		if (d != null) {
			res.addState(new int[] { android.R.attr.state_checked }, d);
			found = true;
		}
		d = getDrawable(key + "_selected", reflect);
		if (d != null) {
			res.addState(new int[] { android.R.attr.state_selected }, d);
			found = true;
		}
		d = getDrawable(key + "_focused", reflect);
		if (d != null) {
			res.addState(new int[] { android.R.attr.state_focused }, d);
			found = true;
		}
		d = getDrawable(key + "_disabled", reflect);
		if (d != null) {
			// A negative attribute means "not enabled".
			res.addState(new int[] { -android.R.attr.state_enabled }, d);
			found = true;
		}
		// The normal state also acts as default/background state for the
		// StateListDrawable.
		d = getDrawable(key + "_normal", reflect);
		if (d != null) {
			// The empty state set matches everything, so it has to stay last or it would hide
			// every state added after it.
			res.addState(new int[] {}, d);
			found = true;
		}

		// Returns null when none of the six variants exists, so callers can fall back. An empty
		// StateListDrawable is never returned.
		if (found) {
			return res;
		} else {
			return null;
		}
	}

    /**
     * Returns a Uri to the image resource.
     *
     * @param key The theme key.
     * @return Uri
     */
    public static Uri getImageUri(String key) {
        Uri result = null;
        if (!TextUtils.isEmpty(key)) {
            // A key that is already a URL is returned as a Uri without any theme lookup.
            if (key.startsWith("http://") || key.startsWith("https://")) {
                result = Uri.parse(key);
            } else {
                // The theme image mapped to the key takes priority over a drawable resource with
                // the key's own name.
                String val = imageCache.get(key);
                if (!TextUtils.isEmpty(val)) {
                    if (val.startsWith("http://") || val.startsWith("https://")) {
                        result = Uri.parse(val);
                    } else {
                        /**
                         * Treat related drawable values as locally stored resources
                         */
                        int resourceId = Reflect.getIdentifier("drawable", val);
                        if (resourceId > 0) {
                            result = buildResourceUri(val);
                        }
                    }
                }
                if (result == null) {
                    /**
                     * Treat related drawable values as locally stored resources
                     */
                    int resourceId = Reflect.getIdentifier("drawable", key);
                    if (resourceId > 0) {
                        result = buildResourceUri(key);
                    }
                }
            }
        }
        return result;
    }

    private static Uri buildResourceUri(String name) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(Controller.getAppContext().getPackageName())
                .appendPath("drawable")
                .appendPath(name)
                .build();
    }
    
    /**
     * Get a resource entry name using the App Context
     * 
     * @param resourceId the resource id
     * @return the resource entry name
     */
    public static String getResourceName(int resourceId) {
    	Context context = Controller.getAppContext();

    	return getResourceEntryName(context, resourceId);
    }

	/**
	 * Gets resource entry name.
	 *
	 * @param codeContext the code context
	 * @param resourceId     the resource id
	 * @return the resource entry name, or null if the context is null
	 */
	public static String getResourceEntryName(Context codeContext, int resourceId) {
		if (codeContext != null) {
			return codeContext.getResources().getResourceEntryName(resourceId);
		}
		return null;
	}

	/**
	 * Gets resource type name.
	 *
	 * @param context  the context
	 * @param resourceId the resource id
	 * @return the resource type name
	 */
	public static String getResourceTypeName(Context context, int resourceId) {
		return context.getResources().getResourceTypeName(resourceId);
	}

	/**
	 * Get an Integer by looking up key in the theme and falling back to the
	 * integer resource defaultResId.
	 * 
	 * @param context
	 *            not used.
	 * @param key
	 *            the theme key
	 * @param defaultResId
	 *            the integer resource used as default
	 * @return the int theme resource.
	 */
	public static int getIntOrDefault(Context context, String key, int defaultResId) {
		// context is ignored; the lookup uses the app context inside getIntFromResource.
		return getIntFromResource(key, defaultResId);
	}

	/**
	 * Get a flag from this theme looking in cache first, then falling back to
	 * using def
	 * 
	 * @param key
	 *            the flag to lookup
	 * @param def
	 *            default flag to return if not found in Cache
	 * @return boolean theme value of key
	 */
	public static boolean getFlag(String key, boolean def) {
		Boolean nullable = flagCache.get(key);
		// Lookup order is: flags table, then a string entry with the same key parsed as a flag,
		// then reflection. The outcome is cached even when null. After that, later calls return
		// the cached flag whatever def they pass, or their own def if the cached value was null.
		if (nullable == null && !flagCache.containsKey(key)) {
			nullable = parseFlag(stringCache.get(key));
			if (nullable == null) {
				nullable = Reflect.getFlag(key, def);
			}
			flagCache.put(key, nullable);
		}
		return nullable != null ? nullable.booleanValue() : def;
	}

	/**
	 * Get a String value from the cache/reflection.
	 * 
	 * @param key
	 *            the string to lookup
	 * @return The String value from cache or looked up via reflection
	 */
	public static String getString(String key) {

		return getStringOrReflect(key, true);
	}

	/**
	 * Gets string or reflect.
	 *
	 * @param key    the key
	 * @param reflect the reflect
	 * @return the string or reflect
	 */
	public static String getStringOrReflect(String key, boolean reflect) {
		String cached = stringCache.get(key);
		// With reflect false, a miss is cached as null, so a later call with reflect true for the
		// same key will not reflect.
		if (cached == null && !stringCache.containsKey(key)) {

			if (reflect) {
				if (cached == null) {
					cached = Reflect.getString(key);
				}
			}

			stringCache.put(key, cached);
		}
		return cached;
	}

	/**
	 * Gets float from resource.
	 *
	 * @param context    the context
	 * @param resourceId the resource id
	 * @return the float from resource
	 */
	private static float getFloatFromResource(Context context, int resourceId) {
		TypedValue tv = new TypedValue();
		// Passing true resolves references. getFloat requires the final value to be a float
		// resource.
		context.getResources().getValue(resourceId, tv, true);
		return tv.getFloat();
	}

	/**
	 * Parse flag boolean.
	 *
	 * @param value the value
	 * @return the boolean
	 */
	private static Boolean parseFlag(String value) {
		Boolean nullable = null;

		// Matching is case-insensitive: "Yes" and "TRUE" give TRUE, "0" and "No" give FALSE. Any
		// other text, or null or empty, gives null so callers can fall back.
		if (Util.isNotEmpty(value)) {
			// parse the truths
			for (String trueValue : trueValues) {
				if (value.equalsIgnoreCase(trueValue)) {
					return Boolean.TRUE;
				}
			}

			// parse the falses
			for (String falseValue : falseValues) {
				if (value.equalsIgnoreCase(falseValue)) {
					return Boolean.FALSE;
				}
			}
		}

		return nullable;
	}

	/**
	 * Parse color integer.
	 *
	 * @param val theme value, a # is prefixed if missing
	 * @return the integer
	 */
	// Returns a colour from a format defined as #FFFFFFFF (Alpha RGB)
	public static Integer parseColor(String val) {

		if (val != null) {
			// Adds a missing "#", so "FF8800" becomes "#FF8800". A parse failure is logged at
			// debug level and returns null.
			String defaultVal = val.startsWith("#") ? val : "#" + val;
			try {
				return Color.parseColor(defaultVal);
			} catch (IllegalArgumentException e) {
				Log.debug("Theme", "parseColor:" + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Applies a tint to a drawable using the color provided
	 *
	 * @param context    the context
	 * @param drawable   the drawable
	 * @param colorResId the color resource
	 */
	@Override
	public String getTableName() {
		return "theme";
	}

	@Override
	protected void load() {
		// Theme is read through its static members: instances never load themselves.
		throw new AbstractMethodError();
	}

	public static void applyTint(Context context, Drawable drawable, @ColorRes int colorResId) {
		ViewUtil.tintDrawable(drawable, Theme.getColor(context, colorResId));
	}

	/**
	 * Load from database.
	 */
	public static void loadFromDatabase() {

		// Loads only rows for android or all platforms that are marked pre-main. A later row with
		// the same name overwrites the earlier one in its cache. The types font_spec, font and
		// size are not cached here.
		SqliteDB db = Database.getSqliteDb();
		Cursor cur = null;

		if (db != null) {
			try {
				cur = db
						.rawQuery("SELECT name, type, value, resolution FROM theme WHERE (os='android' OR os='all') AND requirement='pre-main'");

				while (cur.moveToNext()) {
					String name = cur.getString(0);
					String type = cur.getString(1);
					String value = cur.getString(2);
					cur.getString(3);

					TYPE themeType = TYPE.fromString(type);
					if (themeType == null) {
						Log.info("Theme", "Unrecognised theme type " + type);
						continue;
					}
					switch (themeType) {
					case dimen:
						Float parsedFloat;
						try {
							// A dimen is offered to both caches. "12" is stored as 12.0 and as 12,
							// while "12.5" is stored only as 12.5 because Integer.parseInt rejects
							// it. Unparseable values are skipped silently.
							parsedFloat = Float.valueOf(value);
							floatCache.put(name, parsedFloat);
						} catch (NumberFormatException e) {
						}

						Integer parsedInt;
						try {
							parsedInt = Integer.parseInt(value);
							intCache.put(name, parsedInt);
						} catch (NumberFormatException e) {
						}
						break;

                    case color:
                        // An unparseable color is stored as null. That marks the key as resolved
                        // and blocks the reflection fallback in getCachedColor.
                        Integer color = parseColor(value);
                        colorCache.put(name, color);
                        break;

					case flag:
						Boolean flag = parseFlag(value);
						// Unlike colors, an unparseable flag is not stored, so getFlag can still
						// try the string cache and reflection.
						if (flag != null) {
							flagCache.put(name, flag);
						}
						break;

					case string:
						stringCache.put(name, value);
						break;

					case image:
						imageCache.put(name, value);
						break;

					default:
						break;
					}

				}
			} catch (SQLiteException e) {
				Log.debug("Theme", e.getMessage());
			} finally {
				// Runs even when the query throws; only SQLiteException is caught.
				DatabaseUtil.closeQuietly(cur);
			}
		}
	}

	/** Clears all caches */
	public static void clearCache() {
		// This also removes cached misses, so keys that missed before will be looked up again,
		// including through reflection.
		colorCache.clear();
		floatCache.clear();
		intCache.clear();
		stringCache.clear();
		flagCache.clear();
		imageCache.clear();
	}

	/**
	 * Preload assets.
	 *
	 * @param callback the callback
	 */
	public static void preloadAssets(final OnFinishListener callback) {
        // With no event id, or in multi-event mode, the callback fires synchronously on the
        // caller's thread with false and nothing is downloaded.
        if (TextUtils.isEmpty(Model.getEventId())) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
		if (MultiEventMode.isActive()) {
			if (callback != null) {
				callback.onFinish(false);
			}
			return;
		}

        ThreadManager.getInstance().runInBackground(() -> {
            SqliteDB db = Database.getSqliteDb();
            Cursor c = null;
            boolean result = false;
			// A missing theme table or a failed query leaves c null, and the callback then reports
			// false.
			if (db != null && SqliteDB.tableExists(db, "theme")) {
				try {
					String query = "SELECT value FROM theme WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') "
							+ "AND requirement='pre-main'";
					c = db.rawQuery(query);
				} catch (SQLException e) {
					// a failed query leaves the cursor null
				}
			}

			if (c != null) {
				try {
                    // The assignment is deliberate. No URL rows gives false. Otherwise the result
                    // stays true only while every download returns a file; for example, three rows
                    // with one failure give false.
                    if (result = (c.getCount() > 0)) {
                        while (c.moveToNext()) {
                            String url = c.getString(0);
                            File f = FileCache.getInstance().downloadFileSync(url);
                            result &= f != null;
                        }
                    }
				} catch (Throwable e) {
					Log.errorWithThrowable("Theme", "Error downloading assets", e);
				} finally {
					DatabaseUtil.closeQuietly(c);
				}
			}

            // Copied into an effectively final local for the lambda. The callback is always posted
            // to the UI thread.
            boolean finalResult = result;
			Util.runOnMainThread(() -> {
				if (callback != null) {
					callback.onFinish(finalResult);
				}
			});
		});
	}

	/**
	 * Load bitmap.
	 *
	 * @param val the val
	 * @return the bitmap
	 */
	private static Bitmap loadBitmap(String val) {
		if (val != null) {

			// Only the file cache is consulted here; preloadAssets is what downloads theme URLs.
			// Decode failures are logged and give null.
			File f = FileCache.getInstance().getFileIfExists(val);
			if (f != null) {
				try {
					return ImageUtil.decodeFile(f.getPath(), ImageUtil.getDecodeOptions());
				} catch (Throwable e) {
					Log.error("Theme", e.getMessage());
				}
			}
		}

		return null;
	}

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////
	// Getters
	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	/**
	 * Get a Color value from the cache or the color resource.
	 * 
	 * @param context
	 *            The context on which to call getResources().
	 * @param colorRes
	 *            the color resource to lookup
	 * @return The Color value from cache or the value of the color resource
	 */
	@ColorInt
	public static int getColor(Context context, @ColorRes int colorRes) {
		// No reflection here: only a theme-table color named after the resource overrides it, and
		// a miss is cached as null under that name.
		Integer color = getCachedColor(context, getResourceName(colorRes), false);
		if (color == null) {
			color = ContextCompat.getColor(context, colorRes);
		}
		return color;
	}

	/**
	 * Gets cached color.
	 *
	 * @param context  the context
	 * @param key      the key
	 * @param reflect the reflect
	 * @return the cached color
	 */
	public static Integer getCachedColor(Context context, String key, boolean reflect) {
		Integer cached = colorCache.get(key);

		if (cached == null && !colorCache.containsKey(key)) {

			if (reflect) {
				cached = Reflect.getColor(context, key);
			}

			colorCache.put(key, cached);
		}
		return cached;

	}

	/**
	 * Get a Float value from the cache/reflection or a default value.
	 * 
	 * @param key
	 *            the theme key
	 * @param def
	 *            The default value
	 * @return The Float value from cache or looked up via reflection or after
	 *         that use default value
	 */
	public static float getFloat(String key, float def) {
		Float obj = getCachedFloat(key, true);
		return obj == null ? def : obj.floatValue();
	}

	/**
	 * Get a Float value from the cache/reflection or a resource.
	 * 
	 * @param key
	 *            the theme key
	 * @param integerResourceId
	 *            The default value as an Resource Id
	 * @return The Float value from cache or looked up via reflection or from
	 *         the resource
	 */
	public static float getFloatOrResource(String key, int integerResourceId) {
		Float obj = getCachedFloat(key, true);
		// The fallback must be a float resource despite the parameter name.
		return obj == null ? getFloatFromResource(Controller.getAppContext(), integerResourceId) : obj.floatValue();
	}

	/**
	 * Gets cached float.
	 *
	 * @param key      the key
	 * @param reflect the reflect
	 * @return the cached float
	 */
	public static Float getCachedFloat(String key, boolean reflect) {
		Float cached = floatCache.get(key);
		if (cached == null && !floatCache.containsKey(key)) {

			if (reflect) {
				cached = Reflect.getFloat(key);
			}

			floatCache.put(key, cached);
		}
		return cached;
	}

	/**
	 * Get an integer value from the cache/reflection or a default value.
	 * 
	 * @param key
	 *            the theme key
	 * @param integerResourceId
	 *            The default value
	 * 
	 * @return The integer theme resource.
	 */
	public static int getIntOrResource(String key, int integerResourceId) {
		Integer obj = getCachedInt(key, true);
		// The second argument is returned unchanged on a miss, so callers pass a value already
		// read from resources.
		return obj == null ? integerResourceId : obj.intValue();
	}

	/**
	 * Gets cached integer.
	 * 
	 * @param key
	 *            the theme key
	 * @param reflect
	 *            whether to fall back to reflection
	 * 
	 * @return The integer theme resource.
	 */
	public static Integer getCachedInt(String key, boolean reflect) {
		Integer cached = intCache.get(key);
		if (cached == null && !intCache.containsKey(key)) {

			if (reflect) {
				cached = Reflect.getInteger(key);
			}

			intCache.put(key, cached);
		}
		return cached;
	}

	/**
	 * Get the integer theme value named after the given integer resource,
	 * falling back to the resource value.
	 * 
	 * @param integerResourceId
	 *            The default value as an Resource Id
	 * 
	 * @return The integer theme resource.
	 */
	public static int getIntResource(int integerResourceId) {
		Context context = Controller.getAppContext();
		// The resource value is read even when the theme overrides it. getInteger throws
		// Resources.NotFoundException if the id is not an integer resource.
		int defaultRes = context.getResources().getInteger(integerResourceId);
		return getIntOrResource(getResourceName(integerResourceId), defaultRes);
	}

	/**
	 * Get the integer theme value for key, falling back to the value of the
	 * given integer resource.
	 * 
	 * @param key
	 *            the theme key
	 * @param integerResourceId
	 *            The default value as an Resource Id
	 * @return The integer theme resource.
	 */
	public static int getIntFromResource(String key, int integerResourceId) {
		int defaultValue = Controller.getAppContext().getResources().getInteger(integerResourceId);
		return getIntOrResource(key, defaultValue);
	}

	/**
	 * Returns a dimension represented as a floating point number.
	 *
	 * @param str The theme key of the dimension.
	 * @param dim The dimension resource used as default.
	 * @return The dimension represented as a floating point number.
	 */
	public static float getDimensionFallback(String str, int dim) {
		// The fallback is the resource's pixel size run through Util.pxToDp, so theme values for
		// this key are expected in that same unit.
		return getFloat(str, Util.pxToDp(Controller.getAppContext().getResources().getDimensionPixelSize(dim)));
	}

	/**
	 * The type Get dimension.
	 */
	public static class GetDimension {

		/**
		 * Keys are tried in insertion order and the first hit wins. For each key, the prefixed and
		 * suffixed form is tried first, with reflection; for example, prefix "home_" and key
		 * "margin" give "home_margin". The bare key reflects only when no resource is set, because
		 * the resource is the final fallback.
		 */
		ArrayList<String> keys = new ArrayList<String>();
		String prefix = "";
		String suffix = "";
		int resourceId;
		Float defaultValue;
		private String resourceName;
		Context context;
		private GetDimension(Context context) {
			this.context = context;
		}

		/**
		 * Create get dimension.
		 *
		 * @param context the context
		 * @return the get dimension
		 */
		public static GetDimension create(Context context) {
			return new GetDimension(context);
		}

		/**
		 * Resolve float float.
		 *
		 * @return the float
		 */
		public Float resolveFloat() {
			Float result = null;

			for (String k : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getCachedFloat(prefix + k + suffix, true);
				}
				if (result == null) {
					result = getCachedFloat(k, resourceId == 0);
				}
				if (result != null) {
					break;
				}
			}

			if (result == null && defaultValue != null) {
				result = Float.valueOf(defaultValue);
			}

			if (result == null && resourceId != 0) {
				// getDimension returns a density-scaled pixel value, while resolveDimensionPixels
				// returns the Util.pxToDp form of the same resource.
				result = Float.valueOf(context.getResources().getDimension(resourceId));
			}
			return result;
		}

		/**
		 * Resolve integer integer.
		 *
		 * @return the integer
		 */
		public Integer resolveInteger() {
			Integer result = null;

			for (String k : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getCachedInt(prefix + k + suffix, true);
				}
				if (result == null) {
					// The bare key is read from the float cache and truncated, so 12.7 gives 12.
					Float r = getCachedFloat(k, resourceId == 0);
					if (r != null) {
						result = Integer.valueOf(r.intValue());
					}
				}
				if (result != null) {
					break;
				}
			}

			if (result == null && resourceId != 0) {
				result = Integer.valueOf(context.getResources().getInteger(resourceId));
			}
			return result;
		}

		/**
		 * Resolve int int.
		 *
		 * @return the int
		 */
		public int resolveInt() {
			// Unboxing throws NullPointerException when nothing resolves, that is, no matching
			// key, no default and no resource.
			return resolveFloat().intValue();
		}

		/**
		 * Resolve pixels.
		 *
		 * @return the float
		 */
		public Float resolveDimensionPixels() {
			Float result = null;
			for (String k : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getCachedFloat(prefix + k + suffix, true);
				}
				if (result == null) {
					result = getCachedFloat(k, resourceId == 0);
				}
				if (result != null) {
					break;
				}
			}

			if (result == null && defaultValue != null) {
				result = Float.valueOf(defaultValue);
			}

			if (result == null && resourceId != 0) {
				result = Float.valueOf(Util.pxToDp(context.getResources().getDimensionPixelSize(resourceId)));
			}
			return result;
		}

		/**
		 * Sets prefix.
		 *
		 * @param prefix the prefix
		 * @return the prefix
		 */
		public GetDimension setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		/**
		 * Sets resource.
		 *
		 * @param resourceId the resource id
		 * @return the resource
		 */
		public GetDimension setResource(int resourceId) {
			this.resourceId = resourceId;
			// Id 0 means "no resource": no key is added, and bare-key lookups may reflect.
			if (resourceId != 0) {
				resourceName = getResourceEntryName(context, resourceId);
				keys.add(resourceName);
			}
			return this;
		}

		/**
		 * Sets suffix.
		 *
		 * @param suffix the suffix
		 * @return the suffix
		 */
		public GetDimension setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}
	}

	/**
	 * The type Get color.
	 */
	public static class GetColor {

		ArrayList<String> keys = new ArrayList<String>();
		String prefix = "";
		String suffix = "";
		int resourceId;
		Context context;
		private GetColor(Context context) {
			this.context = context;
		}

		/**
		 * Create get color.
		 *
		 * @param context the context
		 * @return the get color
		 */
		public static GetColor create(Context context) {
			return new GetColor(context);
		}

		/**
		 * Uses the same key order as GetDimension, but returns null instead of falling back to the
		 * resource.
		 */
		private Integer resolveColorOrNull() {
			Integer result = null;
			for (String k : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getCachedColor(context, prefix + k + suffix, true);
				}
				if (result == null) {
					result = getCachedColor(context, k, resourceId == 0);
				}
				if (result != null) {
					break;
				}
			}
			return result;
		}

		/**
		 * Resolve color int.
		 *
		 * @return the int
		 */
		public Integer resolve() {
			Integer result = resolveColorOrNull();
			if (result == null) {
				result = Reflect.getColorForResource(context, this.resourceId);
			}
			return result;
		}

		/**
		 * Sets prefix.
		 *
		 * @param prefix the prefix
		 * @return the prefix
		 */
		public GetColor setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		/**
		 * Resolve or throw int.
		 *
		 * @return the int
		 */
		@ColorInt
		public int resolveOrThrow() {

			// A resource is required as the final fallback. Without one this throws instead of
			// returning null.
			if (resourceId == 0) {
				throw new IllegalStateException("No default color resource provided");
			}

			Integer result = resolveColorOrNull();

			if (result == null) {
				result = context.getColor(resourceId);
			}

			return result;
		}

		/**
		 * Sets resource.
		 *
		 * @param resourceId the resource id
		 * @return the resource
		 */
		public GetColor setResource(int resourceId) {
			this.resourceId = resourceId;
			keys.add(getResourceName(resourceId));
			return this;
		}

		/**
		 * Sets suffix.
		 *
		 * @param suffix the suffix
		 * @return the suffix
		 */
		public GetColor setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}
	}

	/**
	 * The type Drawable builder.
	 */
	public static class DrawableBuilder {

		private ArrayList<String> keys = new ArrayList<String>();
		private String prefix = "";
		private String suffix = "";
		private int resourceId;
		private int tint;
		private String resourceName;
		private Context context;
		private DrawableBuilder(Context context) {
			this.context = context;
		}

		/**
		 * For resource drawable builder.
		 *
		 * @param resourceId the resource id
		 * @return the drawable builder
		 */
		public static DrawableBuilder forResource(int resourceId) {
			DrawableBuilder b = new DrawableBuilder(Controller.getAppContext());
			b.setResource(resourceId);
			return b;
		}

		/**
		 * Create drawable builder.
		 *
		 * @param context the context
		 * @return the drawable builder
		 */
		public static DrawableBuilder create(Context context) {
			return new DrawableBuilder(context);
		}

		/**
		 * For key drawable builder.
		 *
		 * @param key the key
		 * @return the drawable builder
		 */
		public static DrawableBuilder forKey(String key) {
			DrawableBuilder b = new DrawableBuilder(Controller.getAppContext());
			b.addKey(key);
			return b;
		}

		/**
		 * Build the drawable.
		 *
		 * @return the drawable
		 */
		public Drawable build() {
			// For each key, the prefixed and suffixed name is tried with reflection, then the bare
			// name. The bare name reflects only when there is no resource or the resource is a
			// color; a drawable resource is loaded directly afterwards instead.
			if (context == null) {
				context = Controller.getAppContext();
			}
			Drawable result = null;
			String resourceTypeName = null;
			if (resourceId != 0) {
				resourceTypeName = getResourceTypeName(context, resourceId);
			}
			for (String k : keys) {
				// Java concatenates null as "null", so a null prefix or suffix is set to "" to
				// avoid keys like "nullicon".
				if (prefix == null) {
					prefix = "";
				}

				if (suffix == null) {
					suffix = "";
				}
				result = getDrawable(prefix + k + suffix, true);
				if (result == null) {
					result = getDrawable(k, resourceName == null || TextUtils.equals(resourceTypeName, "color"));
				}
				if (result != null) {
					break;
				}
			}

			if (result == null && resourceId != 0) {
				if (TextUtils.equals(resourceTypeName, "drawable")) {
					result = AppCompatResources.getDrawable(context, resourceId);
				} else if (TextUtils.equals(resourceTypeName, "color")) {
					Integer color = Reflect.getColorForResource(context, resourceId);
					if (color != null) {
						result = new ColorDrawable(color.intValue());
					}
				}
			}
			// A tint of 0 means no tint. wrap plus mutate keep the tint from changing the shared
			// state of other drawables loaded from the same resource.
			if (result != null && tint != 0) {
				result = DrawableCompat.wrap(result);
				DrawableCompat.setTint(result.mutate(), tint);
			}
			return result;
		}

		/**
		 * Add key drawable builder.
		 *
		 * @param key the key
		 * @return the drawable builder
		 */
		public DrawableBuilder addKey(String key) {
			keys.add(key);
			return this;
		}

		/**
		 * Sets prefix.
		 *
		 * @param prefix the prefix
		 * @return the prefix
		 */
		public DrawableBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		/**
		 * Sets resource.
		 *
		 * @param resourceId the resource id
		 * @return the resource
		 */
		public DrawableBuilder setResource(int resourceId) {
			this.resourceId = resourceId;
			if (resourceId != 0) {
				resourceName = getResourceName(resourceId);
				keys.add(resourceName);
			}
			return this;
		}

		/**
		 * Sets suffix.
		 *
		 * @param suffix the suffix
		 * @return the suffix
		 */
		public DrawableBuilder setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}

		/**
		 * Sets tint.
		 *
		 * @param color the color
		 * @return the tint
		 */
		public DrawableBuilder setTint(@ColorInt int color) {
			tint = color;
			return this;
		}
	}

	/**
	 * The enum Type.
	 */
	public enum TYPE {

		color, dimen, font_spec, font, image, size, string, flag;

		/**
		 * From string type.
		 *
		 * @param val the val
		 * @return the type
		 */
		static TYPE fromString(String val) {
			if (!TextUtils.isEmpty(val)) {
				try {
					// Locale.US keeps lowercasing independent of the device locale; for example,
					// "IMAGE" still becomes "image" under a Turkish locale. Unknown names yield
					// null, and loadFromDatabase skips those rows.
					return TYPE.valueOf(val.toLowerCase(Locale.US));
				} catch (Exception e) {
					Log.debug("Theme", "Unknown theme type " + val);
				}
			}
			return null;
		}
	}

}

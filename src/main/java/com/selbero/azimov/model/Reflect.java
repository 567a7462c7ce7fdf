package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the app's resources by type and name (names that come from the event's configuration)
 * and sets view backgrounds.
 */
public final class Reflect {

    private static final String TAG = "Reflect";

    /**
     * The resource ids found, by type and name (cleared when the app's resources may change).
     */
    public static final Map<String, Integer> cache = new ConcurrentHashMap<>();

    private Reflect() {
    }

    private static Context appContext() {
        return Controller.getAppContext();
    }

    /**
     * The id of the app's resource of the given type ("drawable", "string", ...) and name, 0 when
     * there is none.
     */
    public static int getResourceId(String type, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return 0;
        }
        String key = type + "/" + name;
        Integer cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        Context context = appContext();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        cache.put(key, id);
        return id;
    }

    public static int getIdentifier(String type, String name) {
        return getResourceId(type, name);
    }

    /**
     * The drawable resource of the given name, null when there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = getResourceId("drawable", name);
        return id != 0 ? getDrawable(context, id) : null;
    }

    /**
     * The drawable resource of the given id, null when it can't be loaded.
     */
    public static Drawable getDrawable(Context context, int resourceId) {
        try {
            return ContextCompat.getDrawable(context != null ? context : appContext(), resourceId);
        } catch (Resources.NotFoundException e) {
            Log.verbose(TAG, "drawable not found: " + resourceId);
            return null;
        }
    }

    public static Drawable getDrawableByName(Context context, String name) {
        return getDrawable(context, name);
    }

    public static Drawable loadDrawable(Context context, String name) {
        return getDrawable(context, name);
    }

    /**
     * The colour resource of the given name, null when there is none.
     */
    public static Integer getColor(Context context, String name) {
        int id = getResourceId("color", name);
        return id != 0 ? getColorForResource(context, id) : null;
    }

    /**
     * The colour resource of the given id, null when it can't be loaded.
     */
    public static Integer getColorForResource(Context context, int resourceId) {
        try {
            return ContextCompat.getColor(context != null ? context : appContext(), resourceId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The string resource of the given name, null when there is none.
     */
    public static String getString(String name) {
        int id = getResourceId("string", name);
        return id != 0 ? appContext().getString(id) : null;
    }

    public static String getStringResource(String name) {
        return getString(name);
    }

    public static String getStringByName(String name) {
        return getString(name);
    }

    /**
     * The integer resource of the given name, null when there is none.
     */
    public static Integer getInteger(String name) {
        int id = getResourceId("integer", name);
        return id != 0 ? appContext().getResources().getInteger(id) : null;
    }

    /**
     * The dimension (or float) resource of the given name, null when there is none.
     */
    public static Float getFloat(String name) {
        Resources resources = appContext().getResources();
        int id = getResourceId("dimen", name);
        if (id != 0) {
            return resources.getDimension(id);
        }
        id = getResourceId("integer", name);
        if (id != 0) {
            TypedValue value = new TypedValue();
            resources.getValue(id, value, true);
            return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : (float) value.data;
        }
        return null;
    }

    /**
     * The bool resource of the given name, def when there is none.
     */
    public static Boolean getFlag(String name, boolean def) {
        int id = getResourceId("bool", name);
        return id != 0 ? appContext().getResources().getBoolean(id) : def;
    }

    /**
     * Set (or clear, with null) a view's background.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * Set a list's background, with no cache colour so that the list stays see-through while it
     * scrolls.
     */
    public static void setListBackground(AbsListView list, Drawable drawable) {
        if (list != null) {
            list.setBackground(drawable);
            list.setCacheColorHint(0);
        }
    }

    /**
     * Set the divider drawable of a list.
     */
    public static void setListViewDrawable(ListView list, Drawable drawable) {
        if (list != null) {
            list.setDivider(drawable);
        }
    }

    /**
     * Mark a view with an id that UI tests find it by (its content description).
     */
    public static void setTestId(View view, String testId) {
        if (view != null && testId != null) {
            view.setContentDescription(testId);
        }
    }
}

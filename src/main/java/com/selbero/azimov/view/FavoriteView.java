package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.HiddenFavorite;
import com.selbero.azimov.pojo.RegistrationFavorite;
import com.selbero.azimov.pojo.UnfavoritableFavorite;

/**
 * The favorite control of a row or a detail: a star (filled when the object is a favorite),
 * optionally after a separator line; a tap toggles the favorite that the product's favorite factory
 * makes for the object.
 */
public class FavoriteView extends LinearLayout {

    private final View separator;
    private final ImageView icon;
    private DataObject dataObject;
    private Favorite favorite;
    private boolean favoriteEnabled = true;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        separator = new View(context);
        separator.setVisibility(GONE);
        addView(separator, new LayoutParams(px, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        int pad = px * 8;
        icon.setPadding(pad, pad, pad, pad);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(DataObject dataObject, String testId, FragmentActivity activity) {
        bind(dataObject, testId, activity, false);
    }

    /**
     * Show the favorite state of the object and let a tap toggle it
     *
     * @param testId           a name for the control (content description), may be empty
     * @param separatorEnabled whether the separator line shows
     */
    public void bind(DataObject dataObject, String testId, FragmentActivity activity, boolean separatorEnabled) {
        this.dataObject = dataObject;
        this.favorite = Product.getInstance().createFavoriteFactory().createFavorite(dataObject);
        separator.setVisibility(separatorEnabled ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(testId)) {
            setContentDescription(testId);
        }
        if (favorite instanceof HiddenFavorite) {
            setVisibility(GONE);
            setOnClickListener(null);
            return;
        }
        setVisibility(VISIBLE);
        if (favorite instanceof UnfavoritableFavorite) {
            setOnClickListener(null);
            setClickable(false);
        } else if (favorite instanceof RegistrationFavorite) {
            setOnClickListener(((RegistrationFavorite) favorite).getClickListener(activity, this));
        } else {
            setOnClickListener(v -> {
                if (favoriteEnabled) {
                    favorite.toggle(result -> refresh(), activity, this.dataObject.getFavoriteCount());
                }
            });
        }
        refresh();
    }

    /**
     * Show the object's current favorite state
     */
    public void refresh() {
        if (dataObject == null) {
            return;
        }
        boolean isFavorite = dataObject.getFavoriteCount() > 0;
        icon.setImageResource(isFavorite ? R.drawable.ic_baseline_favorite_24 : R.drawable.ic_outline_favorite_border_24);
        setSelected(isFavorite);
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    /**
     * @param enabled false to show the state without letting a tap change it
     */
    public void setFavoriteEnabled(boolean enabled) {
        this.favoriteEnabled = enabled;
        setAlpha(enabled ? 1f : 0.5f);
    }
}

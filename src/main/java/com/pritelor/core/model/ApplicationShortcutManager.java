/*
 * Publishes shortcut rows from ApplicationShortcutDAO as the app's dynamic launcher shortcuts.
 * publishShortcuts reads the database and draws icons on a ThreadManager worker. It builds at most
 * the per-activity maximum and replaces the whole dynamic set in one call; clearShortcuts removes
 * them all. Each shortcut opens activityClass with ACTION_VIEW and the row's Uri as data. Its
 * bitmap icon is a tinted drawable drawn over a filled circle.
 */
package com.pritelor.core.model;

import com.selbero.azimov.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class ApplicationShortcutManager {
    private final Context context;
    private final ShortcutManager shortcutManager;
    private final Class activityClass;

    public ApplicationShortcutManager(Context context, Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    /**
     * The icon name comes from getSubtitle, which holds the row's picture_url. An empty name falls
     * back to nav_eventbase, and a name Theme cannot find falls back to the bundled default
     * drawable.
     */
    private Icon createIcon(ApplicationShortcut shortcut, Point iconSizePixels, Rect textRect, Paint circlePaint, int tintColor) {
        String iconName = shortcut.getSubtitle();
        if (TextUtils.isEmpty(iconName)) {
            iconName = "nav_eventbase";
        }

        Bitmap bmp = Bitmap.createBitmap(iconSizePixels.x, iconSizePixels.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // Draw circular backdrop
        canvas.drawCircle(iconSizePixels.x / 2, iconSizePixels.y / 2, iconSizePixels.y * .45f, circlePaint);

        // Draw icon
        Drawable drawable = Theme.getDrawable(iconName, true);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.shortcut_default_icon);
        }
        // The drawable fills textRect, the middle part of the icon: for a 96 by 96 icon it spans
        // 19 to 76 on each axis.
        drawable.setBounds(textRect.left, textRect.top, textRect.right, textRect.bottom);
        drawable.setTint(tintColor);
        drawable.draw(canvas);

        return Icon.createWithBitmap(bmp);
    }

    public void publishShortcuts(final ApplicationShortcutDAO shortcutDao) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ApplicationShortcut> results = shortcutDao.getShortcuts();
                List<ShortcutInfo> shortcuts = new ArrayList<>();

                int shortcutCount = shortcutManager.getMaxShortcutCountPerActivity();
                int width = shortcutManager.getIconMaxWidth();
                int height = shortcutManager.getIconMaxHeight();
                Point iconSizePixels = new Point(width, height);
                // Casting truncates, so the 20% to 80% inset can lose up to a pixel at each edge,
                // as in 96 * .8 = 76.8 becoming 76.
                Rect textRect = new Rect((int) (width * .2), (int) (height * .2), (int) (width * .8), (int) (height * .8));
                int textColor = ContextCompat.getColor(context, R.color.shortcut_icon_tint);
                int circleColor = ContextCompat.getColor(context, R.color.shortcut_icon_background);

                Paint circlePaint = new Paint();
                circlePaint.setColor(circleColor);

                // Rows with an empty title are skipped and don't count toward the limit, so later
                // rows can take their place.
                for (int idx = 0; idx < results.size() && (shortcuts.size() < shortcutCount); ++idx) {
                    ApplicationShortcut shortcut = results.get(idx);

                    final String title = shortcut.getTitle();
                    if (!TextUtils.isEmpty(title)) {

                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity to
                        // the top, clearing activities above it, and delivers the intent to it
                        // instead of creating a new one.
                        Intent shortcutIntent = new Intent(context, activityClass)
                                .setAction(Intent.ACTION_VIEW)
                                .setData(shortcut.getPictureUri())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        Icon icon = createIcon(shortcut, iconSizePixels, textRect, circlePaint, textColor);

                        // The serial becomes the shortcut ID, so a shortcut keeps its identity
                        // across republishing as long as its serial is unchanged.
                        shortcuts.add(new ShortcutInfo.Builder(context, String.valueOf(shortcut.getSerial()))
                                .setShortLabel(title)
                                .setIcon(icon)
                                .setIntent(shortcutIntent)
                                .build());
                    }
                }

                // Replaces all existing dynamic shortcuts, so rows no longer in the table
                // disappear, and an empty list clears them.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        });
    }

    public void clearShortcuts() {
        shortcutManager.removeAllDynamicShortcuts();
    }
}

/*
 * Draws one drawer row for a bot. bind first shows the menu item's own title, then subscribes to
 * the bot with that item's id and overwrites the icon and title each time the bot emits. The
 * subscription runs on the io scheduler and delivers on the main thread, so the views are only
 * touched there. unbind disposes the held subscription so an unbound holder stops receiving bot
 * updates.
 */
package com.pritelor.library.feature.bot.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.setOnClick
import com.pritelor.core.navigation.view.viewholder.setTitle
import com.pritelor.library.feature.bot.BotComponent
import com.selbero.azimov.R
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * [MenuItemViewHolder] implementation for Bot menu item.
 */
class BotMenuItemVH(
    itemView: View,
    private val botComponent: BotComponent
) : MenuItemViewHolder(itemView) {

    /**
     * [View] title text.
     */
    override val titleView: TextView =
        itemView.findViewById<TextView>(R.id.row_menudrawer_tab_name)

    /**
     * [View] icon image.
     */
    override val iconView: ImageView =
        itemView.findViewById<ImageView>(R.id.menudrawer_tab_icon)

    /**
     * [Disposable] for loading the bot.
     */
    private var disposable: Disposable? = null

    /**
     * Loads the bot with the given [id] and shows its icon and name.
     *
     * @param id
     * Bot id.
     *
     * @param theme
     * Theme.
     */
    private fun initBot(
        id: Long,
        theme: DrawerMenuTheme
    ) {
        // Every emission reloads the icon and resets the title, so later changes to the bot reach
        // a row that is still bound. Errors are only logged, and the row keeps whatever it already
        // shows.
        disposable = botComponent.getBotUseCase().observeBot(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Log.verbose(
                        "BotMenuItemVH",
                        it.message
                    )
                },
                onNext = { bot ->
                    ImageUtil.PopulateImageView.of(
                        iconView,
                        bot.imageUri
                    ).apply {
                        // The placeholder is set before start(), so it belongs to this load
                        // request.
                        setPlaceholderRes(R.drawable.bot_icon_placeholder)
                        start()
                    }
                    setTitle(bot.name, theme)
                }
            )
    }

    override fun bind(
        menuItem: MenuItem,
        theme: DrawerMenuTheme
    ) {
        // Any other MenuItem type leaves the row as it was, with no click handler, title or bot
        // subscription.
        if (menuItem is DrawerMenuItem) {
            setOnClick(menuItem)
            // The menu title shows at once and stays until the first bot emission replaces it with
            // bot.name.
            setTitle(
                menuItem.title,
                theme
            )
            // The navigation id of the menu item is used as the bot id to observe.
            initBot(
                menuItem.nav.id,
                theme
            )
            iconView.visibility = View.VISIBLE
        }
    }

    override fun unbind() {
        super.unbind()
        // Null when bind never reached initBot, for example when the item was not a
        // DrawerMenuItem.
        disposable?.dispose()
    }
}

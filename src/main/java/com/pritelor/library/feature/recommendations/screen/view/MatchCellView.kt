/*
 * Renders one recommendation match as a list cell: initViews inflates the cell layout and caches
 * its child views, then populate runs a fixed series of bind steps that each show or hide one
 * child, based on the MatchCell and its data object. Which parts appear depends on the shared
 * RecommendationCellViewConfig and on the subtype passed in. A subclass can change one part by
 * overriding its bind method. The cached views are lateinit and set only in initViews, so calling
 * populate or setOnRatingClickListener before it throws UninitializedPropertyAccessException.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.RecommendationCellViewConfig
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.model.MatchCell
import com.selbero.azimov.Controller
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.view.FavoriteView

open class MatchCellView @JvmOverloads constructor(
    context: Context,
    protected val subtype: String? = null,
    protected val config: RecommendationCellViewConfig = Product.getInstance().getScreenComponent(RecommendationsScreenComponent::class.java).cellViewConfig
) : MatchView(context) {

    protected lateinit var favoriteView: FavoriteView
    protected lateinit var ivImage: ImageView
    protected lateinit var tvTime: TextView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvVenue: TextView
    protected lateinit var tvPhrase: TextView
    protected lateinit var ivRating: ImageView
    /**
     * Both lists are taken from config once, at construction. A null subtype never matches them,
     * so thumbnail and rating stay hidden for cells without a subtype.
     */
    protected val entityThumbnailSubtypes: List<String> = config.thumbnailSubtypes
    protected val ratingSubtypes: List<String> = config.ratingButtonSubtypes

    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.recommendations_match_cell, this, true)

        favoriteView = findViewById(R.id.favorite_view)
        ivImage = findViewById(R.id.iv_image)
        tvTime = findViewById(R.id.tv_time)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvVenue = findViewById(R.id.tv_venue)
        tvPhrase = findViewById(R.id.tv_phrase)
        ivRating = findViewById(R.id.iv_rating)
    }

    /**
     * Reads the data object once and hands it to the binds that branch on its type; title, phrase
     * and rating read only the MatchCell.
     */
    override fun populate(activity: Activity) {
        val dataObject = getMatch().getDataObject()
        bindFavorite(activity, dataObject)
        bindImage(activity, dataObject)
        bindTime(activity, dataObject)
        bindTitle(activity)
        bindSubtitle(activity, dataObject)
        bindVenue(activity, dataObject)
        bindPhrase(activity)
        bindRating(activity)
    }

    override fun getMatch(): MatchCell {
        // Narrows the base match; a match that is not a MatchCell fails here with
        // ClassCastException.
        return super.getMatch() as MatchCell
    }

    protected open fun bindFavorite(activity: Activity, dataObject: DataObject) {
        if (config.isShowFavorite) {
            // The activity must be a FragmentActivity, otherwise this cast throws.
            favoriteView.bind(dataObject, "", activity as FragmentActivity, false)
        }
    }

    // Events never show a thumbnail; index entries only for the configured subtypes.
    protected open fun bindImage(activity: Activity, dataObject: DataObject) {
        // && binds tighter than ||, so objects that are neither Event nor Index always show the
        // image.
        if (dataObject is Event || dataObject is Index && !entityThumbnailSubtypes.contains(subtype)) {
            ivImage.visibility = View.GONE
        } else {
            ivImage.visibility = View.VISIBLE
            val placeholder = ViewUtil.getPlaceholderDrawable(
                Controller.appContext,
                getMatch().getDataObject().getPlaceholderType()
            )
            // The image URL is taken from the match's subtitle, and the placeholder is chosen by
            // the data object's placeholder type.
            val request = ImageUtil.PopulateImageView.ofUrl(ivImage, getMatch().getSubtitle())
            request.setPlaceholder(placeholder)
            request.start()
        }
    }

    protected open fun bindPhrase(activity: Activity) {
        if (config.isShowPhrase) {
            tvPhrase.text = getMatch().text
            tvPhrase.visibility = View.VISIBLE
        } else {
            tvPhrase.visibility = View.GONE
        }
    }

    protected open fun bindRating(activity: Activity) {
        // The configured cell drawable appears as the rating button only for subtypes listed in
        // ratingButtonSubtypes.
        if (ratingSubtypes.contains(subtype)) {
            ivRating.setImageDrawable(config.cellDrawable)
            ivRating.visibility = View.VISIBLE
        } else {
            ivRating.visibility = View.GONE
        }
    }

    protected open fun bindSubtitle(activity: Activity, dataObject: DataObject) {
        // A null or blank detail hides the subtitle instead of leaving an empty line.
        if (!getMatch().detail
                .isNullOrBlank()
        ) {
            tvSubtitle.text = getMatch().detail
            tvSubtitle.visibility = View.VISIBLE
        } else {
            tvSubtitle.visibility = View.GONE
        }
    }

    protected open fun bindTime(activity: Activity, dataObject: DataObject) {
        // Event.formatDates combines start date, end date and display text; non-events, or a
        // disabled isShowTime, hide the row.
        if (dataObject is Event && config.isShowTime) {
            tvTime.text = Event.formatDates(
                dataObject.getStartDate(),
                dataObject.getEndDate(),
                dataObject.getTimeDisplayText()
            )
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
    }

    protected open fun bindTitle(activity: Activity) {
        tvTitle.text = getMatch().objectName
    }

    protected open fun bindVenue(activity: Activity, dataObject: DataObject) {
        // A venue id of -1 is treated as no venue. Otherwise the name is looked up by id, and the
        // row shows only when that name is non-blank.
        if (dataObject is Event && config.isShowVenue && dataObject.getVenueId() != -1L) {
            val name = Venue(dataObject.getVenueId()).name()
            if (!name.isNullOrBlank()) {
                tvVenue.text = name
                tvVenue.visibility = View.VISIBLE
            } else {
                tvVenue.visibility = View.GONE
            }
        } else {
            tvVenue.visibility = View.GONE
        }
    }

    override fun setOnRatingClickListener(ratingClickListener: MatchView.OnRatingClickListener?) {
        // The listener receives this cell, not the clicked image. A null listener still installs a
        // click handler that does nothing.
        ivRating.setOnClickListener { v: View? ->
            ratingClickListener?.onRatingClick(this)
        }
    }
}

/*
 * Styles a schedule row as a recommendation or a featured session, based on entries in its
 * extra-data map. bindItemView must run before bindData, because bindData reads both lateinit
 * fields. Each bindData call first hides the label and resets the background to the plain item
 * color, so a row bound again keeps none of its earlier styling. It then applies at most one
 * highlight.
 */
package com.pritelor.library.feature.schedule.view.widget.extra

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.selbero.azimov.Controller

open class HighlightedSessionViewBinding(
    protected val theme: ScheduleTheme,
    protected val semantics: ScheduleSemantics
) : ExtraDataBinding {

    protected lateinit var itemView: View
    protected lateinit var extraPhraseLabel: TextView

    override fun bindItemView(view: View) {
        itemView = view
        extraPhraseLabel = itemView.findViewById(R.id.tv_extra_phrase_label)
    }

    override fun bindData(data: Map<String, Any>?) {
        val recommendation = data?.get("recommendation") as? ScheduleRecommendation
        // Featured is only read when there is no recommendation, so a map holding both keys binds
        // as a recommendation.
        val featuredSession = if (recommendation == null) {
            data?.get("featured") as? FeaturedSession
        } else null

        extraPhraseLabel.gone()
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                Controller.appContext,
                R.color.schedule_item_background
            )
        )
        if (recommendation != null) {
            bindRecommendation(recommendation)
        } else if (featuredSession != null) {
            bindFeaturedSession(featuredSession)
        }
    }

    protected open fun bindFeaturedSession(featuredSession: FeaturedSession) {
        // If the resource is not a GradientDrawable, the safe cast skips the theme gradient and
        // the resource's own look stays.
        itemView.setBackgroundResource(R.drawable.bg_featured_session)
        (itemView.background as? GradientDrawable)?.setColors(theme.featuredSessionGradientColors())
        // Without a featured phrase, the label stays gone from the reset in bindData.
        featuredSession.featuredPhrase?.let {
            extraPhraseLabel.text = it
            extraPhraseLabel.visible()
        }
    }
    protected open fun bindRecommendation(recommendation: ScheduleRecommendation) {
        itemView.setBackgroundResource(R.drawable.bg_schedule_recommendation)
        (itemView.background as? GradientDrawable)?.setColors(theme.recommendationGradientColors())
        // Unlike the featured case, the label is always shown, falling back to the generic reason
        // text.
        extraPhraseLabel.text = recommendation.recommendationPhrase ?: semantics.sessionRecommendationReason
        extraPhraseLabel.visible()
    }
}

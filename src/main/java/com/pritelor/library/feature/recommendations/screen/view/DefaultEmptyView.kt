/*
 * Describes the empty-state panel of the recommendations screen as a closed set of variants. Each
 * variant carries an icon, title, description, button text, optional click listener and style.
 * Builder collects a few flags and an AttendeeApi, then build() checks the attendee state in a
 * fixed order and returns the first variant that matches. All texts come from the
 * RecommendationsSemantics passed in.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.View
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * The defaults describe a variant with no texts and no listener, which is all that Loading gets
 * apart from its style.
 */
sealed class DefaultEmptyView(
  val icon: Int = R.drawable.ic_emptygroup,
  val title: String? = null,
  val description: String? = null,
  val buttonText: Int = R.string.emptystate_button_default,
  val clickListener: View.OnClickListener? = null,
  val style: Int = 0
) {

  /**
   * Only this variant sets style to 1, and it leaves title and description null; all other
   * variants keep style 0.
   */
  class Loading : DefaultEmptyView(
    style = 1
  )

  class Login(
    semantics: RecommendationsSemantics,
    listener: View.OnClickListener?
  ) : DefaultEmptyView(
    R.drawable.ic_emptygroup,
    semantics.noResultsTitle,
    semantics.loginSubtitle,
    R.string.emptystate_button_default,
    listener
  )

  class Badge(
    semantics: RecommendationsSemantics,
    listener: View.OnClickListener?
  ) : DefaultEmptyView(
    R.drawable.ic_emptyphone,
    semantics.noResultsTitle,
    semantics.tagBadgeTitle,
    R.string.emptystate_button_badge,
    listener
  )

  /**
   * Restricted and NoResults get no click listener, so their button has nothing to run even when
   * setOnClick was called.
   */
  class Restricted(
    semantics: RecommendationsSemantics
  ) : DefaultEmptyView(
    R.drawable.ic_emptygroup,
    semantics.noResultsTitle,
    semantics.noPermissionAttendeeList,
    R.string.emptystate_button_default
  )

  class MissingListPermission(
    semantics: RecommendationsSemantics,
    listener: View.OnClickListener?
  ) : DefaultEmptyView(
    R.drawable.ic_emptygroup,
    semantics.noResultsTitle,
    semantics.attendeesPermissionSubtitle,
    R.string.emptystate_button_enable,
    listener
  )

  class NoResults(
    semantics: RecommendationsSemantics
  ) : DefaultEmptyView(
    R.drawable.ic_emptystarred,
    semantics.noResultsTitle,
    semantics.descriptionMatches,
    R.string.emptystate_button_default
  )

  class AddTags(
    semantics: RecommendationsSemantics,
    listener: View.OnClickListener?
  ) : DefaultEmptyView(
    R.drawable.ic_emptystarred,
    semantics.noResultsTitle,
    semantics.descriptionMatches,
    R.string.recomm_addtags,
    listener
  )

  /**
   * The config is read once when the Builder is created. hasTags comes only from that config and
   * has no setter.
   */
  class Builder(private val semantics: RecommendationsSemantics) {
    private val config: RecommendationsConfig = Product.getInstance().getAppComponent(
      RecommendationsAppComponent::class.java
    ).getRecommendationsConfig()

    private var withList: Boolean = false
    private var restricted: Boolean = false
    // Defaults to the shared instance; setAttendeeApi swaps it for the checks in build().
    private var attendeeApi: AttendeeApi = AttendeeApi.getInstance()
    private var hasTags: Boolean = config.shouldShowEmptyViewAddTagsButton()
    private var onClick: View.OnClickListener? = null

    // Login is checked before anything else, and then the branches are tried in order, so the
    // first that holds wins. For example, if the user is logged in, needs no prompt, withList and
    // restricted are both true, isGuest is false, hasTags is true and hasDatabaseAttendee is
    // false, every earlier branch fails and Loading is returned.
    fun build(): DefaultEmptyView {
      if (!attendeeApi.isLoggedIn) {
        return Login(semantics, onClick)
      }
      return if (attendeeApi.requiresLoginPrompt()) {
        Badge(semantics, onClick)
      } else if (withList && !restricted) {
        Restricted(semantics)
      } else if (withList && attendeeApi.isGuest) {
        // opens the settings screen
        MissingListPermission(semantics, View.OnClickListener {
          ReplaceInfoUtil.openNav(Nav("/settings"))
        })
      } else if (!hasTags && (!withList || attendeeApi.hasDatabaseAttendee())) {
        NoResults(semantics)
      } else if (withList && !attendeeApi.hasDatabaseAttendee()) {
        Loading()
      } else {
        // The caller's listener is passed on only when withList is true; otherwise the AddTags
        // button gets null.
        AddTags(semantics, if (withList) onClick else null)
      }
    }

    fun setRestricted(isRestricted: Boolean) = apply {
      this.restricted = isRestricted
    }

    fun setWithList(isWithList: Boolean) = apply {
      this.withList = isWithList
    }

    fun setOnClick(onClick: View.OnClickListener) = apply {
      this.onClick = onClick
    }

    fun setAttendeeApi(attendeeApi: AttendeeApi) = apply {
      this.attendeeApi = attendeeApi
    }

  }
}

/*
 * Renders a details-page section with a button whose label depends on whether a contact request
 * for this object is recorded in the synced preferences. Tapping the button opens the contact
 * screen, running the login flow first when the user is signed out. The Nav it opens carries the
 * object's serial and display type as originalSerial and category. createView inflates the layout
 * and binds the button once, and refresh rebinds it so the label follows later changes.
 */
package com.pritelor.contactme.view

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pritelor.contactme.R
import com.pritelor.contactme.config.ContactMeSemantics
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.AzimovTextView

class ContactMeSection(
    sectionInfo: Cursor,
    view: DetailsView,
    dataObject: DataObject
) : DetailsSectionImpl(
    sectionInfo, view, dataObject
) {

    private val semantics: ContactMeSemantics = ContactMeSemantics()

    /**
     * Assigned in createView. bindButton and refresh touch these only after that.
     */
    private lateinit var layout: View
    private lateinit var textView: AzimovTextView

    /** Launches the Contact Me screen */
    private fun launchContactMeScreen() {
        val screenComponent: ScreenComponent =
            Product.getInstance().getScreenComponent(ContactMeScreenComponent::class.java)
        // Throws ClassCastException if the registered component does not implement
        // ContactMeScreenComponent.
        val path = (screenComponent as ContactMeScreenComponent).path
        val nav = Nav(path)
        nav.originalSerial = dataObject.originalSerial
        nav.title = semantics.viewTitle
        nav.category = dataObject.detailsDisplayType
        ReplaceInfoUtil.openNav(nav)
    }

    /** Returns true if a contact me request has been sent */
    private fun isRequestSent(): Boolean {
        val set: Set<String>? =
            PreferenceHelper().syncPreference.getStringSet2(
                "contactRequests",
                emptySet()
            )
        // The key is the display type directly followed by the serial, so type "event" and serial
        // "42" look up "event42". A null set counts as not sent.
        return set?.contains(dataObject.detailsDisplayType + dataObject.originalSerial) == true
    }

    /** Update the UI for this section when data changes */
    private fun bindButton() {
        // When styleOptions is null the label is empty. Otherwise the key's value is used, with
        // the semantics text passed as the fallback.
        val buttonText: String =
            if (isRequestSent()) {
                styleOptions?.optString(
                    "submitted_button_text",
                    semantics.detailsDisplaySubmittedText
                ) ?: ""
            } else {
                styleOptions?.optString("button_text", semantics.detailsDisplayButtonText) ?: ""
            }

        textView.text = buttonText
        // setOnClickListener replaces the previous listener, so rebinding on every refresh does
        // not stack handlers.
        layout.setOnClickListener {
            val api = AttendeeApi.getInstance()
            // Login state is read at tap time, not when the button was bound.
            if (api.isLoggedIn) {
                launchContactMeScreen()
            } else {
                // Log in first, then open the screen once the user is logged in.
                Util.runOnMainThread {
                    // The callback launches the screen only when loggedIn is exactly true, so
                    // false or null leave the user on the details page.
                    AttendeeApi.getInstance().startLoginFlow(activity, OnFinishListener { loggedIn ->
                        if (loggedIn == true) {
                            launchContactMeScreen()
                        }
                    })
                }
            }
        }
    }

    override fun createView(parent: ViewGroup): View {
        layout = LayoutInflater.from(context).inflate(R.layout.section_contact_me, parent, false)
        textView = layout.findViewById(R.id.button_text)
        bindButton()

        val image = layout.findViewById<ImageView>(R.id.image)
        // takeIf turns an empty value into null. In that case the image keeps whatever drawable
        // and visibility the layout gave it.
        val thumb = styleOptions?.optString("thumb-android")?.takeIf { it.isNotEmpty() }

        thumb?.let {
            val drawable = Theme.getDrawable(thumb, true)
            image.setImageDrawable(drawable)
            image.visibility = View.VISIBLE
        }

        return layout
    }

    override fun refresh() {
        // Rebinds first so the label reflects a request recorded since the view was created; before
        // getView has built the view there is nothing to rebind (the base refresh skips it too).
        if (view != null) {
            bindButton()
        }
        super.refresh()
    }
}

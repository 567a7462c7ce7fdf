/*
 * Default detail screen that picks the section factory, controller, fragment and menu inflater for
 * detail routes. Each choice depends on the DataObject or on the view's Nav. The class is open so
 * subclasses can swap the fragment or the section provider factory. onRelease registers whatever
 * fragment class the fragment property yields under six detail routes.
 */
package com.pritelor.detail

import androidx.fragment.app.Fragment

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.detail.view.DefaultDetailSectionProviderFactory
import com.selbero.azimov.controllers.AttendeeDetailsController
import com.selbero.azimov.controllers.DetailsControllerImpl
import com.selbero.azimov.controllers.EditableDetailsController
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.factories.MeetingSectionFactory
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.model.DetailsDisplay
import com.selbero.azimov.pojo.Nav

open class DefaultDetailScreenComponent: DetailScreenComponent {
    override val path: String
        get() = "/detail"

    /**
     * Built on the first getSectionProviderFactory call; the same instance is returned on every
     * later call.
     */
    protected open val factory: DetailSectionProviderFactory by lazy {
        DefaultDetailSectionProviderFactory()
    }

    override fun createDetailsSectionFactory(
        dataObject: DataObject,
        view: DetailsView
    ): DetailsSectionFactory {
        // Meetings get MeetingSectionFactory; every other object gets the base
        // DetailsSectionFactory.
        return if (DataObjectUtil.isMeeting(dataObject)) {
            MeetingSectionFactory(dataObject, view, this)
        } else {
            DetailsSectionFactory(dataObject, view, this)
        }
    }

    override fun createDetailsController(view: DetailsView): DetailsController {
        // Editing is checked before type, so an attendee being edited gets
        // EditableDetailsController. A missing Nav, or a Nav whose dataObject or typeName is null,
        // falls through to DetailsControllerImpl.
        return view.getNav()
            ?.let { nav ->
                if (nav.isEditing) {
                    EditableDetailsController(view, this)
                } else if (nav
                            .dataObject
                            ?.typeName == "attendee"
                ) {
                    AttendeeDetailsController(view, this)
                } else {
                    DetailsControllerImpl(view, this)
                }
            }
            ?: DetailsControllerImpl(view, this)
    }

    /**
     * Creates a new fragment on every access.
     */
    override val fragment: Fragment get() {
        return DetailsView_Fragment()
    }

    override fun createDisplayStyle(style: String): DetailsDisplay.DisplayStyle {
        return DetailsDisplay.DisplayStyle(style)
    }

    override val menuItemInflater: MenuItemInflater get() {
        return StandardMenuItemVH.Companion
    }

    override fun onRelease() {
        // by default we register the class of the fragment for each detail route
        val fragmentClass = fragment.javaClass.name
        Nav.register("/agenda_item", fragmentClass)
        Nav.register("/meeting", fragmentClass)
        Nav.register("/attendee", fragmentClass)
        Nav.register("/event", fragmentClass)
        Nav.register("/index", fragmentClass)
        Nav.register("/venue", fragmentClass)
    }

    override fun getSectionProviderFactory(): DetailSectionProviderFactory {
        return factory
    }
}

/*
 * Shows the action of one type for the screen's object as a button and keeps it current.
 * createView builds the row and calls loadAction, which shows the source's placeholder first and
 * then subscribes to the loaded actions merged with later updates, filtered to this object. Clicks
 * go to the invocation processor, whose observer shows each emitted state on the main thread and
 * loads the action afresh on failure. Load subscriptions live in loadDisposables, which each load
 * clears first; invocation subscriptions live in disposables; onDetach clears both.
 */
package com.pritelor.actions.integration.view

import android.database.Cursor
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.Product
import com.selbero.azimov.enums.DetailsType
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A detail screen section showing the action of one type for the screen's object (session,
 * exhibitor, venue or attendee) as a button; a click invokes the action and the button shows the
 * states the invocation goes through.
 */
open class ActionDetailSection(
    protected val actionType: ActionType,
    sectionInfo: Cursor,
    detailsView: DetailsView,
    dataObject: DataObject
) : DetailsSectionImpl(sectionInfo, detailsView, dataObject) {

    /**
     * Looked up from the product's component registry once, when the section is constructed.
     */
    protected val actionComponent: ActionComponent =
        Product.getInstance().getAppComponent(ActionComponent::class.java)

    /**
     * Holds invocation subscriptions, kept apart from loadDisposables so that a reload does not
     * cancel a running invocation.
     */
    private val disposables = CompositeDisposable()

    private val loadDisposables = CompositeDisposable()

    /**
     * Null until createView runs; until then showAction does nothing, and reload uses it to tell
     * whether a view exists yet.
     */
    private var actionViewRow: ActionViewRow? = null

    /**
     * The object this section shows the action of; null for a data object of another kind.
     */
    protected val objectIdentifier: ObjectIdentifier? by lazy {
        val objectType = when (detailsType) {
            DetailsType.EVENT -> CanonicalTypes.sessionType
            DetailsType.INDEX -> CanonicalTypes.entityType
            DetailsType.VENUE -> CanonicalTypes.venueType
            DetailsType.ATTENDEE -> CanonicalTypes.attendeeType
            else -> null
        }
        // serialId becomes the identifier string, e.g. a session with serialId 42 gives
        // ObjectIdentifier(sessionType, "42").
        objectType?.let { ObjectIdentifier(it, dataObject.serialId.toString()) }
    }

    /**
     * The states emitted by an invocation are shown as they arrive.
     */
    private val invocationObserver = object : Observer<ActionModel> {
        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        override fun onNext(t: ActionModel) {
            // Invocation states may arrive on any thread, so the row is updated on the main
            // thread.
            AndroidSchedulers.mainThread().scheduleDirect { showAction(t) }
        }

        override fun onError(e: Throwable) {
            Log.e("ActionDetailSection", "Action invocation failed", e)
            // After a failed invocation the shown state may not match the source, so the action is
            // loaded again.
            AndroidSchedulers.mainThread().scheduleDirect { loadAction() }
        }

        override fun onComplete() {
        }
    }

    protected val actionInvocationProcessor by lazy {
        // The activity is read through a lambda each time it is needed rather than captured when
        // the processor is built.
        ActionInvocationProcessor(actionComponent, invocationObserver) { activity }
    }

    override fun createView(parent: ViewGroup): View {
        val row = ActionViewRow(parent.context)
        row.recycler = ActionViewRecycler(actionComponent.actionRegistry)
        row.layoutManager = RowActionLayoutManager(ActionViewStyle.Large)
        // Each click on an action in the row hands that action to the processor, whose results
        // reach invocationObserver.
        row.actionOnClick = actionInvocationProcessor::invokeAction
        actionViewRow = row

        loadAction()
        return row
    }

    /**
     * Shows the placeholder action, then the loaded action and its later updates.
     */
    protected open fun loadAction() {
        val identifier = objectIdentifier ?: return
        // With no provider registered for the type nothing is shown; getStatus hides the section
        // in that case too.
        val source = actionComponent.actionRegistry[actionType]?.source ?: return

        // Disposes the previous load so that only one load subscription updates the row.
        loadDisposables.clear()
        showAction(source.getUnsetAction(identifier))
        // getActions may emit several lists, each flattened into single actions; the update stream
        // may carry actions of other objects, which the filter drops. The work is subscribed on
        // the io scheduler.
        loadDisposables.add(
            Observable.merge(
                source.getActions(listOf(identifier)).flatMapIterable { it },
                source.getUpdates()
            )
                .filter { it.identifier == identifier }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showAction(it) }, { Log.e("ActionDetailSection", "Loading the action failed", it) })
        )
    }

    protected open fun showAction(action: ActionModel) {
        // A one-entry map keyed by the action's type, so each new state replaces the one shown
        // before.
        actionViewRow?.setActions(mapOf(action.type to action))
    }

    /**
     * Hidden when the screen's object kind maps to no object type, or when no provider serves
     * actionType.
     */
    override fun getStatus(): DetailsSection.Status =
        if (objectIdentifier == null || actionComponent.actionRegistry[actionType] == null) {
            DetailsSection.Status.HIDDEN
        } else {
            DetailsSection.Status.VISIBLE
        }

    override fun reload() {
        // Before createView there is no row to show into; the first load then comes from
        // createView.
        if (actionViewRow != null) {
            loadAction()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // clear disposes the subscriptions but leaves both composites usable if the section is
        // attached again.
        disposables.clear()
        loadDisposables.clear()
    }
}

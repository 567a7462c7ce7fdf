/*
 * Binds one schedule session to a row view and keeps the row consistent as the RecyclerView reuses
 * it. The constructor looks up the child views. The init block wires the shared click listener and
 * the action row's recycler, click callback and layout manager, which hides the action area when
 * there are no actions. bind redraws every section, while bindWithPayloads redraws only the
 * sections named in the first payload map. The time and the actions are written through coroutines
 * launched in backgroundScope. Each coroutine is tracked by a Job, and a rebind cancels the
 * earlier one so a stale result can't land on a reused view.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.extra.ExtraDataBinding
import com.pritelor.library.feature.schedule.view.widget.extra.HighlightedSessionViewBinding
import com.pritelor.library.feature.schedule.view.widget.extra.SessionStatusViewBinding
import com.pritelor.ui.GlideApp
import com.selbero.azimov.model.Theme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base implementation for binding a schedule session to a view holder
 */
open class SessionViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val actionViewRecycler: ActionViewRecycler,
    protected open val actionClickListener: ((action: ActionModel) -> Unit)?,
    protected open val backgroundScope: CoroutineScope,
    private val semantics: ScheduleSemantics,
    protected open val theme: ScheduleTheme,
    protected open val actionLayoutConfig: ActionLayoutConfig,
    protected open val extraDataBinding: List<ExtraDataBinding> = listOf(
        SessionStatusViewBinding(),
        HighlightedSessionViewBinding(theme, semantics)
    )
) : ScheduleViewHolder<ScheduleSessionViewModel>(itemView) {
    /**
     * Views
     */
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_session_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_session_subtitle)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_session_time)
    protected open val venueView: TextView = itemView.findViewById(R.id.tv_session_venue)
    protected open val locationIcon: ImageView = itemView.findViewById(R.id.iv_location)
    protected open val thumbnailView: ImageView = itemView.findViewById(R.id.iv_session_thumbnail)
    protected open val dividerView: View = itemView.findViewById(R.id.divider_action_container)
    protected val actionRow: ActionViewRow = itemView.findViewById(R.id.avr_action_container)

    /**
     * Process jobs
     */
    protected open var timeJob: Job? = null
    /**
     * Like timeJob, this is cancelled and replaced on every update, so at most one pending action
     * write exists per holder.
     */
    protected open var actionsJob: Job? = null

    init {
        // One stateless listener object serves every row. It finds the session through
        // itemView.tag, which bind sets at its end.
        itemView.setOnClickListener(SessionClickListener)

        actionRow.recycler = this.actionViewRecycler
        actionRow.actionOnClick = this.actionClickListener

        // Configure the action layout based on the config provided
        PrimaryActionLayoutManager(
            actionLayoutConfig.primaryActions,
            actionLayoutConfig.secondaryActions
        ).apply {
            // The flag tells whether the manager has no actions to show. The divider goes
            // INVISIBLE, keeping its space, while the action row goes GONE.
            emptyListener = { empty ->
                if (empty) {
                    dividerView.visibility = View.INVISIBLE
                    actionRow.visibility = View.GONE
                } else {
                    dividerView.visibility = View.VISIBLE
                    actionRow.visibility = View.VISIBLE
                }
            }
        }.also { actionRow.layoutManager = it }
    }

    private fun updateTime(item: ScheduleSessionViewModel) {
        // Cleared first so a recycled row never shows the previous item's time while the new text
        // is being computed.
        timeView.text = null
        timeView.contentDescription = null

        // Cancelling before relaunching stops an earlier item's formatting from writing into this
        // view after the rebind.
        this.timeJob?.cancel()
        this.timeJob = backgroundScope.launch {
            // A session's own time text (time_display), when it has one, is used as both the
            // visible text and the accessibility description.
            val (formattedTime, formattedTimeDescription) = if (!item.timeDisplay.isNullOrEmpty()) {
                item.timeDisplay to item.timeDisplay
            } else {
                // The formatter returns a pair, which is destructured into the visible text and
                // the accessibility description.
                dateFormatter.formatTimeRange(item.timeStart, item.timeStop, item.isTba)
            }

            withContext(Dispatchers.Main) {
                // NORMAL..BOLD_ITALIC covers Typeface's four style constants. A textStyle outside
                // that range leaves the current typeface unchanged.
                if (this@SessionViewHolder.theme.textStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC)
                    timeView.setTypeface(null, this@SessionViewHolder.theme.textStyle)
                timeView.text = formattedTime
                timeView.contentDescription = formattedTimeDescription
            }
        }
    }

    protected open fun bindTitle(item: ScheduleSessionViewModel) {
        // isNotBlank also hides whitespace-only titles, such as "  ".
        if (item.title.isNotBlank()) {
            if (theme.titleStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC)
                titleView.setTypeface(null, theme.titleStyle)
            titleView.text = item.title
            titleView.visible()
        } else {
            titleView.gone()
        }
    }

    protected open fun bindVenue(item: ScheduleSessionViewModel) {
        // The session's description is what fills the venue line. The location icon is shown or
        // hidden together with it.
        if (item.description.isNullOrEmpty()) {
            venueView.gone()
            locationIcon.gone()
        } else {
            venueView.text = item.description
            venueView.visible()
            locationIcon.visible()
        }
    }

    override fun bind(item: ScheduleSessionViewModel) {
        // Each extra binding gets the item view before any data, because bindExtraData later hands
        // the same bindings item.details.
        this.extraDataBinding.forEach { it.bindItemView(this.itemView) }

        this.updateTime(item)
        this.bindTitle(item)
        this.bindSubtitle(item)
        this.bindVenue(item)
        this.updateActions(item.actions)

        this.bindExtraData(item.details)

        this.bindThumbnail(item)

        // Set last, after the sections are bound. SessionClickListener casts this to String, so a
        // non-String id reaches navigation as null.
        this.itemView.tag = item.key.id
    }

    override fun bindWithPayloads(item: ScheduleSessionViewModel, payloads: List<Any>) {
        // An empty payload list rebinds nothing in this method.
        if (payloads.isEmpty()) {
            return
        }

        // Only the first payload is read, and only its keys matter, not their values. A payload
        // that isn't a Map leaves the row unchanged.
        val payloadData = payloads[0] as? Map<String, Any?>

        if (payloadData != null) {
            if (payloadData.containsKey("title")) {
                this.bindTitle(item)
            }

            if (payloadData.containsKey("subtitle")) {
                this.bindSubtitle(item)
            }

            // Any of the four time keys triggers a single updateTime, which recomputes from all
            // four item fields.
            if (payloadData.containsKey("timeStart") ||
                payloadData.containsKey("timeStop") ||
                payloadData.containsKey("isTba") ||
                payloadData.containsKey("timeDisplay")
            ) {
                this.updateTime(item)
            }

            // The "venue" key maps to bindVenue, which reads item.description.
            if (payloadData.containsKey("venue")) {
                this.bindVenue(item)
            }

            if (payloadData.containsKey("actions")) {
                this.updateActions(item.actions)
            }

            if (payloadData.containsKey("extraData")) {
                this.bindExtraData(item.details)
            }

            if (payloadData.containsKey("pictureUrl")) {
                this.bindThumbnail(item)
            }
        }
    }

    protected open fun updateActions(actions: Map<ActionType, ActionModel>) {
        this.actionsJob?.cancel()
        // The coroutine only hops to Main, but keeping it as a Job lets the next call cancel a
        // setActions that hasn't run yet.
        this.actionsJob = backgroundScope.launch {
            withContext(Dispatchers.Main) {
                actionRow.setActions(actions)
            }
        }
    }

    protected open fun bindExtraData(map: Map<String, Any>?) {
        // A null map is passed on unchanged, so each binding decides how to handle it.
        this.extraDataBinding.forEach { it.bindData(map) }
    }

    protected open fun bindSubtitle(item: ScheduleSessionViewModel) {
        if (item.subtitle.isNullOrEmpty()) {
            subtitleView.gone()
        } else {
            if (theme.textStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC)
                subtitleView.setTypeface(null, theme.textStyle)
            subtitleView.text = item.subtitle
            subtitleView.visible()
        }
    }

    protected open fun bindThumbnail(item: ScheduleSessionViewModel) {
        // Hidden first, so a null pictureUrl leaves a recycled row with no thumbnail even if the
        // previous item showed one.
        thumbnailView.gone()

        if (item.pictureUrl == null) {
            return
        }

        thumbnailView.visible()
        // Clips the loaded image to the view's outline, for example a rounded background shape.
        thumbnailView.clipToOutline = true

        // The request is tied to itemView's lifecycle. Loading into the same ImageView replaces
        // the earlier request for that target.
        GlideApp.with(itemView)
            .load(item.pictureUrl)
            .placeholder(Theme.getDrawable("ic_session_thumbnail_placeholder", true))
            .into(thumbnailView)
    }
}

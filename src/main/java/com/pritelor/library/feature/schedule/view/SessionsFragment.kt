/*
 * Shows a filtered list of sessions, backed by a view model scoped to the hosting activity. The
 * view model is created lazily on first read. If the fragment's navigation link has a query, that
 * query sets the action-bar title and is parsed into a filter that is applied to the view model.
 * On every start the fragment resubscribes to the view model's state stream and renders each state
 * on the main thread. It then restyles the action-bar title in the theme colour. createEmptyView
 * builds the empty view from the layout, using texts from the app semantics and a theme-tinted
 * icon.
 */
package com.pritelor.library.feature.schedule.view

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.SessionsScreenComponent
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class SessionsFragment : ScheduleListFragment() {

    private var title: String? = null

    override val screenComponent: SessionsScreenComponent =
        Product.getInstance().getScreenComponent(SessionsScreenComponent::class)

    /**
     * The provider uses requireActivity(), so this must first be read while the fragment is
     * attached. Because lazy runs only once, the title and the filter are set only on that first
     * read. Without a navigation URI, the title stays null.
     */
    private val viewModelLazy: Lazy<MviSessionsViewModel> = lazy {
        val factory = screenComponent.viewModelFactory
        val vm = ViewModelProvider(requireActivity(), factory).get(MviSessionsViewModel::class.java)

        val queryUri = nav?.toAndroidUri()
        if (queryUri != null) {
            // If the query has no "title" parameter, the generic filtered-list title from the app
            // semantics is used instead.
            title = queryUri.getQueryParameter("title") ?: appComponent.semantics.filteredListTitle
            vm.applyFilter(screenComponent.navParser.parse(queryUri))
        }

        vm
    }

    override val layoutId = R.layout.fragment_sessions

    override val recyclerViewId: Int = R.id.recycler_view

    override val viewModel: MviSessionsViewModel get() = viewModelLazy.value

    override fun onStart() {
        super.onStart()

        // Drops the previous start's subscriptions, so a stop and restart does not render each
        // state twice.
        disposables.clear()

        val disposable =
            viewModel
                .sessionsViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { showError(it) }, onNext = { render(it) })

        disposables += disposable

        // This runs after viewModel was read above, so the lazy block has already set the title it
        // styles.
        supportBar?.let { bar ->

            val text =
                CustomFont.getInstance(requireContext()).createStyledText(
                    title,
                    resources.getInteger(R.integer.action_bar_title_text_size)
                )

            // The span covers the whole styled text, from 0 to its length.
            text.setSpan(
                ForegroundColorSpan(screenComponent.theme.titleTextColor), 0, text.length, 0
            )

            bar.title = text
        }
    }

    override val emptyViewId: Int = R.id.empty_view

    override fun createEmptyView(view: View): EmptyView {

        val icon = Theme.DrawableBuilder.forResource(R.drawable.ic_empty_sessions)
            .build()
            ?.apply {
                setTint(screenComponent.theme.iconTintColor)
            }

        return EmptyView.Builder.of(view.findViewById<EmptyView>(emptyViewId)).apply {
            this.setState(0)
            this.setTitle(appComponent.semantics.filteredListEmptyTitle)
            this.setMessage(appComponent.semantics.filteredListEmptySubtitle)
            this.setIcon(icon)
        }.build()
    }
}

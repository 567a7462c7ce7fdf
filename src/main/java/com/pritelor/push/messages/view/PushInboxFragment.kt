/*
 * Shows the push message inbox as a list fragment whose state comes from an activity-scoped view
 * model and whose rows come from an InboxAdapter. The app and screen components are fetched from
 * the Product singleton when the fragment is constructed, and the adapter is built in onAttach
 * from the context's resources. onStart and onStop register and drop a receiver that rebinds all
 * rows as the clock moves, and onResume rebinds once more and records a screen view, so sent times
 * stay current. List position changes go to the view model as intents.
 */
package com.pritelor.push.messages.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.mvi.view.MviListFragment
import com.pritelor.push.PushAppComponent
import com.pritelor.push.analytics.RichPushScreenView
import com.pritelor.push.messages.PushInboxScreenComponent
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.model.MviInboxViewModel
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState
import com.pritelor.push.messages.view.theme.DefaultRichPushMessageTheme
import com.selbero.azimov.R
import com.selbero.azimov.fragments.analytics.trackScreenView
import com.selbero.azimov.view.emptyview.EmptyView

open class PushInboxFragment:
    MviListFragment<MessageViewModel, MviInboxIntent, InboxViewState,
        PartialInboxViewState>(), IMvpView {
    protected open val pushComponent: PushAppComponent = Product.getInstance().getAppComponent(
    PushAppComponent::class.java)

    protected open val inboxComponent: PushInboxScreenComponent =
        Product.getInstance().getScreenComponent(PushInboxScreenComponent::class.java)
    /**
     * Created on the first getViewModel call, and requireActivity throws if the fragment is not
     * attached then. It is keyed to the activity, so the view model outlives this fragment while
     * the activity lives.
     */
    private val viewModelLazy = lazy { requireActivity().let {
        val viewModelProvider = ViewModelProvider(it, inboxComponent.viewModelFactory)
        viewModelProvider[MviInboxViewModel::class.java] } }

    override fun updateListPosition(listPosition: Int) {
        getViewModel().processIntent(MviInboxIntent.UpdateListPosition(listPosition))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val sentTimeFormatter: SentTimeFormatter =
            DefaultSentTimeFormatter(context.resources)
        val theme = DefaultRichPushMessageTheme(context)
        // onAttach runs before onCreateView, so the adapter is ready before any view is created.
        setAdapter(InboxAdapter(sentTimeFormatter, theme))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu passed in.
        menu.clear()
    }

    protected fun trackScreenView() {
        val nav = getNav()

        // No screen view is recorded when getNav returns null.
        if (nav != null) {
            trackScreenView(RichPushScreenView(nav))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
            : View {
        return inflater.inflate(R.layout.I0, container, false)
    }

    override fun getEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(R.id.a1)
        val config = pushComponent.config
        // The same EmptyView is configured twice, once per state, each with its own title from the
        // config.
        EmptyView.Builder.of(emptyView).apply {
            setState(0)
            setTitle(config.emptyTitle)
            build()
        }
        EmptyView.Builder.of(emptyView).apply {
            setState(-1)
            setTitle(config.errorTitle)
            build()
        }
        return emptyView
    }

    // Refreshes the relative sent times when the clock ticks or is changed
    protected open val inboxReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            getAdapter().notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter()
        // TIME_TICK comes once a minute and can only reach receivers registered in code.
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        // Registered on the activity and skipped when it is null. It must be balanced by the
        // unregister in onStop.
        activity?.registerReceiver(inboxReceiver, intentFilter)
    }

    override fun getRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.rv_push_inbox)
    }

    override fun onResume() {
        super.onResume()
        // Rows are rebound here because no tick arrives while the fragment is stopped, which
        // leaves older sent times stale.
        getAdapter().notifyDataSetChanged()
        trackScreenView()

    }

    override fun getViewModel(): MviInboxViewModel {
        return viewModelLazy.value
    }

    override fun resetListPosition() {
        // A null position clears the stored one, whereas updateListPosition stores a number.
        getViewModel().processIntent(MviInboxIntent.UpdateListPosition(null))
    }

    override fun onStop() {
        super.onStop()
        // Balances the registration in onStart so the activity does not keep the receiver.
        activity?.unregisterReceiver(inboxReceiver)
    }
}

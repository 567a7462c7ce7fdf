/*
 * Shows a screen whose single RecyclerView stacks a header adapter above a schedule list adapter,
 * and fills both from the view model's state flow. List actions, carousel events and login
 * callbacks become TodayViewIntent values, which onIntent sends to the view model. Each emitted
 * state then updates the header and list, opens any deep link, starts login when requested and
 * runs take-over actions. Dependencies are built lazily from product components on first use. The
 * action bar helper is attached in onCreate and detached in onDestroy, and it is registered as a
 * drawer and scroll listener from onViewCreated until onDestroyView.
 */
package com.pritelor.library.feature.today.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.handleAction
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
import com.pritelor.core.util.product
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.databinding.FragmentTodayBinding
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.pritelor.library.feature.today.TodayComponent
import com.pritelor.mvi.view.MviListAdapter
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class TodayFragment : AzimovFragmentImpl() {

    private val componentLazy = lazy { product().getScreenComponent(TodayComponent::class) }

    /**
     * The provider is keyed on the activity, so this view model comes from the activity's store.
     * It lives longer than this fragment's view and is shared with any other fragment of the
     * activity that asks for the same class.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(
            this.requireActivity(),
            component.viewModelFactory
        )[TodayFragmentViewModel::class.java]
    }
    /**
     * Uses requireContext, so first access must come after the fragment is attached. onCreate is
     * the first caller.
     */
    private val actionBarHelperLazy = lazy { TodayFragmentActionBarHelper(requireContext()) }

    private val actionRegistryLazy = lazy {
        product().getAppComponent(ActionComponent::class)
            .actionRegistry
    }

    private val todayAdapterLazy = lazy {
        TodayAdapter(
            component.imageLoader,
            component.createCarouselAdapter(::onIntent)
        )
    }

    /**
     * Actions from list rows are tagged with ActionSource.List, so a later take-over knows where
     * they came from. Its coroutine scope adds Dispatchers.IO to the fragment's lifecycle scope,
     * so that work ends with the fragment, not with its view.
     */
    private val listAdapterLazy = lazy {
        ScheduleAdapter(
            product().getScreenComponent(ScheduleScreenComponent::class).viewHolderFactoryRegistry,
            product().getAppComponent(ScheduleAppComponent::class).config,
            ActionViewRecycler(actionRegistry),
            { action ->
                onIntent(TodayViewIntent.Action(actionModel = action, source = TodayViewIntent.ActionSource.List))
            },
            CoroutineScope(lifecycleScope.coroutineContext + Dispatchers.IO),
        )
    }

    /**
     * Login results become AuthChange intents. Unknown and denied both map to NOT_AUTHENTICATED,
     * and the firstTime flag is ignored.
     */
    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {

        override fun onUnknown() {
            onIntent(TodayViewIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onDenied() {
            onIntent(TodayViewIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }

        override fun onActivated(firstTime: Boolean) {
            onIntent(TodayViewIntent.AuthChange(AuthState.AUTHENTICATED))

        }
    }
    private val actionBarHelper: TodayFragmentActionBarHelper by actionBarHelperLazy

    /**
     * A plain getter over the lazy value, so the registry is looked up once and then reused.
     */
    private val actionRegistry: ActionRegistry get() = actionRegistryLazy.value

    private val component: TodayComponent by componentLazy

    /**
     * Set in onCreateView. Any access before that throws, and it is not reset when the view is
     * destroyed.
     */
    private lateinit var binding: FragmentTodayBinding

    private val listAdapter: MviListAdapter<ScheduleViewModel> by listAdapterLazy

    private val todayAdapter: TodayAdapter by todayAdapterLazy

    private val viewModel: TodayFragmentViewModel by viewModelLazy

    override fun isThemed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. The activity is already attached at this point, so
        // requireActivity succeeds.
        actionBarHelper.attachActivity(requireActivity())
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Apply the schedule theme to the context before inflating the layout
        product().getScreenComponent(ScheduleScreenComponent::class)
            .theme
            .applyTheme(requireContext())

        binding = FragmentTodayBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears every scroll listener on the list, including the helper's scroll listener added
        // in onViewCreated.
        binding.list.clearOnScrollListeners()
        // The drawer lookup is null-checked here, so teardown does nothing if the activity has no
        // drawer_layout.
        requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.removeDrawerListener(actionBarHelper)
    }

    override fun onDestroy() {
        actionBarHelper.detachActivity()
        super.onDestroy()
    }

    @Suppress("NestedBlockDepth")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        actionBarHelper.resetActionBar()

        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The spacer is optional, so it is hidden only when present.
        val actionBarSpacer: View? = drawerLayout.findViewById(R.id.left_drawer_view_padding)

        actionBarSpacer?.let {
            it.visibility = View.GONE
        }

        drawerLayout.addDrawerListener(actionBarHelper)
        val leftDrawer = drawerLayout.findViewById<View>(R.id.left_drawer)

        // The left drawer now handles system window insets itself, and its padding view is
        // collapsed to zero height.
        leftDrawer.fitsSystemWindows = true

        val leftDrawerViewPadding = leftDrawer.findViewById<View>(R.id.left_drawer_view_padding)
        val params = leftDrawerViewPadding.layoutParams
        params.height = 0
        leftDrawerViewPadding.layoutParams = params

        binding.list.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // ConcatAdapter shows all todayAdapter items first, then the schedule items. Positions
            // from 0 up to the header count belong to the header.
            adapter = ConcatAdapter(todayAdapter, listAdapter)

            addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                    .apply {
                        setDrawable(
                            context.getDrawable(R.drawable.list_divider)!!
                        )
                    }
            )

            // The color is resolved once and reused by every edge effect the factory creates.
            @Suppress("MagicNumber")
            val edgeEffectColor: Int = Theme.getColor(
                context,
                R.color.edge_effect
            )

            setEdgeEffectFactory(object : RecyclerView.EdgeEffectFactory() {

                override fun createEdgeEffect(
                    view: RecyclerView,
                    direction: Int
                ): EdgeEffect {
                    // Keeps the default overscroll effect and only tints it.
                    return super.createEdgeEffect(view, direction).apply {
                        color = edgeEffectColor
                    }
                }

            })

            // Passes a copy of each insets dispatch to the header adapter and returns the insets
            // unchanged, so they are not consumed.
            ViewCompat.setOnApplyWindowInsetsListener(
                this,
                OnApplyWindowInsetsListener { _, insets ->
                    todayAdapter.setInsets(WindowInsetsCompat(insets))
                    insets
                }
            )

            // Asks for an insets pass, so the adapter gets insets even though the listener was
            // attached after layout.
            requestApplyInsets()
            addOnScrollListener(actionBarHelper.scrollListener)
        }
        todayAdapter.notifyDataSetChanged()

        // Collection is tied to the view lifecycle, so it stops at onDestroyView and restarts with
        // a fresh collector when the view is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getStateFlow().collect { state ->
                todayAdapter.setHeader(state.header)
                // setItems returns an Rx Completable. Errors are turned into completion, and the
                // result is collected in a child coroutine, so the outer collect is not held up by
                // list updates. A new child is launched for each state.
                launch {
                    listAdapter
                        .setItems(state.list)
                        .onErrorComplete()
                        .toObservable<Unit>()
                        .asFlow()
                        .collect()
                }

                state.deepLink?.let {
                    // ClearEphemeral is sent first, then the link is wrapped in Nav and opened.
                    onIntent(TodayViewIntent.ClearEphemeral)
                    ReplaceInfoUtil.openNav(Nav(it))
                }

                // REQUESTED starts login and immediately reports AUTHENTICATING. The listener
                // later sends AUTHENTICATED or NOT_AUTHENTICATED, so the flow runs REQUESTED,
                // AUTHENTICATING, then one of those two.
                if (state.authState == AuthState.REQUESTED) {
                    val api = AttendeeApi.getInstance()
                    api.login(activity, attendeeActivatedListener)
                    onIntent(TodayViewIntent.AuthChange(AuthState.AUTHENTICATING))

                }


                renderActionTakeOver(state)
            }
        }
    }

    /**
     * Acts only on RenderReady. The action source is read back from the tag stored under
     * ActionSource. If the registry handles the action, its callback sends ConsumeTakeOverAction
     * with the next action it provides. If handleAction returns false, the same intent is sent
     * with nextAction equal to current. In both cases the view model is told the take-over was
     * consumed.
     */
    private fun renderActionTakeOver(state: TodayFragmentViewModel.TodayState) {
        when (val takeOver = state.takeOverRenderState) {
            is TakeOverRenderState.RenderReady -> {
                val source = takeOver.getTag<Any>(TodayViewIntent.ActionSource) as TodayViewIntent.ActionSource

                val current = takeOver.current

                if (!actionRegistry.handleAction(requireActivity(), current) {
                        onIntent(
                            TodayViewIntent.ConsumeTakeOverAction(
                                takeOverAction = current,
                                nextAction = it,
                                source = source
                            )
                        )
                    }) {
                    onIntent(
                        TodayViewIntent.ConsumeTakeOverAction(
                            takeOverAction = current,
                            nextAction = current,
                            source = source,
                        )
                    )
                }
            }
            else -> Unit
        }

    }

    /**
     * Every user, adapter and login event reaches the view model through this one method.
     */
    private fun onIntent(todayViewIntent: TodayViewIntent) {
        viewModel.onIntent(todayViewIntent)
    }
}

/*
 * Hosts one navigation screen: it reads toolbar options and a navigation Uri from its launch
 * intent, asks NavActivityPresenter to turn the Uri into a fragment and view state, and shows that
 * state by swapping the fragment, title and debug text. The presenter calls render, which stores
 * the state in currentState, and onSaveInstanceState writes that state to the bundle that
 * restoreState reads when the activity is recreated.
 */
package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pritelor.core.activity.theme.ActivityThemer
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import com.selbero.azimov.util.alert.AlertUtil

class NavActivity : AppCompatActivity(), NavView {

    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var tvDebug: TextView

    @Suppress("JoinDeclarationAndAssignment")
    private lateinit var toolbar: Toolbar

    private lateinit var themer: ActivityThemer

    private lateinit var theme: NavActivityTheme

    private val presenter: NavActivityPresenter = NavActivityPresenter()

    private lateinit var currentState: NavViewState

    /**
     * Reads the toolbar extras written by NavActivityIntent.Builder, falling back to the builder's
     * own defaults, and must run before setupViews, which reads theme and themer.
     */
    private fun initTheme() {
        val showToolbar = intent.getBooleanExtra(NavActivityIntent.SHOW_TOOL_BAR, true)
        val toolbarRes =
            intent.getIntExtra(NavActivityIntent.TOOL_BAR_COLOR_RES, R.color.toolbar_color)
        val toolbarTextRes =
            intent.getIntExtra(NavActivityIntent.TOOL_BAR_TEXT_COLOR_RES, R.color.toolbar_text_color)

        // Create the themers
        theme = NavActivityTheme(this, toolbarRes, toolbarTextRes, showToolbar)
        themer = ActivityThemer(this, theme)
    }

    private fun setupViews() {
        setContentView(R.layout.activity_nav)

        tvDebug = findViewById(R.id.tv_debug)

        toolbar = findViewById(R.id.tb_actionbar)

        // When shown, the toolbar's title is cleared and it becomes the support action bar;
        // otherwise it is hidden with GONE.
        if (theme.showToolBar) {
            toolbar.title = ""
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }

        // Apply the themer
        themer.applyThemers()
    }

    /**
     * A loading state starts a fresh load from the intent's Uri, and the result arrives later
     * through render; a restored state only re-applies its title here.
     */
    private fun handleState(state: NavViewState) {
        if (state.loading) {
            val uri = intent.getParcelableExtra<Uri>("navigation") ?: throw IllegalArgumentException("Intent does not contain a valid uri")
            presenter.loadNavigation(uri)
        } else {
            themer.setTitle(state.title)
        }
    }

    private fun replaceFragment(replaceInfo: ReplaceInfo) {
        val fragment = replaceInfo.fragment

        // Does nothing when the info has no fragment; commitAllowingStateLoss lets a replacement
        // that arrives after onSaveInstanceState commit without throwing.
        fragment?.let {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, it, "")

                // If the info indicates that we should add to the back stack
                // add the transaction
                if (replaceInfo.shouldAddToBackStack()) {
                    addToBackStack(null)
                }
            }.commitAllowingStateLoss()
        }
    }

    /**
     * Rebuilds state only when the bundle holds a saved Uri: LOADING false and TITLE "Home" give a
     * non-loading state titled "Home" with a ReplaceInfo rebuilt from that Uri, and a missing
     * TITLE becomes "".
     */
    private fun restoreState(savedInstanceState: Bundle?): NavViewState {
        if (savedInstanceState != null) {
            // Grab the parcelable nav
            val parcelableNav = savedInstanceState.getParcelable<Uri>("navigation")

            // If saved instance state has the navigation we can use that to restore the state
            if (parcelableNav != null) {
                val loading = savedInstanceState.getBoolean("LOADING")
                val title = savedInstanceState.getString("TITLE") ?: ""
                val debugText = savedInstanceState.getString("DEBUG_TEXT")
                val replaceInfo = ReplaceInfo(Nav(parcelableNav))

                return NavViewState(loading, replaceInfo, title, debugText)
            }
        }

        // Saved instance state does not have any nav information
        // so just return the loading state
        return NavViewState(loading = true)
    }

    /**
     * The current fragment can stop back navigation by returning true from its own onBackPressed;
     * with exactly one back stack entry, that entry is popped first and the default handling still
     * runs.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        val shouldNotGoBack =
            currentFragment is AzimovFragment &&
                    currentFragment.onBackPressed()

        when {
            shouldNotGoBack -> {
                return
            }
            supportFragmentManager.backStackEntryCount == 1 -> {
                supportFragmentManager.popBackStackImmediate()
            }
        }

        super.onBackPressed()
    }

    /**
     * Theme and views are set up before the presenter is attached, and state is restored before
     * handleState decides whether to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initTheme()

        super.onCreate(savedInstanceState)

        setupViews()

        presenter.attachView(this)

        currentState = restoreState(savedInstanceState)

        handleState(currentState)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("LOADING", currentState.loading)
        // The title is read from the action bar, so it is null when there is none; restoreState
        // then uses "".
        outState.putString("TITLE", supportActionBar?.title?.toString())
        outState.putString("DEBUG_TEXT", currentState.debugText)
        // A null destination saves no Uri, so the next restore falls back to loading.
        outState.putParcelable(
            "navigation",
            currentState.replaceInfo.destination?.toAndroidUri()
        )
    }

    /**
     * Receives either a loaded state or an error state; debug text is only overwritten when
     * present, and an error is shown as a toast.
     */
    override fun render(viewState: NavViewState) {
        replaceFragment(viewState.replaceInfo)

        themer.setTitle(viewState.title)

        viewState.debugText?.let {
            tvDebug.text = it
        }

        viewState.error?.let {
            AlertUtil.createToast().setMessage(it.message).show()
        }

        currentState = viewState
    }
}

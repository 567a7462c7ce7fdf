/*
 * Builds a scrollable beacon debug screen in code and keeps it in step with beacon events.
 * onCreateView stacks section builders into one vertical LinearLayout, and those builders assign
 * the text views that the update methods later fill from beaconComponent.beaconHelper. The update
 * methods run once in onActivityCreated and again on each OnBeaconTrigger post. Each OnBeaconVisit
 * post is added to visitStack, and the log text is rebuilt newest first. Buttons act on the beacon
 * helper, controller and delegate manager, or call Aruba methods through reflection when that
 * class can be loaded.
 */
package com.pritelor.beacon.debug

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat

import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.TriggerType
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.beacon.visit.GenericBeaconVisit
import com.pritelor.core.model.Product
import com.squareup.otto.Subscribe
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.otto.OnBeaconTrigger
import com.selbero.azimov.otto.OnBeaconVisit
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.view.AzimovButton
import com.selbero.azimov.view.AzimovTextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

class BeaconDebugFragment : AzimovFragmentImpl() {
    /**
     * Used as a list in arrival order: add appends the newest visit at the end, and removeAt(0)
     * drops the oldest.
     */
    private val visitStack: Stack<BeaconVisit> = Stack()
    /**
     * Resolved once when the fragment is constructed, so every section and handler below shares
     * the same helper, controller and delegate manager.
     */
    private val beaconComponent: BeaconComponent =
        Product.getInstance().getAppComponent(BeaconComponent::class.java)

    /**
     * Assigned only by addInRangeSection during onCreateView; updateInRangeActionIds throws if it
     * runs before that.
     */
    private lateinit var inRangeActionIdsView: TextView
    private lateinit var triggerTimesView: TextView
    private lateinit var triggeredActionIdsView: TextView
    /**
     * Nullable, unlike the views above, so that logVisit can run before the log section exists
     * without failing; it then just skips the text update.
     */
    private var logTextView: TextView? = null

    /**
     * Reflectively calls a method of ArubaUtil and shows the result in an alert.
     * @param requiresInternet - If true and there is no internet connection, shows an appropriate message instead
     */
    private fun showArubaResult(methodName: String, requiresInternet: Boolean) {
        // The network check comes first, so a method that needs internet is never invoked while
        // offline, and the alert reads "Internet connection required" instead.
        val message =
            if (requiresInternet && !NetworkUtil.isNetworkAvailable()) "Internet connection required"
            else {
                try {
                    // getMethod(methodName) finds a public method with no parameters, and
                    // invoke(null) calls it with no receiver, so it must be static; a missing
                    // class or method, or an exception thrown inside it, all fall into the catch
                    // below.
                    Class.forName("com.pritelor.arubabeacons.ArubaUtil").getMethod(methodName)
                        .invoke(null)
                    "$methodName success"
                } catch (ex: Exception) {
                    // An exception's message can be null, for example when the invoked method
                    // fails and the failure is wrapped, so orEmpty shows a blank message instead
                    // of the text "null".
                    ex.message.orEmpty()
                }
            }

        // The snackbar is shown only if one could be created for the current activity; otherwise
        // the result is dropped silently.
        AlertUtil.createSnackbarForActivity(activity)?.run {
            setMessage(message)
            show()
        }
    }

    /**
     * Lists venues as serial and name separated by "|", with " – " between entries; for example,
     * venues A1 "Lobby" and B2 "Gate" give "A1|Lobby – B2|Gate", and no venues give an empty view.
     */
    private fun updateInRangeActionIds() {
        val actions = beaconComponent.beaconHelper.venuesInRange
        val builder = StringBuilder()
        for (action in actions) {
            if (builder.isNotEmpty()) {
                builder.append(" – ")
            }
            builder.append(action.serial)
            builder.append("|")
            builder.append(action.name())
        }
        inRangeActionIdsView.text = builder.toString()
    }

    private fun updateTriggerTimes() {
        // Only the times are read here; updateTriggeredActionIds reads the keys of the same map,
        // so while the map is unchanged the nth time lines up with the nth ID.
        val triggerTimes = beaconComponent.beaconHelper.lastTriggerTimes.values
        // The pattern has the day of the month but no month or year, and the time zone is the
        // device default.
        val dateFormat = SimpleDateFormat("dd.HH:mm:ss", Locale.US)
        val stringBuilder = StringBuilder()
        for (triggerTime in triggerTimes) {
            // Each value is taken as epoch milliseconds.
            val date = Date(triggerTime)
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" – ")
            }
            stringBuilder.append(dateFormat.format(date))
        }
        triggerTimesView.text = stringBuilder.toString()
    }

    /**
     * TextUtils.join calls toString on each key, and an empty map yields an empty string.
     */
    private fun updateTriggeredActionIds() {
        triggeredActionIdsView.text = TextUtils.join(
            " – ",
            beaconComponent.beaconHelper.lastTriggerTimes.keys
        )
    }

    /**
     * Resolves the string resource and delegates to addButton, so both kinds of button get the
     * same styling and layout params.
     */
    private fun addButtonFromResource(
        @StringRes textResource: Int,
        listener: View.OnClickListener,
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val text = getString(textResource)
        addButton(text, listener, parentLayout, layoutParams)
    }

    private fun addButton(
        text: String,
        listener: View.OnClickListener,
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val button = AzimovButton(activity)
        button.text = text
        button.setOnClickListener(listener)
        parentLayout.addView(button, layoutParams)
    }

    /**
     * Adds a row with two numeric fields that each start at "0". The zero width with weight 1 on
     * each field makes them share the leftover width equally after the labels and button take
     * their wrap_content size.
     */
    private fun addAllowedTriggersSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.q1
        ).build()
        parentLayout.addView(v, layoutParams)
        val addSoftPeriod = LinearLayout(activity)
        addSoftPeriod.orientation = LinearLayout.HORIZONTAL
        parentLayout.addView(addSoftPeriod, layoutParams)

        val periodLabel = TextView(activity)
        periodLabel.setText(R.string.s1)
        addSoftPeriod.addView(periodLabel, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        val periodInput = EditText(activity)
        periodInput.setText("0")
        periodInput.inputType = InputType.TYPE_CLASS_NUMBER
        addSoftPeriod.addView(periodInput, LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        ))

        val cadanceLabel = TextView(activity)
        cadanceLabel.setText(R.string.t1)
        addSoftPeriod.addView(cadanceLabel, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        val cadanceInput = EditText(activity)
        cadanceInput.setText("0")
        cadanceInput.inputType = InputType.TYPE_CLASS_NUMBER
        addSoftPeriod.addView(cadanceInput, LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        ))

        val addPeriodButton = Button(activity)
        addPeriodButton.setText(R.string.r1)
        addPeriodButton.setOnClickListener {

        }
        addSoftPeriod.addView(addPeriodButton, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * Detects whether the optional Aruba delegate class can be loaded, catching only
     * ClassNotFoundException, and adds this section only if it can; otherwise nothing is added.
     */
    private fun addArubaSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val hasAArubaBeaconServiceDelegate = try {
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
            true
        } catch (t: ClassNotFoundException) {
            false
        }

        if (hasAArubaBeaconServiceDelegate) {
            val v = ViewUtil.MakeSectionHeaderItem.fromResource(
                activity, R.string.v1
            ).build()
            parentLayout.addView(v, layoutParams)

            // All three buttons pass requiresInternet = true, so each one checks the network
            // before calling the Aruba method.
            addButtonFromResource(
                R.string.w1,
                { showArubaResult("startCampaignMonitoring", true) },
                parentLayout,
                layoutParams,
            )

            addButtonFromResource(
                R.string.x1,
                { showArubaResult("stopCampaignMonitoring", true) },
                parentLayout,
                layoutParams,
            )

            addButtonFromResource(
                R.string.u1,
                { showArubaResult("resetAllCampaigns", true) },
                parentLayout,
                layoutParams,
            )
        }
    }

    private fun addTriggerSimulationSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.D2
        ).build()
        parentLayout.addView(v, layoutParams)

        // Inflating with attachToRoot = true returns parentLayout itself, so the findViewById
        // calls below search the whole parent layout rather than just the inflated part.
        val view = LayoutInflater.from(Controller.appContext)
            .inflate(R.layout.i1, parentLayout, true)
        val triggerActionsRadio = view.findViewById<RadioGroup>(R.id.j5)
        val simulateTrigger = view.findViewById<Button>(R.id.A)
        val simulateTriggerId = view.findViewById<TextView>(R.id.V6)

        simulateTrigger.setOnClickListener {
            // When no radio button is checked this is -1, which falls to the else branch and
            // simulates a departure.
            val selectedId = triggerActionsRadio.checkedRadioButtonId
            // The ID is passed as typed, including an empty string.
            val id = simulateTriggerId.text.toString()
            val visit = when (selectedId) {
                // Arrival and departure pass 0 as the fifth argument, and dwell passes 135230;
                // everything else is the same apart from the trigger type.
                R.id.a5 -> {
                    GenericBeaconVisit(
                        id,
                        TriggerType.ARRIVAL,
                        null,
                        System.currentTimeMillis(),
                        0,
                        "beacon_test_ua_tag"
                    )
                }

                R.id.b5 -> {
                    GenericBeaconVisit(
                        id,
                        TriggerType.DWELL,
                        null,
                        System.currentTimeMillis(),
                        135230,
                        "beacon_test_ua_tag"
                    )
                }

                else -> {
                    GenericBeaconVisit(
                        id,
                        TriggerType.DEPARTURE,
                        null,
                        System.currentTimeMillis(),
                        0,
                        "beacon_test_ua_tag"
                    )
                }
            }
            // The simulated visit takes the same handleVisit path as a real one.
            beaconComponent.beaconController.handleVisit(visit)
        }
    }

    private fun addInRangeSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.y1
        ).build()
        parentLayout.addView(v, layoutParams)
        val triggeredActionIds = AzimovTextView(activity)
        // Stores the view in the lateinit field that updateInRangeActionIds writes, so this
        // section must be built before the first update.
        inRangeActionIdsView = triggeredActionIds
        parentLayout.addView(triggeredActionIds, layoutParams)

        val clearInRangeActionsButton = AzimovButton(activity)
        clearInRangeActionsButton.setText(R.string.E1)
        clearInRangeActionsButton.setOnClickListener {
            // Clears the helper's venues and then redraws at once, so the view does not keep the
            // old list until the next trigger event.
            beaconComponent.beaconHelper.clearVenues()
            updateInRangeActionIds()
        }
        parentLayout.addView(clearInRangeActionsButton, layoutParams)
    }

    private fun addLogSection(parentLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.A1
        ).build()
        parentLayout.addView(v, layoutParams)
        val log = AzimovTextView(activity)
        logTextView = log
        // Fixed at 300 dp tall, unlike the wrap_content sections.
        parentLayout.addView(
            log, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Util.dpToPx(300)
            )
        )

        val clearLog = AzimovButton(activity)
        clearLog.setText(R.string.z1)
        // The non-null assertion holds because logTextView is assigned a few lines above, before
        // this listener can fire.
        clearLog.setOnClickListener { logTextView!!.text = "" }
        parentLayout.addView(clearLog, layoutParams)
    }

    private fun addStatusCheckerSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        // Opens a separate status screen through the app's nav route instead of showing status
        // inline.
        addButton(
            "Check Beacon Status",
            { ReplaceInfoUtil.openNav(Nav("/beacon_debug_status")) },
            parentLayout,
            layoutParams
        )
    }

    private fun addTriggerTimesSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.D1
        ).build()
        parentLayout.addView(v, layoutParams)
        val triggerTimes = AzimovTextView(activity)
        triggerTimesView = triggerTimes
        parentLayout.addView(triggerTimes, layoutParams)

        val clearActionsButton = AzimovButton(activity)
        clearActionsButton.setText(R.string.C1)
        // Clears the stored trigger times in the helper and then redraws this section's view.
        clearActionsButton.setOnClickListener {
            beaconComponent.beaconHelper.clearTriggerTimes()
            updateTriggerTimes()
        }
        parentLayout.addView(clearActionsButton, layoutParams)
    }

    private fun addTriggeredActionIdsSection(
        parentLayout: LinearLayout,
        layoutParams: LinearLayout.LayoutParams,
    ) {
        val v = ViewUtil.MakeSectionHeaderItem.fromResource(
            activity, R.string.F1
        ).build()
        parentLayout.addView(v, layoutParams)
        val triggeredActionIds = AzimovTextView(activity)
        triggeredActionIdsView = triggeredActionIds
        parentLayout.addView(triggeredActionIds, layoutParams)

        val clearTriggeredActionIdsButton = AzimovButton(activity)
        clearTriggeredActionIdsButton.setText(R.string.E1)
        // The triggered-ID list is built from the keys of lastTriggerTimes, so this button also
        // clears trigger times and then refreshes the ID view.
        clearTriggeredActionIdsButton.setOnClickListener {
            beaconComponent.beaconHelper.clearTriggerTimes()
            updateTriggeredActionIds()
        }
        parentLayout.addView(clearTriggeredActionIdsButton, layoutParams)
    }


    /**
     * Runs after onCreateView has assigned all three lateinit views, so the first update pass can
     * fill them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateTriggeredActionIds()
        updateInRangeActionIds()
        updateTriggerTimes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up in onCreate, before any view exists; that is why logVisit writes to the nullable
        // logTextView with a safe call.
        enableBusRegistration()
        // Keeps the soft keyboard hidden when the screen opens, even though the allowed-triggers
        // section contains editable fields.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without an attached activity, no view is created.
        val activity = activity ?: return null
        val scrollView = ScrollView(activity)
        val padding = Util.dpToPx(8)
        scrollView.setPadding(padding, padding, padding, padding)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        scrollView.addView(layout)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val header = ViewUtil.MakeSectionHeaderItem.fromResource(activity, R.string.C2).build()
        layout.addView(header, layoutParams)
        val startBeacon = SwitchCompat(activity)
        startBeacon.setText(R.string.B1)
        val beaconDelegateManager = beaconComponent.beaconDelegateManager
        // The initial state is set before the listener is attached, so showing the current state
        // does not call start or stop.
        startBeacon.isChecked = beaconDelegateManager.isListening()
        startBeacon.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                beaconDelegateManager.start()
            } else {
                beaconDelegateManager.stop()
            }
        }
        startBeacon.setPadding(0, padding, 0, padding)
        layout.addView(startBeacon, layoutParams)
        // The order of these calls is the order of the sections on screen; each builder appends to
        // the same layout.
        addStatusCheckerSection(layout, layoutParams)
        addTriggerSimulationSection(layout, layoutParams)
        addAllowedTriggersSection(layout, layoutParams)
        addTriggerTimesSection(layout, layoutParams)
        addTriggeredActionIdsSection(layout, layoutParams)
        addArubaSection(layout, layoutParams)
        addInRangeSection(layout, layoutParams)
        addLogSection(layout, layoutParams)
        return scrollView
    }

    @Subscribe
    fun logVisit(ottoVisit: OnBeaconVisit) {
        // The new visit goes to the end; when size passes 20, the ten at the front are removed,
        // for example 21 becomes 11.
        visitStack.add(ottoVisit.visit)
        // Drop the ten oldest visits once more than twenty are kept
        if (visitStack.size > 20) {
            repeat(10) {
                visitStack.removeAt(0)
            }
        }

        var logText = ""
        // Each visit is put in front of the text built so far, so the newest visit appears at the
        // top, with entries separated by a blank line.
        for (visit in visitStack) {
            logText = "$visit\n\n$logText"
        }
        logTextView?.text = logText
    }

    @Subscribe
    fun onActionTrigger(beaconTrigger: OnBeaconTrigger) {
        updateTriggeredActionIds()
        updateInRangeActionIds()
        updateTriggerTimes()
    }
}

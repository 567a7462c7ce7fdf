package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

/**
 * Search input that posts the typed text on the bus as SearchTextAvailable, debounced by the
 * configured delay.
 */
public class Search_Bar_F extends Fragment {

    // region fields

    // the hint
    private String hint = "";

    // the query
    private String query = "";

    // trigger search on text change
    private boolean searchOnTextChange = true;

    // whether the focus is requested or not
    private boolean focusRequested;

    // the search input
    public EditText searchInput;

    /**
     * The config gives seconds and is converted to milliseconds, e.g. 0.5 gives 500. The cast
     * drops any fraction of a millisecond.
     */
    private final long debounceDelay = (long) (CONFIG.getSearchAutomaticExecutionDelay() * 1000.0F);

    /**
     * Bound to the looper of the thread that creates the fragment. Pending searches are dropped
     * when the activity is gone or finishing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // get activity
            Activity activity = getActivity();
            if ((activity == null) || activity.isFinishing()){
                return;
            }

            if (msg.what == 0){
                // The query is the text captured when the search was scheduled, not the current
                // text.
                String query = (String) msg.obj;

                // send the search
                BusProvider.post(new AbsSearchList_F.SearchTextAvailable(query));
            }
        }
    };

    /**
     * Search bar extras
     */
    public static String EXTRA_SEARCH_HINT = Search_Bar_F.class.getName() + ".EXTRA_SEARCH_HINT";

    // endregion

    // region factories

    /**
     * Creates a SearchBarFragment with the given hint
     *
     * @param hint the hint
     * @return the fragment
     */
    public static Search_Bar_F newInstance(String hint) {
        final Search_Bar_F fragment = new
                Search_Bar_F();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SEARCH_HINT, hint);
        fragment.setArguments(bundle);
        return fragment;
    }

    // endregion

    // region events

    /**
     * Handles the IME search action
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action is consumed even in search-as-you-type mode. There the watcher has
        // already scheduled the search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // close the IME
            Util.hideKeyboard(getActivity(), getView());

            // only handle events that aren't searching as you type
            if (!searchOnTextChange) {
                scheduleSearch();
            }

            return true;
        }

        return false;
    }

    /**
     * Clears the query, or pops the back stack if the query is already empty
     */
    private void handleClearClick(View view) {
        // check if query is empty
        if ((searchInput != null) && searchInput.getText().toString().equals("")) {
            // A second clear on empty input leaves the search screen. Clearing non-empty text
            // fires the watcher, which schedules an empty search.
            getFragmentManager().popBackStack();
        } else {
            searchInput.setText("");
        }
    }

    /**
     * Initializes the input query
     */
    private void initQuery() {
        Nav nav = getNav();

        // no query set yet
        if (TextUtils.isEmpty(query) && (nav != null)) {
            // attempt to extract the query from the navigation
            this.query = nav.getSearchQuery();
        }

        // If the watcher is attached, setText already schedules a search. The next call replaces
        // that pending message, so only one search is posted.
        searchInput.setText(query);

        // schedule a search
        scheduleSearch();
    }

    // endregion

    // region lifecycle


    /**
     * Schedules a search callback
     */
    private void scheduleSearch() {
        String input = searchInput.getText().toString();

        // Debounce: any pending search is removed before posting. With a 500 ms delay, typing "a"
        // then "ab" 200 ms apart posts only "ab", 500 ms after the last keystroke.
        searchHandler.removeMessages(0);
        Message msg = Message.obtain(searchHandler, 0, input);
        searchHandler.sendMessageDelayed(msg, debounceDelay);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize search input
        searchInput = getView().findViewById(R.id.search_input);

        // set a smaller text size
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

        // set the search hint
        searchInput.setHint(hint);
        searchInput.requestFocus();

        // onCreate has already read the flag from the arguments. Without it, searches run only on
        // the IME search action.
        if (searchOnTextChange) {
            searchInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // just ignore
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text leaves query at its last non-empty value but still schedules an
                    // empty search.
                    if (s.length() == 0) {
                        // make sure the search input has a smaller text size now
                        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    } else {
                        // reset text size for text to fit in the search field
                        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                        // keep the query
                        query = s.toString();
                    }

                    // schedule search
                    scheduleSearch();
                }

                public void afterTextChanged(Editable s) {
                    // just ignore
                }
            });
        }

        searchInput.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        ((ImageButton) getView().findViewById(R.id.search_clear_button))
                .setOnClickListener(v -> handleClearClick(v));

        initQuery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // extract attributes
        Bundle bundle = getArguments();
        if (bundle != null) {
            // extract the search callback flag
            if (bundle.containsKey(Search_Bar_F.class.getName() + ".EXTRA_SEARCH_ON_TEXT_CHANGE")) {
                // This key has no public constant, so callers must build the same class-name
                // string.
                searchOnTextChange = bundle.getBoolean(Search_Bar_F.class.getName() + ".EXTRA_SEARCH_ON_TEXT_CHANGE");
            }

            // extract the hint
            if (bundle.containsKey(Search_Bar_F.EXTRA_SEARCH_HINT)) {
                hint = bundle.getString(Search_Bar_F.EXTRA_SEARCH_HINT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_bar_fragment, container, false);
    }

    @Override
    public void onPause() {
        // make sure IME is closed
        Util.hideKeyboard(getActivity(), getView());
        // Drops a pending search so nothing is posted while paused.
        searchHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested only on the first resume of this instance.
        if (!focusRequested) {

            // set the focus
            focusRequested = true;
            searchInput.requestFocus();
            Util.showSoftKeyboard(getActivity(), searchInput);
        }
    }

    // endregion

    // region navigation

    private Nav nav;

    /**
     * Extracts the nav from the arguments
     */
    protected Nav getNav() {
        // Parsed lazily and cached. If the arguments or the "navigation" entry are missing, this
        // returns null and tries again on the next call.
        if (nav == null) {
            Bundle args = getArguments();
            if (args != null) {
                Uri parcel = args.getParcelable("navigation");
                if (parcel != null) {
                    nav = new Nav(parcel);
                }
            }
        }

        return nav;
    }
}
//endregion

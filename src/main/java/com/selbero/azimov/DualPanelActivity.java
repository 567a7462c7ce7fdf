package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.model.Product;
import com.pritelor.core.network.NetworkAccess;
import com.pritelor.core.network.NetworkAccessPrompt;
import com.selbero.azimov.controllers.AlertControllerImpl;
import com.selbero.azimov.controllers.DBDownloadControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.DrawerControllerImpl;
import com.selbero.azimov.controllers.DualPanelControllerImpl;
import com.selbero.azimov.controllers.SyncControllerImpl;
import com.selbero.azimov.enums.Side;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.interfaces.DBDownloadController;
import com.selbero.azimov.interfaces.DatabaseProgressObserver;
import com.selbero.azimov.interfaces.DrawerController;
import com.selbero.azimov.interfaces.DualPanelController;
import com.selbero.azimov.interfaces.DualPanelView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The main activity: a navigation drawer, the action bar, and one panel (master) or, on a tablet in
 * landscape, two panels (master left, slave right). The screen to show comes in the intent's
 * "navigation" extra (or data); without one, the navigation's default item is shown.
 */
public class DualPanelActivity extends AppCompatActivity implements DualPanelView {

    /**
     * Places the screens in the panels.
     */
    private DualPanelController dualPanelController;

    /**
     * The navigation drawer.
     */
    private DrawerController drawerController;

    /**
     * Downloads and updates the event database.
     */
    private DBDownloadController dbDownloadController;

    private SyncController syncController;

    private AlertController alertController;

    /**
     * The observers of this activity's life cycle (controllers and the product's observers).
     */
    private final List<LifeCycleObserver> observers = new ArrayList<>();

    /**
     * The product's observers of this activity (e.g. the logout controller); they subscribe to bus
     * events while the activity is started.
     */
    private final List<LifeCycleObserver> productObservers = new ArrayList<>();

    private ReplaceInfo replaceInfo;

    private View slavePanel;

    private ProgressBar progressBar;

    /**
     * The activity's progress bar follows the database download (the download controller holds its
     * observers weakly, so the activity keeps this one).
     */
    private final DatabaseProgressObserver progressObserver = new DatabaseProgressObserver() {
        @Override
        public void onStatus(String status) {
            // the status is shown by the download dialog
        }

        @Override
        public void onProgress(int progress) {
            runOnUiThread(() -> showDownloadProgress(progress));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the app's theme (colours, action bar) is set before the views are inflated
        ActivityThemer themer = new ActivityThemer(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_panel);
        themer.applyThemers();

        slavePanel = findViewById(R.id.H1);
        progressBar = findViewById(R.id.dual_panel_progress);
        replaceInfo = readReplaceInfo(getIntent());

        dualPanelController = new DualPanelControllerImpl(this, getSupportFragmentManager());
        drawerController = new DrawerControllerImpl(this);
        drawerController.setOnCloseListener(this::supportInvalidateOptionsMenu);
        dbDownloadController = new DBDownloadControllerImpl(this, savedInstanceState);
        syncController = new SyncControllerImpl(this);
        alertController = new AlertControllerImpl(this);

        observers.add(dualPanelController);
        observers.add(drawerController);
        observers.add(dbDownloadController);
        observers.add(syncController);
        observers.add(new DialogController(this));
        productObservers.addAll(Product.getInstance().createLifeCycleObservers(this));
        observers.addAll(productObservers);

        // the slave panel shows only once a screen is placed in it
        showSlave(false);

        for (LifeCycleObserver observer : observers) {
            observer.onCreate(savedInstanceState);
        }
        dualPanelController.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerController.syncDrawerToggle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        alertController.attach();
        for (LifeCycleObserver observer : productObservers) {
            BusProvider.register(observer);
        }
        for (LifeCycleObserver observer : observers) {
            observer.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifeCycleObserver observer : observers) {
            observer.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (LifeCycleObserver observer : observers) {
            observer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (LifeCycleObserver observer : observers) {
            observer.onStop();
        }
        for (LifeCycleObserver observer : productObservers) {
            BusProvider.unregister(observer);
        }
        alertController.detach();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (LifeCycleObserver observer : observers) {
            observer.onDestroy();
        }
        observers.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (LifeCycleObserver observer : observers) {
            observer.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (LifeCycleObserver observer : observers) {
            observer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dualPanelController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerController.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerController.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // the drawer closes first, then the panels' screens may handle the back press
        if (drawerController.handleBackPress()) {
            return;
        }
        if (dualPanelController.onBackPressed()) {
            return;
        }
        for (LifeCycleObserver observer : observers) {
            if (observer != dualPanelController && observer.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The screen asked for in the intent: its "navigation" extra (a Uri), else its data; null when
     * none.
     */
    private static ReplaceInfo readReplaceInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getParcelableExtra("navigation");
        if (uri == null) {
            uri = intent.getData();
        }
        return uri != null ? new ReplaceInfo(new Nav(uri)) : null;
    }

    /**
     * The screen this activity was started for, null when it shows the default screen.
     */
    @Override
    public ReplaceInfo getReplaceInfo() {
        return replaceInfo;
    }

    /**
     * Whether the two panels are shown side by side.
     */
    public boolean isDualPanelOpen() {
        return dualPanelController.isDualPanel() && isSlaveShown();
    }

    /**
     * Set the logo shown in the action bar's custom view (the closed drawer's logo).
     */
    public void setActionBarLogo(int drawableRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        ImageView logo = actionBar.getCustomView().findViewById(R.id.P2);
        if (logo != null) {
            logo.setImageDrawable(ContextCompat.getDrawable(this, drawableRes));
        }
    }

    /**
     * Put the action bar back in its closed drawer state (after a screen changed it, e.g. made it
     * see-through).
     */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.show();
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.c));
        setActionBarLogo(R.drawable.a);
        supportInvalidateOptionsMenu();
    }

    /********************************************************************************
     * DualPanelView
     ********************************************************************************/

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public Fragment getFragment(Side side) {
        return getSupportFragmentManager().findFragmentById(side == Side.right ? R.id.H1 : R.id.G1);
    }

    @Override
    public boolean hasSlavePanel() {
        return slavePanel != null;
    }

    @Override
    public boolean isSlaveShown() {
        return slavePanel != null && slavePanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSlave(boolean show) {
        if (slavePanel != null) {
            slavePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowPanel(Nav nav, String screenName) {
        // a screen is shown: the loading is over
        showProgress(false);
        if (nav != null && replaceInfo == null) {
            replaceInfo = new ReplaceInfo(nav);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the database download's progress (percent) in the activity's progress bar.
     */
    private void showDownloadProgress(int progress) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public DatabaseProgressObserver getProgressObserver() {
        return progressObserver;
    }

    @Override
    public void clearView() {
        showProgress(false);
    }

    @Override
    public void showNetworkError(NetworkAccess.Result.Error error) {
        if (isFinishing()) {
            return;
        }
        new NetworkAccessPrompt(this).showSnackbar(
                findViewById(R.id.drawer_layout),
                error,
                request -> {
                    dbDownloadController.checkForUpdate(request);
                    return Unit.INSTANCE;
                }
        );
    }
}

/*
 * Hosts the create-account form and links the presenter with a GenericCreateAccountDataBinder
 * built in onViewCreated. The presenter pushes field lists in through showContent. The submit
 * button validates the form and hands the binder's fields back to the presenter. One progress
 * dialog reference is opened by showLoading and dismissed by showEmpty, showError or
 * onSignUpSucceeded. Presenter state is saved and restored through the fragment's bundle
 * callbacks, and the restore runs in onActivityCreated, after onViewCreated, so the binder already
 * exists when restored fields arrive.
 */
package com.pritelor.screen.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.fieldview.GenericCreateAccountFieldViewFactory;
import com.pritelor.screen.createaccount.validator.GenericCreateAccountFieldValidatorFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.List;

/**
 * Shows the configured create-account fields and submits them through CreateAccountPresenter. The
 * field views exist only between onViewCreated and onDestroyView.
 */
public class CreateAccountFragment extends MVPAzimovFragmentImpl implements CreateAccountView
{

    /**
     * Holds the dialog from the latest showLoading; the dismiss paths null-check it because
     * loading may never have been shown.
     */
    private DialogFragment dialog;

    /**
     * Non-null only while the view exists: set in onViewCreated and cleared in onDestroyView, so
     * every use checks it.
     */
    private CreateAccountDataBinder dataBinder;

    /**
     * Leaves the screen by acting as a back press, and does nothing while the fragment has no
     * activity.
     */
    private void goBack()
    {
        ComponentActivity activity = getActivity();

        if (activity != null)
        {
            activity.onBackPressed();
        }
    }


    @Override
    public void showLoading()
    {
        dialog = DialogController.showDefaultProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        // The bundle is null on first creation, which makes the presenter start loading the
        // fields.
        super.onActivityCreated(bundle);
        ((CreateAccountPresenter) presenter).restoreState(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first keeps items added by the host or other fragments from showing beside this
        // menu.
        menu.clear();
        inflater.inflate(R.menu.create_account, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_account, container, false);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the binder and its container; later showContent calls and clicks then do
        // nothing.
        this.dataBinder = null;
    }

    @Override
    public void onSignUpSucceeded()
    {
        if (this.dialog != null)
        {
            this.dialog.dismiss();
        }
        // The dialog is dismissed before leaving so it does not stay open after the screen closes.
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled, not only close.
        if (item.getItemId() == R.id.close) goBack();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ((CreateAccountPresenter) presenter).saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup container = view.findViewById(R.id.container);
        GenericCreateAccountFieldViewFactory viewFactory = new GenericCreateAccountFieldViewFactory(getContext());
        GenericCreateAccountFieldValidatorFactory validatorFactory = new GenericCreateAccountFieldValidatorFactory();
        // The binder owns the container's children; each setFields clears and refills them.
        dataBinder = new GenericCreateAccountDataBinder(container, viewFactory, validatorFactory);

        Button submitButton = view.findViewById(R.id.submit);
        submitButton.setText(SEMANTICS.createAccountSubmitButtonTitle());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers clicks after onDestroyView. Fields reach the presenter
                // only when every field view and every confirm pair passed.
                if (dataBinder != null && dataBinder.validate()) {
                    ((CreateAccountPresenter) presenter).submitAccount(dataBinder.getFields());
                }
            }
        });
    }

    @Override
    protected IMvpView createView()
    {
        // The presenter reports to this fragment itself.
        return asView();
    }

    /**
     * Called by the presenter with loaded or restored fields; ignored while there is no view,
     * since the binder is null then.
     */
    public void showContent(List<CreateAccountField> fields)
    {
        if (this.dataBinder != null)
        {
            dataBinder.setFields(fields);
        }
    }

    @Override
    protected CreateAccountPresenter createPresenter()
    {
        return new CreateAccountPresenter(getActivity());
    }

    @Override
    public void showEmpty()
    {
        // A failed or null submit result ends here: only the dialog closes and the form keeps its
        // input.
        if (this.dialog != null)
        {
            this.dialog.dismiss();
        }
    }

    protected CreateAccountView asView()
    {
        return this;
    }

    @Override
    public void showError(Throwable e)
    {
        if (this.dialog != null)
        {
            this.dialog.dismiss();
        }
        // A null exception message becomes an empty toast text rather than failing.
        AlertUtil.createToast()
                .setMessage(e.getMessage() != null ? e.getMessage() : "")
                .setDuration(IAlertBuilder.Duration.LONG)
                .show();
    }
}

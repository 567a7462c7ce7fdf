/*
 * Supplies the field list for the create-account screen and sends sign-ups. Fields are parsed once
 * from configuration on a ThreadManager worker, then cached in `fields` and kept across recreation
 * through the bundle. They are delivered to the view on the main thread. Submitting shows loading
 * and passes the values to AttendeeApi, whose Boolean result becomes onSignUpSucceeded or
 * showEmpty on the main thread.
 */
package com.pritelor.screen.createaccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.pritelor.config.CONFIG;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountFieldFactory;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collection;

public class CreateAccountPresenter extends MvpPresenter<CreateAccountView>
{
    private final Handler mainHandler;
    private final CreateAccountFieldFactory fieldFactory = new CreateAccountFieldFactory();

    private ArrayList<CreateAccountField> fields;

    public CreateAccountPresenter(Activity activity)
    {
        // Handler on the activity's main looper; onFieldsLoaded posts through it, so delivery
        // happens as a later main-thread message.
        mainHandler = new Handler(activity.getMainLooper());
    }

    private void loadFields()
    {
        // Runs on the worker thread; the parsed list moves to the main thread before it is stored.
        final ArrayList<CreateAccountField> fields = this.fieldFactory.createFields(CONFIG.getCreateAccountFields());
        Util.runOnMainThread(() -> onFieldsLoaded(fields));
    }

    private void deliverFields(ArrayList<CreateAccountField> fields)
    {
        CreateAccountView view = getView();
        if (view != null)
        {
            view.showContent(fields);
        }
    }

    private void onFieldsLoaded(ArrayList<CreateAccountField> fields)
    {
        // Cached here so saveState can write it and a later restoreState with no bundle can reuse
        // it.
        this.fields = fields;
        mainHandler.post(() -> deliverFields(fields));
    }

    private void onSubmitResult(Boolean success)
    {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                CreateAccountView view = getView();
                if (view != null)
                {
                    // A null result counts as failure, the same as false.
                    if (success != null && success)
                    {
                        view.onSignUpSucceeded();
                    }
                    else
                    {
                        view.showEmpty();
                    }
                }
            }
        });
    }

    public void restoreState(Bundle bundle)
    {

        if (bundle != null)
        {
            // Read under the class name, the key saveState writes. If nothing was saved there,
            // this is null and a load starts below.
            fields = bundle.getParcelableArrayList(CreateAccountPresenter.class.getName());
            CreateAccountView view = getView();
            if (view != null)
            {
                view.showContent(fields);
            }
        }
        else if (fields != null)
        {
            // With no bundle but a cached list, such as a reused presenter, the fields are shown
            // again without parsing.
            deliverFields(fields);
        }
        // Checked after both branches, so loading starts only when neither the bundle nor the
        // cache gave a list.
        if (fields == null)
        {
            ThreadManager.getInstance()
                         .execute(CreateAccountPresenter.this::loadFields);
        }

    }

    public void saveState(Bundle bundle)
    {
        if (bundle != null)
        {
            // Saving before the load finishes stores a null list, and the next restore then
            // reloads.
            bundle.putParcelableArrayList(CreateAccountPresenter.class.getName(), fields);
        }
    }

    public void submitAccount(Collection<CreateAccountField> values)
    {
        CreateAccountView view = getView();
        if (view != null)
        {
            view.showLoading();
        }
        // The result may arrive on any thread; onSubmitResult moves it to the main thread.
        AttendeeApi.getInstance()
                   .onCreateAccountFields(values, CreateAccountPresenter.this::onSubmitResult);

    }
}

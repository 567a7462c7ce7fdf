package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.registration.RegistrationController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Base for one registration call: subclasses supply parseResult, and both the HTTP error and the
 * response paths end in deliverResult.
 */
@Deprecated
abstract public class RegistrationApi extends HttpRequest {

    // the controller
    private final RegistrationController controller = RegistrationController.getInstance();
    // the context
    protected Context context;
    // the result listener
    private IOnRegisterForSessionsResult resultListener;

    // whether registering (or unregistering)
    protected boolean registering;
    // the session key
    protected String sessionKey;
    // the associated event
    protected Event event;

    /**
     * A generic class which holds the result of a registration API call
     */
    public static class Result {
        /**
         * Mirrors the registering flag in the default result, so true means the register request
         * was asked for.
         */
        public final boolean success;
        public final RegistrationSession.STATE state;

        public Result(boolean success, RegistrationSession.STATE state) {
            this.success = success;
            this.state = state;
        }
    }

    /**
     * Default constructor
     */
    public RegistrationApi() {
        // set the context
        this.context = Controller.getAppContext();

        // read the event code
        final EventDTO event = Product.getInstance()
                .getAppComponent(AppInfoProvider.class).createInfo().getEvent();
        if (event != null) {
            event.getOriginalCode();
        }
    }

    /**
     * Build a result from the current registration flag
     */
    private Result currentResult() {
        // Example: registering=true gives (true, REGISTERED) and registering=false gives (false,
        // UNREGISTERED), whatever the server said.
        return new Result(
                // success
                registering,
                // status
                registering
                        ? RegistrationSession.STATE.REGISTERED
                        : RegistrationSession.STATE.UNREGISTERED);
    }

    /**
     * Deliver the result of the registration
     */
    protected void deliverResult(Result res) {
        // update the registration status
        this.controller.setState(this.event, res.state);
        // notify the listener
        if (this.resultListener != null) {
            // The controller state is updated first, so the listener already sees the new state
            // when it is called.
            this.resultListener.onResult(res.success, res.state);
        }
    }

    /**
     * Execute a registration API Call
     */
    public final void registerForSessions
            (WeakReference<Activity> weakActivity,
                    DataObject session,
                    boolean registering,
                    IOnRegisterForSessionsResult resultListener) {

        // see if we have a session
        if (!(session instanceof Event)) {
            // fail silently
            if (resultListener != null) {
                // A non-Event session reports the requested outcome straight away; no request runs
                // and the controller state is not touched.
                resultListener.onResult(registering,
                        registering
                                ? RegistrationSession.STATE.REGISTERED
                                : RegistrationSession.STATE.UNREGISTERED);
            }

            // exit
            return;
        }

        // register or unregister
        this.registering = registering;

        // read the session data
        DataObject object = session;
        String name = object.name();
        String originalCode = object.getOriginalSerial();
        long serial = object.getSerial();
        // The original serial is kept so subclasses can use it when building the request.
        this.sessionKey = originalCode;

        // keep the listener
        this.resultListener = resultListener;

        // The event is stored before the PENDING state and the request, so deliverResult updates
        // the same event.
        this.event = (Event) session;
        
        // set the state
        controller.setState(event,
                RegistrationSession.STATE.PENDING);
        
        // run
        schedule();
    }

    /**
     * Handle HTTP errors
     */
    @Override
    final protected void onHttpError(HttpURLConnection connection) {
        super.onHttpError(connection);
        // By default an HTTP error still reports the requested state through currentResult;
        // subclasses can override defaultResult.
        deliverResult(defaultResult(connection));
    }

    /**
     * Handle the response
     */
    @Override
    final protected void onResponse(HttpURLConnection connection)
            throws IOException {
        super.onResponse(connection);
        // The parsed result replaces the PENDING state set when the call started.
        deliverResult(parseResult(connection));
    }

    /**
     * Run the request
     */
    public void schedule() {
        // add this to the thread manager
        ThreadManager.getInstance().execute(this);
    }

    /**
     * Generate a default result - (NOTE: override where needed)
     */
    protected Result defaultResult(HttpURLConnection connection) {
        return currentResult();
    }

    /**
     * Parse the result from the HTTP connection
     */
    abstract protected Result parseResult(HttpURLConnection connection);

    /**
     * A simple interface to let the caller know what the outcome state is from registering (or unregistering)
     */
    public interface IOnRegisterForSessionsResult {

        /**
         * sessionState carries the success flag of the result.
         */
        public void onResult(boolean sessionState,
                             RegistrationSession.STATE state);
    }
}

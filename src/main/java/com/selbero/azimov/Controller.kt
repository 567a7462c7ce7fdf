package com.selbero.azimov

import android.app.Application
import android.content.Context
import com.pritelor.core.model.Product
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import com.urbanairship.Autopilot
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Application: the program's start. Keeps the application context for the code that has no
 * other way to reach it (Controller.getAppContext(), getContext(), getInstance()), and starts
 * logging, the settings, the route table, the product with its modules, and push.
 */
class Controller : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        // Log.initLogging may run once per process; a host such as Robolectric starts several
        // Applications in one process.
        if (!loggingStarted.getAndSet(true)) {
            Log.initLogging(this)
        }
        Settings.initialize(this)
        Nav.registerRoutes(this)
        Product.initialize(this)
        Product.getInstance().onAppStart()
        Autopilot.automaticTakeOff(this)
    }

    companion object {
        private val loggingStarted = AtomicBoolean()

        private lateinit var instance: Controller

        @JvmStatic
        lateinit var appContext: Context
            private set

        @JvmStatic
        fun getInstance(): Controller = instance

        @JvmStatic
        fun getContext(): Context = appContext
    }
}

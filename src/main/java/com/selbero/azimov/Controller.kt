package com.selbero.azimov

import android.app.Application
import android.content.Context

/**
 * The Application: the program's start. Keeps the application context for the code that has no
 * other way to reach it (Controller.getAppContext(), getContext(), getInstance()).
 */
class Controller : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
    }

    companion object {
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

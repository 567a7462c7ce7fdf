package com.pritelor.core.user

import android.os.Handler
import android.os.Looper
import com.pritelor.core.LazyInitializer

/**
 * Starts the [UserManager] (loads the user, registers it on the bus). The bus only takes
 * registrations on the main thread, so the start is handed to the main looper.
 */
class UserManagerLazyInit : LazyInitializer<UserManager>() {
    override fun initialize(component: UserManager) {
        Handler(Looper.getMainLooper()).post { component.initialize() }
    }
}

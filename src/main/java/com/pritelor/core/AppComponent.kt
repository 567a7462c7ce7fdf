package com.pritelor.core

/**
 * A component that lives for the whole app. Modules hand them to the [com.pritelor.core.model.Product],
 * which keeps one per class and finds it again through getAppComponent.
 */
interface AppComponent : Component

package com.pritelor.core.util

import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import kotlin.reflect.KClass

/**
 * Returns the [Product] instance.
 */
fun product(): Product {
    return Product.getInstance()
}

/**
 * Returns the app component of the given class.
 */
fun <T : AppComponent> Product.getAppComponent(clazz: KClass<T>): T {
    // Bridges KClass to the Java Class overload, so Kotlin callers can pass Foo::class.
    return this.getAppComponent(clazz.java)
}

/**
 * Returns the screen component of the given class.
 */
fun <T : ScreenComponent> Product.getScreenComponent(clazz: KClass<T>): T {
    // Same bridge, for screen components.
    return this.getScreenComponent(clazz.java)
}

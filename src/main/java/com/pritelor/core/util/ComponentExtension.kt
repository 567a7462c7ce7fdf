package com.pritelor.core.util

import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import kotlin.reflect.KClass

/**
 * Returns the app component of the given class, in index form: `product[Foo::class]`.
 */
operator fun <T : AppComponent> Product.get(clazz: KClass<T>): T {
    return this.getAppComponent(clazz.java)
}

/**
 * Returns the app component of the reified class: `product.getAppComponent<Foo>()`.
 */
inline fun <reified T : AppComponent> Product.getAppComponent(): T {
    return this.getAppComponent(T::class.java)
}

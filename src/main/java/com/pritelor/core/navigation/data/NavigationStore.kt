/*
 * Exposes sections, role links and items as RxJava Flowable streams, one type per stream.
 */
package com.pritelor.core.navigation.data

import io.reactivex.Flowable

interface NavigationStore {

    fun observeSections(): Flowable<NavigationSection>

    fun observeRoles(): Flowable<NavigationRole>

    fun observeItems(): Flowable<NavigationItem>

}

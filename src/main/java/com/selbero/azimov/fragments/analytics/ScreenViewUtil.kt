/*
 * Hands a ScreenView to one of two use cases on the analytics component: the screen use case or
 * the detail screen use case. The JvmName lets Java call both functions as static methods of
 * ScreenViewUtil.
 */
@file:JvmName("ScreenViewUtil")

package com.selbero.azimov.fragments.analytics

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.ScreenView
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent

/**
 * Plain screens go to screenUseCase.
 */
fun trackScreenView(screenView: ScreenView){
    Product.getInstance().getAppComponent(AnalyticsComponent::class).screenUseCase.trackScreen(screenView){
        //this does not perform any action
        it
    }
}

/**
 * Detail screens go to detailScreenUseCase instead.
 */
fun trackDetailScreenView(screenView: ScreenView){
    Product.getInstance().getAppComponent(AnalyticsComponent::class).detailScreenUseCase.trackScreen(screenView){
        //this does not perform any action
        it
    }
}

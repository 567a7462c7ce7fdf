/*
 * Turns a navigation Uri into a NavViewState and pushes it to the attached NavView. loadNavigation
 * builds the ReplaceInfo, then the title and debug text, and delivers either the result or an
 * error through render. Each load is held in disposables, which detachView clears.
 */
package com.pritelor.core.activity

import android.net.Uri
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.presenter.MvpPresenter
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.info.ReplaceInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter to handle navigation information
 */
class NavActivityPresenter(
    private val debugMode: () -> Boolean = DebugSettings.getInstance()::isDebuggable
) : MvpPresenter<NavView>() {

    private val disposables = CompositeDisposable()

    private fun createReplaceInfo(uri: Uri): ReplaceInfo = ReplaceInfo(Nav(uri))

    private fun createViewState(replaceInfo: ReplaceInfo): NavViewState {

        // Debug text appears only in debug mode when a fragment exists, as the fragment's class
        // name and the destination on two lines; the title comes from an AzimovFragment, else "".
        val debugText: String? = if (debugMode()) {
            // If we are in debug mode give us a view of what we are replacing with
            replaceInfo.fragment?.let { replacedFragment ->
                "${replacedFragment.javaClass.simpleName}\n${replaceInfo.destination}"
            }
        } else null

        val title = (replaceInfo.fragment as? AzimovFragment)
            ?.getTitle() ?: ""

        return NavViewState(replaceInfo = replaceInfo, title = title.toString(), debugText = debugText)
    }

    override fun detachView() {
        super.detachView()

        disposables.clear()
    }

    fun loadNavigation(uri: Uri) {
        // ReplaceInfo is built on the main thread and the view state on a computation thread, and
        // render runs back on the main thread; a failure renders a state carrying only the error.
        disposables.add(
            Single.just(uri)
                .observeOn(AndroidSchedulers.mainThread())
                .map { createReplaceInfo(it) }
                .observeOn(Schedulers.computation())
                .map { createViewState(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.render(it)
                }, {
                    view?.render(NavViewState(error = it))
                })
        )
    }
}

/*
 * Turns contact me intents into partial states: Load emits nothing, and a submission emits
 * sending, then a completion with success or failure. The serial, user id, token and event code
 * fall back to empty strings when absent.
 */
package com.pritelor.contactme.view.model

import com.pritelor.contactme.provider.ContactMeProvider
import com.pritelor.contactme.view.ContactMeScreen
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.selbero.azimov.services.Sync
import io.reactivex.Observable

/**
 * Submits contact requests through the provider's use case, as the current external user and for
 * the current event. A successful request is remembered under "contactRequests" (details display
 * type followed by serial), which the details section reads to show the submitted label.
 */
open class DefaultMviContactMeViewModel(
    protected open val provider: ContactMeProvider
) : MviContactMeViewModel() {

    override val initialIntent: MviContactMeIntent = MviContactMeIntent.Load

    override val initialState: ContactMeState = ContactMeState(viewScreen = ContactMeScreen.ContactRequest)

    override fun mapIntent(intent: MviContactMeIntent): Observable<PartialContactMeViewState> = when (intent) {
        is MviContactMeIntent.Load -> Observable.empty()
        is MviContactMeIntent.SubmitContactMe -> submit(intent)
    }

    /**
     * Reads the event code from a freshly created app info on each call; empty when there is none.
     */
    protected open fun eventCode(): String =
        Product.getInstance().getAppComponent(AppInfoProvider::class.java).createInfo().eventCode ?: ""

    protected open fun submit(intent: MviContactMeIntent.SubmitContactMe): Observable<PartialContactMeViewState> {
        val serial = intent.originalSerial ?: ""
        // defer calls the use case only on subscription, so each subscription submits again and
        // reads the credentials and event code at that time.
        return Observable.defer {
            provider.submitContactMeUseCase.submitContactMe(
                serial,
                intent.detailsView,
                intent.message,
                eventCode(),
                Sync.getExternalUserId() ?: "",
                Sync.getExternalToken() ?: ""
            )
        }
            .map { result ->
                if (result.success) {
                    // Remembered inside map, before RequestComplete is emitted; a result with
                    // success false is not remembered.
                    rememberRequest(intent.detailsView, serial)
                }
                // The cast widens the type to the base class so startWith and onErrorReturn can
                // emit the other subclasses. Errors from the use case become a failed completion
                // carrying the error message.
                PartialContactMeViewState.RequestComplete(result.success, "") as PartialContactMeViewState
            }
            .startWith(PartialContactMeViewState.RequestSending())
            .onErrorReturn { PartialContactMeViewState.RequestComplete(false, it.message ?: "") }
    }

    protected open fun rememberRequest(detailsView: String?, serial: String) {
        val preferences = PreferenceHelper().syncPreference
        val requests = preferences.getStringSet2("contactRequests", emptySet()).toMutableSet()
        // Example: detailsView "exhibitor" and serial "42" store "exhibitor42"; a null detailsView
        // stores "null42". Adding an existing entry changes nothing.
        requests.add((detailsView ?: "null") + serial)
        preferences.putSecureStringSet("contactRequests", requests)
    }
}

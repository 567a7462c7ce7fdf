/*
 * Supplies the default submission use case, backed by the injected service.
 */
package com.pritelor.contactme.provider

import com.pritelor.contactme.data.ContactMeService
import com.pritelor.contactme.domain.DefaultSubmitContactMeUseCase
import com.pritelor.contactme.domain.SubmitContactMeUseCase
import com.pritelor.core.model.Product

class DefaultContactMeProvider(
    product: Product,
    private val service: ContactMeService
) : ContactMeProvider {
    /**
     * Every read builds a new use case, but all of them share the one service passed to the
     * constructor.
     */
    override val submitContactMeUseCase: SubmitContactMeUseCase
        get() = DefaultSubmitContactMeUseCase(service)
}

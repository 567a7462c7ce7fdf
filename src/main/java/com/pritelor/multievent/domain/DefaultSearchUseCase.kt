/*
 * Searches the repository's events for text queries. Each non-empty string from upstream triggers
 * a one-shot read of the current event list, which is matched in parallel on the io scheduler and
 * merged back into one stream. Matching lowercases both the query and the fields with the default
 * locale. Private events need an exact code, and public ones a substring of title or city.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.util.Util
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asFlowable
import org.reactivestreams.Publisher
import java.util.Locale

internal class DefaultSearchUseCase(
    private val component: MEGComponent,
) : SearchUseCase {
    /**
     * flatMap runs searches concurrently, so results for an earlier query can still arrive after a
     * later query's results.
     */
    override fun apply(upstream: Flowable<String>): Publisher<EventDTO> {
        return upstream
            .filter { str ->
                str.isNotEmpty()
            }
            .flatMap { str ->
                search(str)
            }
    }

    /**
     * sequential merges the rails as they finish, so result order does not follow repository
     * order.
     */
    fun search(query: String): Flowable<EventDTO> {
        return getEvents()
            .parallel()
            .runOn(Schedulers.io())
            .filter { event ->
                query.createQuery().matchesQuery(event)
            }
            .sequential()
    }

    private fun getEvents(): Flowable<EventDTO> {
        return component.eventRepository
            .observeEvents()
            .asFlowable()
            // Takes only the first emitted list, then completes.
            .compose { source ->
                Flowable.create<List<EventDTO>>({ emitter ->
                    emitter.setDisposable(source.subscribe(
                        { value ->
                            emitter.onNext(value)
                            // Completing here ends the read after the first list, so each query
                            // searches a snapshot rather than later updates.
                            emitter.onComplete()
                        },
                        { error ->
                            emitter.tryOnError(error)
                        },
                        {
                            emitter.onComplete()
                        },
                    ))
                }, BackpressureStrategy.LATEST)
            }
            .flatMapIterable { events -> events }
    }

    private fun String.createQuery() = lowercase(Locale.getDefault())

    // Private events match only an exact code; public events match on title or city.
    private fun String.matchesQuery(
        eventDTO: EventDTO,
    ): Boolean {
        val title = eventDTO.title.orEmpty().lowercase(Locale.getDefault())
        val city = eventDTO.city.orEmpty().lowercase(Locale.getDefault())
        return if (eventDTO.requiresPrivateCode) {
            val privateCode = eventDTO.privateCode.orEmpty().lowercase(Locale.getDefault())
            val otherCodes = eventDTO.privateCodes.map { code ->
                code.lowercase(Locale.getDefault())
            }
            // This is exact equality only: a query of ab12 matches the codes AB12 or ab12 but not
            // AB123.
            privateCode == this || otherCodes.contains(this)
        } else {
            // This is a substring match, where && binds tighter than ||; for example, the query
            // ber matches the city Berlin.
            Util.isNotEmpty(title) && title.contains(this) ||
                Util.isNotEmpty(city) && city.contains(this)
        }
    }
}

/*
 * Turns domain carousel cards into view models and keeps their order. Login and schedule cards
 * become generic cards with fixed ids and an auth or deep-link intent. Sessions become session
 * cards, and temporal items go through a factory looked up by the item's object type. Cards of any
 * other type, and temporal items whose object type has no factory, come out as null and are
 * dropped by mapNotNull. Every create method is open, so a subclass can replace the model built
 * for one card type.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.domain.CarouselCard
import com.pritelor.library.feature.today.domain.LoginCarouselCard
import com.pritelor.library.feature.today.domain.ScheduleCarouselCard
import com.pritelor.library.feature.today.domain.SessionCarouselCard
import com.pritelor.library.feature.today.domain.TemporalCarouselCard

open class CarouselViewModelTransformer(
    protected open val dateFormatter: ScheduleDateFormatter,
    private val schedulePath: String,
    private val transformerMap: Map<ObjectType, (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM>
) {

    protected open fun createLoginCard(card: LoginCarouselCard): CarouselCardVM =
        GenericCarouselCardVM(
            id = LoginCardId,
            header = card.header,
            body = card.body,
            action = card.actionText,
            intent = TodayViewIntent.AuthChange(AuthState.REQUESTED)
        )

    /**
     * Uses the singleton ScheduleCardId, which the adapter tests when deciding on a full rebind.
     */
    protected open fun createScheduleCard(card: ScheduleCarouselCard): CarouselCardVM =
        GenericCarouselCardVM(
            id = ScheduleCardId,
            header = card.header,
            body = card.body,
            action = card.actionText,
            intent = TodayViewIntent.DeepLink(Uri.parse(schedulePath))
        )

    protected open fun createSessionCard(session: ScheduleSessionItem): SessionCarouselCardVM =
        SessionCarouselCardVM(
            id = session.identifier,
            time = session.timeDisplay?.let {
                // A preset display text fills both halves of the pair, so it replaces the range
                // the formatter would build from the start and stop times.
                Pair(it, it)
            } ?: dateFormatter.formatTimeRange(
                session.timeStart,
                session.timeStop,
                false
            ),
            body = session.title,
            actions = session.getActionsByType()
        )

    protected open fun createTemporalCard(item: TemporalScheduleItem): CarouselCardVM? =
        transformerMap[item.identifier.objectType]?.invoke(dateFormatter, item)

    open fun toViewModels(cards: List<CarouselCard>): List<CarouselCardVM> {
        return cards.mapNotNull { card ->
            when (card) {
                is LoginCarouselCard -> createLoginCard(card)
                is ScheduleCarouselCard -> createScheduleCard(card)
                is SessionCarouselCard -> createSessionCard(card.session)
                is TemporalCarouselCard -> createTemporalCard(card.item)
                else -> null
            }
        }
    }
}

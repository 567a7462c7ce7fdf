/*
 * Single section for TBA items; its key is the object itself and its time stays null through the
 * inherited default.
 */
package com.pritelor.library.feature.schedule.view.model

object TbaSectionViewModel : ScheduleSectionViewModel {
    override val key: Any = this
}

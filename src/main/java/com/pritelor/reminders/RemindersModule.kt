/*
 * Describes the reminders module to the host: a fixed name, a version read from resources, one
 * component bundle pairing RemindersComponent with its lazy initializer, and a details-section
 * builder for reminder actions. The builder map and the initializer both depend on the action
 * component fetched through getActionComponent, which returns null rather than throwing when the
 * lookup fails.
 */
package com.pritelor.reminders

import android.content.Context
import android.database.Cursor
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionDetailSection
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.reminders.action.ReminderActionType
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

class RemindersModule(
        private val context: Context,
        private val product: Product
) : Module {

    companion object {
        /**
         * Only IllegalArgumentException and ClassNotFoundException from the lookup are logged and
         * turned into null; any other exception propagates.
         */
        fun getActionComponent(product: Product): ActionComponent? {
            try {
                return product[ActionComponent::class]
            } catch (e: IllegalArgumentException) {
                Log.errorWithThrowable("RemindersModule", "Error getting ActionComponent", e)
            } catch (e: ClassNotFoundException) {
                Log.errorWithThrowable("RemindersModule", "Error getting ActionComponent", e)
            }
            return null
        }
    }

    private val moduleName: String = "reminders"
    /**
     * Read once at construction, so the context must already resolve resources then.
     */
    private val moduleVersion: String = context.getString(R.string.reminders_version)

    override val version: String
        get() = moduleVersion

    override val name: String
        get() = moduleName

    /**
     * The getter constructs a new RemindersComponent and initializer on every read, so each access
     * yields separate instances.
     */
    override val appComponents: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(ComponentBundle(RemindersComponent::class, RemindersComponent(context, product), RemindersLazyInitializer(product)))

    /**
     * Null when no action component is available. Otherwise this is one entry keyed by the
     * reminder action type's name, whose builder creates a new ActionDetailSection per call.
     */
    override val detailsSectionBuilders: Map<String, (Cursor, DetailsView, DataObject) -> DetailsSection?>? get() {
        return getActionComponent(product)?.let {
            mapOf(ReminderActionType.name to { cursor: Cursor, detailsView: DetailsView, dataObject: DataObject ->
                ActionDetailSection(
                        ReminderActionType,
                        cursor,
                        detailsView,
                        dataObject
                )
            })
        }
    }
}

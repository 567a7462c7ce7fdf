package com.pritelor.appdatabase

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.multievent.data.EventStore

/**
 * This component holds access to the database and provides access to various bits that interact
 * with the database
 */
class AppData(context: Context, private val product: Product, private val databaseHelper: AppDatabaseHelper = AppDatabaseHelper(context)) : AppComponent {

  val context: Context = context

  /**
   * Each call opens the database with its encryption key and returns a new EventStore. Nothing is
   * cached here.
   */
  fun createEventStore(): EventStore {
    return EventStore(databaseHelper.openWritableDatabase())
  }

  fun createAppSettings(): AppSettings {
    return AppSettings(product.getAppComponent(AppInfoProvider::class))
  }

  override fun onRelease() {
    // nothing to do on destroy
  }

}

package com.pritelor.appdatabase

import com.pritelor.core.LazyInitializer
import net.sqlcipher.database.SQLiteDatabase

/**
 * Loads the SQLCipher native libraries when [AppData] is initialized
 */
open class AppDataAppComponentLazyInitializer : LazyInitializer<AppData>() {

  /**
   * SQLCipher native libraries must be loaded before any database is opened through
   * AppDatabaseHelper.
   */
  override fun initialize(component: AppData) {
    SQLiteDatabase.loadLibs(component.context)
  }
}

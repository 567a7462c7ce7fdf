package com.pritelor.registration

import com.pritelor.registration.feature.data.local.RegistrationTable
import com.selbero.azimov.model.userData.UserData
import io.reactivex.functions.Function
import net.sqlcipher.database.SQLiteDatabase

/**
 * Makes sure the registration table exists before handing out the user database.
 */
internal object UserDataDatabaseMapper : Function<UserData, SQLiteDatabase> {
    /**
     * Runs on every user data emission, so createTable is called each time and must tolerate an
     * existing table.
     */
    override fun apply(userData: UserData): SQLiteDatabase {
        userData.createTable(RegistrationTable)
        return userData.database
    }
}

/*
 * A reactive role storage contract: saving and reading emit roles one at a time, and deleting
 * reports success.
 */
package com.pritelor.core.user

import io.reactivex.Flowable
import io.reactivex.Single

interface RoleStore {
    fun saveRoles(roleList : MutableList<Role>): Flowable<Role>
    fun getAllRoles() :Flowable<Role>
    fun deleteAllRoles(): Single<Boolean>
}

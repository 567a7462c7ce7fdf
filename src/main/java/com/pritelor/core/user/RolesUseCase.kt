/*
 * Replaces the stored roles with a new list. It clears the store, saves the new roles, sends their
 * names as "role" push tags and then emits each saved role.
 */
package com.pritelor.core.user

import com.pritelor.push.messages.tags.PushTagService
import io.reactivex.Flowable

open class RolesUseCase constructor(private val roleStore: RoleStore, private val pushTagService: PushTagService?) {

    private fun deleteRoles(roleList: MutableList<Role>): Flowable<MutableList<Role>> {
        return roleStore.deleteAllRoles()
                .filter { success -> success }
                .map {
                    roleList
                }
                .toFlowable()
    }

    fun updateRoles(userId: Long, roles: MutableList<Role>): Flowable<Role> {
        return deleteRoles(roles)
                .flatMapSingle {
                    // toList waits until every role is saved, so the tag update receives the whole
                    // list at once.
                    roleStore.saveRoles(it)
                            .toList()
                }
                .doOnNext {
                    pushTagService?.let { service ->
                        val names = mutableListOf<String>()
                        for (i in it) {
                            names.add(i.name)
                        }

                        // Converting to a set drops duplicate names before the tags are replaced.
                        service.replaceTags("role", names.toSet())
                    }
                }
                .flatMapIterable { savedRoles -> savedRoles }
    }

}

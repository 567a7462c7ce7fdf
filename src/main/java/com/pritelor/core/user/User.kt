/*
 * An immutable user snapshot holding a numeric id, an optional profile, roles and linked accounts,
 * compared by all four.
 */
package com.pritelor.core.user

data class User(val id: Long,
                val profile: Profile?,
                val roles: List<Role>,
                val accounts: Set<Account>) {

    init {
        @Suppress("magicNumber")
        val anyAccountMap = mutableMapOf<String, Account>()
        for (account in accounts) {
            anyAccountMap[account.provider] = account
        }
    }
}

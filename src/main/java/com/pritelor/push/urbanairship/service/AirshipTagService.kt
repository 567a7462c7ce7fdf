/*
 * Edits the Airship channel's tags and named user, deferring each change until Airship is ready
 * and then committing it through one tag editor per call. Prefixed tags take the form
 * prefix/value: setTag and replaceTags swap a prefix's whole set, while the other tag methods add
 * or remove exact strings. setNamedUser acts only when the push service is available and the
 * config flag is set.
 */
package com.pritelor.push.urbanairship.service

import com.pritelor.config.CONFIG
import com.pritelor.core.model.Product
import com.pritelor.push.PushAppComponent
import com.pritelor.push.messages.tags.PushTagService
import com.urbanairship.UAirship

class AirshipTagService : PushTagService {
    override fun setTag(prefix: String, value: String?) {
        // A null value becomes a null set, which clears every tag under the prefix; "x" with
        // prefix "p" becomes {"p/x"}.
        replaceTags(prefix, value?.run { setOf(value) })
    }

    override fun removeTags(tags: Set<String>) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                val tagGroupsEditor = uAirship.channel.editTags()
                tagGroupsEditor.removeTags(tags)
                tagGroupsEditor.apply()
            }
        })
    }

    override fun addTag(tag: String) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                val tagGroupsEditor = uAirship.channel.editTags()
                tagGroupsEditor.addTag(tag)
                tagGroupsEditor.apply()
            }
        })
    }

    override fun replaceTags(prefix: String, tags: Set<String>?) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                val tagGroup = uAirship.channel

                // Example: channel tags {"lang/en", "beta"}, prefix "lang" and tags {"fr"} give
                // existing {"lang/en"} and final {"lang/fr"}; they differ, so lang/en is removed
                // and lang/fr added.
                val existingTags = tagGroup.tags.filter { tag ->
                    tag.startsWith("$prefix/")
                }.toSet()
                val finalTags = tags?.map { value ->
                    "$prefix/$value"
                }?.toSet()

                // Equal sets skip the edit. A null finalTags never equals a set, so a null request
                // always applies and removes all prefixed tags.
                if (existingTags != finalTags) {
                    val tagGroupsEditor = uAirship.channel.editTags()
                    tagGroupsEditor.removeTags(existingTags)
                    // Guards both null and empty sets, which leave only the removal.
                    if (finalTags?.isNotEmpty() == true) {
                        tagGroupsEditor.addTags(finalTags)
                    }
                    tagGroupsEditor.apply()
                }
            }
        })
    }

    override fun addTags(tags: Set<String>) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                val tagGroupsEditor = uAirship.channel.editTags()
                tagGroupsEditor.addTags(tags)
                tagGroupsEditor.apply()
            }
        })
    }

    override fun setNamedUser(namedUserId: String?) {
        // If either check fails, the call is dropped silently, including a null id.
        if (isPushAvailable && CONFIG.isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared(object : UAirship.OnReadyCallback {
                override fun onAirshipReady(uAirship: UAirship) {
                    val namedUser = uAirship.namedUser
                    namedUser.setId(namedUserId)
                }
            })
        }
    }

    val isPushAvailable: Boolean
        get() {
            return Product.getInstance().getAppComponent(PushAppComponent::class.java)
                .service.isAvailable()
        }

    override fun removeTag(tag: String) {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                val tagGroupsEditor = uAirship.channel.editTags()
                tagGroupsEditor.removeTag(tag)
                tagGroupsEditor.apply()
            }
        })
    }
}

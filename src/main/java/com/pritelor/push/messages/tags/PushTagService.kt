/*
 * Contract for setting and removing push tags, including key-value tags and the named user.
 */
package com.pritelor.push.messages.tags

interface PushTagService {

  fun removeTag(key: String)

  fun setTag(key: String, value: String?)

  fun addTags(tags: Set<String>)

  fun replaceTags(key: String, values: Set<String>?)

  fun removeTags(tags: Set<String>)

  fun addTag(tag: String)

  fun setNamedUser(tag: String?)
}

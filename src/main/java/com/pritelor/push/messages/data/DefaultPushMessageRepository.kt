/*
 * Exposes the local data source's message list and unread count streams through the repository
 * interface.
 */
package com.pritelor.push.messages.data

import com.pritelor.push.messages.data.local.LocalDataSource

open class DefaultPushMessageRepository(
  protected open val localDataSource: LocalDataSource
):
  PushMessageRepository {

  override fun getMessages() = localDataSource.getMessages()
  override fun getUnreadCount() = localDataSource.getUnreadCount()
}

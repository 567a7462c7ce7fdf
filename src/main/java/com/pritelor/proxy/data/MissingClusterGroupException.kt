/*
 * IOException raised when no cluster group can be found for the proxy headers.
 */
package com.pritelor.proxy.data

import java.io.IOException

class MissingClusterGroupException(
  message: String? = null,
  reason: Throwable? = null,
) : IOException(message, reason)

package com.pritelor.share.feature.render

import com.pritelor.share.feature.data.ShareData

/**
 * The result type is left to each implementation. CardShareRenderer returns a Bitmap.
 */
interface ShareRenderer {

    /**
     * Renders a share result for the shared resource.
     */
    fun render(data: ShareData): Any
}

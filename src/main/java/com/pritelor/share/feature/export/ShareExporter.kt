package com.pritelor.share.feature.export

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.semantics.ShareSemantics
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.FileUtil
import com.selbero.azimov.util.Util
import java.io.File
import java.io.FileOutputStream

/**
 * Export share content by creating the correct sharing [Intent].
 * The kind of intent is determined by the type of the generated content.
 */
open class ShareExporter(
    private val context: Context,
    private val semantics: ShareSemantics
) {
    /**
     * Create a share intent from the generated content.
     * A [Bitmap] is shared as an image, a [String] as a link.
     *
     * @param shareData the share data used to generate the share intent
     * @param content the generated share content
     * @return an [Intent] to share the content, or null if the content cannot be shared
     */
    open fun createIntent(shareData: ShareData, content: Any?): Intent? {
        // Any other content type, including null, yields no intent.
        return when (content) {
            is Bitmap -> createImageIntent(shareData, content)
            is String -> createLinkIntent(shareData, content)
            else -> null
        }
    }

    /**
     * Create an image share intent from the provided [bitmap].
     * The image is saved to a temporary file and shared by its uri.
     *
     * @param shareData the share data used to generate the file name
     * @param bitmap the bitmap to share
     * @return an [Intent] to share the image
     */
    protected open fun createImageIntent(shareData: ShareData, bitmap: Bitmap): Intent {
        val cache = File(Model.getCachePath(context), context.getString(R.string.share_image_directory))
        FileUtil.ensureDirectory(cache)

        // Every character other than an ASCII letter or digit becomes a hyphen so the title is
        // usable as a file name, e.g. "Day 1: Keynote" becomes "Day-1--Keynote".
        var title = shareData.title.replace(Regex("[^A-Za-z0-9]"), "-")
        // Keeps at most the first 20 characters of the sanitized title, padded with hyphens to at
        // least three characters as createTempFile requires.
        title = title.substring(0, minOf(20, title.length)).padEnd(3, '-')
        // A trailing hyphen separates the title from the unique part that createTempFile inserts
        // before the suffix.
        if (title.last() != '-') {
            title += '-'
        }

        // createTempFile picks a new name each time, so sharing the same title twice never
        // overwrites an earlier image.
        val file = File.createTempFile(title, ".png", cache)
        val uri = Util.getFileUri(context, file)

        // save the file to the cache
        FileOutputStream(file).use {
            // PNG is lossless, so the quality value 90 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }

        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the uri is also set as ClipData, so the read grant added below
                // applies to the receiving app.
                clipData = ClipData(null, arrayOf(type), ClipData.Item(uri))
            }
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TITLE, shareData.title)
            putExtra(Intent.EXTRA_TEXT, buildText(shareData, shareData.link))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser is created without a title and wraps the send intent.
        return Intent.createChooser(intent, null)
    }

    /**
     * Create a link share intent from the provided [link].
     *
     * @param shareData the share data used to generate the share message
     * @param link the link to share
     * @return an [Intent] to share the link
     */
    protected open fun createLinkIntent(shareData: ShareData, link: String): Intent {
        // Unlike the image intent, this one is returned without a chooser.
        return Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, buildText(shareData, link))
        }
    }

    /**
     * Build the text of the share message.
     *
     * @param data the share data
     * @param link the link to be shared
     */
    private fun buildText(data: ShareData, link: String): String {
        // The event name falls back to the app name, then to an empty string.
        return semantics.buildShareMessage(
            name=data.title,
            eventName = data.eventName?.text
                ?: data.appName?.text
                ?: "",
            link=link
        )
    }
}

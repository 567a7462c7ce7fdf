/*
 * Extracts integer ids written as [[a, b]] tags from a message and keeps the message text with
 * tags removed. For "Help [[3, 7]]", the lites are 3 and 7 and the plain text is "Help ".
 */
package com.zensarix.utils

import android.content.Context
import com.dorralio.livesafesdk.base.TipTypeTable
import com.dorralio.livesafesdk.tip.TipType

class RfiLiteHelper(private val message: String) {

    private val plainText: String
    private val lites: List<RfiLite>

    /**
     * lites must be set first, because toPlainText calls hasLites, which reads this.lites.
     */
    init {
        this.lites = parseLites(this.message)
        this.plainText = toPlainText(this.message)
    }

    private fun parseLites(message: String): List<RfiLite> {
        val lites = ArrayList<RfiLite>()
        try {
            // Only the text between the first and second [[ is read for ids. Splitting it on
            // commas and removing ]] and spaces gives each id, and any piece that fails to parse
            // is skipped.
            val stringLites = message.split("[[")
            // Equal lengths mean split found no [[, so the message has no lites.
            if (message.length == stringLites[0].length)
                return lites
            val ids = stringLites[1].split(",")
            for (id in ids) {
                val trimmedId = id.replace("]]", "").replace(" ", "")
                try {
                    val integer = Integer.parseInt(trimmedId)
                    lites.add(RfiLite(integer))
                } catch (ignored: Exception) {
                }

            }
        } catch (ignored: Exception) {
        }

        return lites
    }

    private fun stripTags(message: String): String {
        val startIndex = message.indexOf("[[")
        if (startIndex != -1){
            // Each pass cuts from the first [[ through the next ]] after it (or to the end when
            // none follows) and repeats until no [[ remains.
            var endIndex = message.indexOf("]]", startIndex)
            endIndex = if (endIndex != -1) endIndex + 2 else message.length
            return stripTags(message.removeRange(startIndex, endIndex))
        }
        return message
    }

    private fun toPlainText(message: String): String {
        return if (hasLites()) stripTags(message) else message
    }

    fun getPlainText() = this.plainText

    fun getLites() = this.lites

    fun hasLites(): Boolean {
        return this.lites.isNotEmpty()
    }

    /**
     * Equality and hash code depend only on typeType, and getTipType looks it up in a table built
     * anew from the context on each call.
     */
    class RfiLite(private val typeType: Int) {

        fun getTipType(context: Context): TipType {
            return TipTypeTable.init(context)[typeType]
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is RfiLite) return false

            return typeType == other.typeType
        }

        override fun hashCode(): Int {
            return typeType
        }

        override fun toString(): String {
            return "RfiLite(" +
                    "typeType=" + typeType +
                    ')'
        }
    }
}

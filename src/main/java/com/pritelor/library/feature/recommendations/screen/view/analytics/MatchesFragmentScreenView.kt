/*
 * Reports this screen to analytics from the Nav it wraps: the title and path come straight from
 * it, the attributes are always an empty map, and the name is built from the Nav's sub_type and
 * obj_types values.
 */
package com.pritelor.library.feature.recommendations.screen.view.analytics

import com.pritelor.analytics2.domain.ScreenView
import com.selbero.azimov.pojo.Nav

class MatchesFragmentScreenView(
    private val nav: Nav
) : ScreenView {

    override fun getTitle(): String? =
            nav.title

    override fun getPath(): String =
            nav.buildUrl(
                false
            )

    override fun getName(): String = buildName()

    override fun getAttributes(): Map<String, Any?> =
            mutableMapOf()

    private fun buildName(): String {
        val builder = StringBuilder()
        val subType = nav.getString(
            "sub_type"
        )

        // A sub_type starting with "et_" takes priority over obj_types. For example,
        // "et_speaker_group" has indexOf("_") = 2, so the substring from index 3 is
        // "speaker_group", and replacing underscores gives "speaker group recommendations".
        if (subType != "" && subType.startsWith(
                "et_"
            )
        ) {
            val entitySubType =
                subType.substring(
                    subType.indexOf(
                        "_"
                    ) + 1
                ).replace(
                    "_",
                    " "
                )
            builder.append(
                entitySubType
            )
        } else {

            // Otherwise the obj_types codes "a", "e" and "et" map to fixed words and any other
            // value is used as it is. For example, "e" yields "session recommendations".
            builder.append(
                when (nav.getString(
                    "obj_types"
                )) {
                    "a" -> {
                        "attendee"
                    }
                    "e" -> {
                        "session"
                    }
                    "et" -> {
                        "entity"
                    }
                    else -> {
                        nav.getString(
                            "obj_types"
                        )
                    }
                }
            )
        }
        builder.append(
            " recommendations"
        )

        return builder.toString()
    }
}

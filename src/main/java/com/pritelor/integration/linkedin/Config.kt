/*
 * Supplies default LinkedIn settings as overridable properties, a space-separated OAuth scope
 * string and a list of profile field selectors, both rebuilt on every read.
 */
package com.pritelor.integration.linkedin

open class Config {

    open val scopes: String
        get() = "r_emailaddress r_liteprofile w_member_social"

    open val profileFields: List<String>
        get() =
            listOf("first-name", "last-name",
                "picture-url", "picture-urls::(original)",
                "positions:(title,company:(name))",
                "location:(name)", "public-profile-url",
                "summary", "skills"
            )
}

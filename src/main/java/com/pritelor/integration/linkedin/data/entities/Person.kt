/*
 * Gson-mapped LinkedIn profile. Only id is non-nullable, and every other field is optional. The
 * collections are LinkedInList wrappers, each holding its items under a "values" key, and they
 * iterate as empty when that key is null.
 */
package com.pritelor.integration.linkedin.data.entities

import com.google.gson.annotations.SerializedName

data class Person(
    @SerializedName("id")
    val id: String,

    @SerializedName("emailAddress")
    val emailAddress: String? = null,

    @SerializedName("firstName")
    val firstName: String? = null,

    @SerializedName("lastName")
    val lastName: String? = null,

    @SerializedName("location")
    val location: Location? = null,

    @SerializedName("pictureUrl")
    val pictureUrl: String? = null,

    @SerializedName("pictureUrls")
    val pictureUrls: LinkedInList<String>? = null,

    @SerializedName("positions")
    val positions: LinkedInList<Position>? = null,

    @SerializedName("publicProfileUrl")
    val publicProfileUrl: String? = null,

    @SerializedName("skills")
    val skills: LinkedInList<Skill>? = null,

    @SerializedName("summary")
    val summary: String? = null
) {
    /**
     * Holds only the location's display name.
     */
    data class Location(
        @SerializedName("name")
        val name: String? = null
    )

    /**
     * One job entry, made of an employer (wrapped in Company) and a job title.
     */
    data class Position(
        @SerializedName("company")
        val company: Company? = null,

        @SerializedName("title")
        val title: String? = null
    ) {
        data class Company(
            @SerializedName("name")
            val name: String? = null
        )
    }

    /**
     * The id defaults to 0. The skill's display name sits inside the nested SkillLabel, so reading
     * it means going through skill?.name.
     */
    data class Skill(
        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("skill")
        val skill: SkillLabel? = null
    ) {
        data class SkillLabel(
            @SerializedName("name")
            val name: String? = null
        )
    }
}

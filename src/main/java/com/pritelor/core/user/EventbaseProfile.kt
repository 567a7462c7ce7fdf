/*
 * Builds a Profile either from a server JSON response or from explicit values. The JSON
 * constructor accepts two shapes. One is a wrapper whose user.profile object holds data plus
 * email, active and display_type; the other is a bare object whose data member is read directly.
 * Names and picture URLs come from data, and the display name is assembled from the two name
 * parts. Every entry of data that reads as a string is also copied into extraData.
 */
package com.pritelor.core.user

import org.json.JSONException
import org.json.JSONObject

open class EventbaseProfile : Profile {
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) {
        // A missing user object selects the bare shape. In the wrapper shape profile and data are
        // required, and getJSONObject throws JSONException if either is absent.
        val userObject = jsonObject.optJSONObject("user")
        val data: JSONObject
        if (userObject != null) {
            val profileObject = userObject.getJSONObject("profile")
            data = profileObject.getJSONObject("data")
            email = profileObject.optString("email")
            // Only the number 1 counts as active, and a missing value defaults to 0, so active is
            // false here. In the bare shape it stays null.
            active = profileObject.optInt("active", 0) == 1
            displayType = profileObject.optString("display_type", "a")
        } else {
            data = jsonObject.getJSONObject("data")
        }

        // Returns null instead of throwing when the key is missing or not a string
        fun JSONObject.optionalString(name: String): String? {
            return try {
                getString(name)
            } catch (ignored: JSONException) {
                null
            }
        }

        firstName = data.optionalString("first_name")
        lastName = data.optionalString("last_name")
        pictureUrl = data.optionalString("picture_url")
        pictureBigUrl = data.optionalString("picture_big_url")
        // For example, first "x" with last null gives "x", first "x" with last "y" gives "x y",
        // and both null leaves displayName null.
        displayName = if (firstName == null && lastName == null) null else if (firstName == null) lastName else if (lastName == null) firstName else "$firstName $lastName"

        val dataMap = mutableMapOf<String, String>()
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                // Entries whose read throws JSONException are left out of the map.
                dataMap[key] = data.getString(key)
            } catch (ignored: JSONException) {
            }
        }
        extraData = dataMap as Map<String, String>?
    }

    /**
     * Takes each value as given; extraData stays null on this path.
     */
    constructor(firstName: String?, lastName: String?, displayName: String?, pictureUrl: String?, pictureBigUrl: String?, email: String?, isActive: Boolean?, displayType: String?) {
        this.firstName = firstName
        this.lastName = lastName
        this.displayName = displayName
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
        this.extraData = null
        this.active = isActive
        this.displayType = displayType
    }

    /**
     * Although declared after the constructors, these initialisers run before the constructor
     * bodies, so their null defaults do not overwrite the values set there.
     */
    final override var firstName: String? = null
    final override var displayName: String? = null
    final override var pictureBigUrl: String? = null
    final override var pictureUrl: String? = null
    final override var lastName: String? = null
    final override var email: String? = null
    final override var extraData: Map<String, String>? = null
    final override var active: Boolean? = null
    final override var displayType: String? = null
}

/*
 * A mutable, all-nullable set of user profile fields, implemented by EventbaseProfile among
 * others.
 */
package com.pritelor.core.user

@Suppress("utilityClassWithPublicConstructor")
interface Profile {
    var firstName: String?
    var lastName: String?
    var displayName: String?
    var pictureUrl: String?
    var pictureBigUrl: String?
    var email: String?
    var extraData: Map<String, String>?
    var active: Boolean?
    var displayType: String?
}

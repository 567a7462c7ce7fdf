/*
 * Converts between JSON objects and ClusterEvent by hand, using Moshi's streaming reader and
 * writer and mapping snake_case keys such as start_date_tz to the class's constructor parameters.
 * One delegate adapter is created per value type, and fields of the same type share it. fromJson
 * reads keys in any order into locals and keeps a bit mask of which optional fields appeared. It
 * then calls Kotlin's default-arguments constructor through reflection, so absent fields take
 * ClusterEvent's declared defaults. toJson writes every field back in the fixed key order of
 * options.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZoneId
import java.time.ZonedDateTime
import java.lang.reflect.Constructor

class ClusterEventJsonAdapter(moshi: Moshi) : JsonAdapter<ClusterEvent>() {
    /**
     * A key's position here is the index selectName returns, so the when branches in fromJson
     * depend on this order; inserting a key shifts every later index and every mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "start_date_tz", "end_date_tz", "tz",
        "city", "country", "gps_lat", "gps_lng", "image_url",
        "thumb_image", "background_image_url", "description",
        "website", "venue", "active", "original_id",
        "original_code", "registration_url", "password_reset_page_url",
        "login_required", "magic_link_enabled",
        "extra", "private_code", "private_codes", "min_android_build_version"
    )
    /**
     * Each delegate is looked up once per adapter instance; the last argument only names the field
     * in Moshi's error messages.
     */
    private val idAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Reused for every string field other than id, from title through min_android_build_version.
     */
    private val titleAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Shared by start_date_tz and end_date_tz; Moshi has no built-in adapter for java.time types,
     * so the Moshi passed in must have one registered, as it must for ZoneId below.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "start_date_tz")
    private val zoneIdAdapter: JsonAdapter<ZoneId> =
        moshi.adapter(ZoneId::class.java, emptySet(), "tz")
    /**
     * Boxed Double so gps_lat and gps_lng can hold null; the one instance reads both.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "gps_lat")
    /**
     * Int::class.java is the primitive int type, used for active, login_required and
     * magic_link_enabled.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "active")
    private val extraAdapter: JsonAdapter<ClusterEvent.Extra> =
        moshi.adapter(ClusterEvent.Extra::class.java, emptySet(), "extra")
    /**
     * Built from a parameterized type because a bare Class cannot express List<String>.
     */
    private val privateCodesAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "private_codes")

    @Volatile
    private var constructorRef: Constructor<ClusterEvent>? = null

    /**
     * Required fields (id, start_date_tz, end_date_tz, tz) throw unexpectedNull on JSON null and
     * missingProperty when absent. For the others, an explicit null is kept and clears the field's
     * mask bit, so it overrides the declared default.
     */
    override fun fromJson(reader: JsonReader): ClusterEvent {
        var id: String? = null
        var title: String? = null
        var startDateTz: ZonedDateTime? = null
        var endDateTz: ZonedDateTime? = null
        var tz: ZoneId? = null
        var city: String? = null
        var country: String? = null
        var gpsLat: Double? = null
        var gpsLng: Double? = null
        var imageUrl: String? = null
        var thumbImage: String? = null
        var backgroundImageUrl: String? = null
        var description: String? = null
        var website: String? = null
        var venue: String? = null
        // The three Int locals start at 0, not null, because their constructor parameters are
        // primitive and reflection cannot unbox null; when the key is absent, the set mask bit
        // makes the constructor ignore this 0 and use the declared default.
        var active: Int? = 0
        var originalId: String? = null
        var originalCode: String? = null
        var registrationUrl: String? = null
        var passwordResetPageUrl: String? = null
        var loginRequired: Int? = 0
        var magicLinkEnabled: Int? = 0
        var extra: ClusterEvent.Extra? = null
        var privateCode: String? = null
        var privateCodes: List<String>? = null
        var minAndroidBuildVersion: String? = null
        // Each cleared bit marks a parameter that was read and must not take its default value
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read again and its later value wins; its mask bit
            // simply stays cleared.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // id, like the two dates and tz, clears no bit because it has no default and must
                // be present.
                0 -> { id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader) }
                // Bit n matches constructor parameter n: title is parameter 1, so 0xfffffffd
                // clears bit 1. For example, reading only title and city gives -1 & ~0x2 & ~0x20 =
                // 0xffffffdd.
                1 -> { title = titleAdapter.fromJson(reader); mask = mask and 0xfffffffd.toInt() }
                2 -> { startDateTz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start_date_tz", "start_date_tz", reader) }
                3 -> { endDateTz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end_date_tz", "end_date_tz", reader) }
                4 -> { tz = zoneIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tz", "tz", reader) }
                5 -> { city = titleAdapter.fromJson(reader); mask = mask and 0xffffffdf.toInt() }
                6 -> { country = titleAdapter.fromJson(reader); mask = mask and 0xffffffbf.toInt() }
                // gps_lat is parameter 7, so bit 7 (0x80) is cleared.
                7 -> { gpsLat = doubleAdapter.fromJson(reader); mask = mask and 0xffffff7f.toInt() }
                8 -> { gpsLng = doubleAdapter.fromJson(reader); mask = mask and 0xfffffeff.toInt() }
                9 -> { imageUrl = titleAdapter.fromJson(reader); mask = mask and 0xfffffdff.toInt() }
                10 -> { thumbImage = titleAdapter.fromJson(reader); mask = mask and 0xfffffbff.toInt() }
                11 -> { backgroundImageUrl = titleAdapter.fromJson(reader); mask = mask and 0xfffff7ff.toInt() }
                12 -> { description = titleAdapter.fromJson(reader); mask = mask and 0xffffefff.toInt() }
                13 -> { website = titleAdapter.fromJson(reader); mask = mask and 0xffffdfff.toInt() }
                14 -> { venue = titleAdapter.fromJson(reader); mask = mask and 0xffffbfff.toInt() }
                // active is parameter 15; the value is stored only after the null check, then bit
                // 15 is cleared.
                15 -> { active = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader); mask = mask and 0xffff7fff.toInt() }
                16 -> { originalId = titleAdapter.fromJson(reader); mask = mask and 0xfffeffff.toInt() }
                17 -> { originalCode = titleAdapter.fromJson(reader); mask = mask and 0xfffdffff.toInt() }
                18 -> { registrationUrl = titleAdapter.fromJson(reader); mask = mask and 0xfffbffff.toInt() }
                19 -> { passwordResetPageUrl = titleAdapter.fromJson(reader); mask = mask and 0xfff7ffff.toInt() }
                20 -> { loginRequired = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login_required", "login_required", reader); mask = mask and 0xffefffff.toInt() }
                21 -> { magicLinkEnabled = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("magic_link_enabled", "magic_link_enabled", reader); mask = mask and 0xffdfffff.toInt() }
                22 -> { extra = extraAdapter.fromJson(reader); mask = mask and 0xffbfffff.toInt() }
                23 -> { privateCode = titleAdapter.fromJson(reader); mask = mask and 0xff7fffff.toInt() }
                24 -> { privateCodes = privateCodesAdapter.fromJson(reader); mask = mask and 0xfeffffff.toInt() }
                // minAndroidBuildVersion is parameter 25, the highest bit used; bits 26 to 31 stay
                // set and match no parameter.
                25 -> { minAndroidBuildVersion = titleAdapter.fromJson(reader); mask = mask and 0xfdffffff.toInt() }
            }
        }
        reader.endObject()

        // The type list gives the 26 ClusterEvent parameters in declaration order, then an int for
        // the mask and DEFAULT_CONSTRUCTOR_MARKER, the signature Kotlin gives the synthetic
        // constructor that fills defaults. The final null fills the marker slot. The
        // missingProperty checks in the arguments run only after the whole object has been read.
        return (constructorRef ?: ClusterEvent::class.java.getDeclaredConstructor(
            String::class.java, String::class.java,
            ZonedDateTime::class.java, ZonedDateTime::class.java, ZoneId::class.java,
            String::class.java, String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            ClusterEvent.Extra::class.java, String::class.java, List::class.java,
            String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { c -> constructorRef = c }).newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title,
            startDateTz ?: throw Util.missingProperty("start_date_tz", "start_date_tz", reader),
            endDateTz ?: throw Util.missingProperty("end_date_tz", "end_date_tz", reader),
            tz ?: throw Util.missingProperty("tz", "tz", reader),
            city, country, gpsLat, gpsLng,
            imageUrl, thumbImage, backgroundImageUrl, description,
            website, venue, active, originalId,
            originalCode, registrationUrl, passwordResetPageUrl,
            loginRequired, magicLinkEnabled, extra,
            privateCode, privateCodes, minAndroidBuildVersion, mask, null
        )
    }

    /**
     * Writes all 26 keys every time, in the same order as options; null optional values go to the
     * writer, whose serializeNulls setting decides whether they appear.
     */
    override fun toJson(writer: JsonWriter, value: ClusterEvent?) {
        // A null ClusterEvent throws instead of becoming JSON null; callers wrap the adapter with
        // nullSafe() for that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); idAdapter.toJson(writer, value.id)
        writer.name("title"); titleAdapter.toJson(writer, value.title)
        // Kotlin property names differ from the JSON keys here and below (startDateTime, timeZone,
        // registrationLink, minimumAppVersion); these key strings must match those in options so
        // output can be read back.
        writer.name("start_date_tz"); zonedDateTimeAdapter.toJson(writer, value.startDateTime)
        writer.name("end_date_tz"); zonedDateTimeAdapter.toJson(writer, value.endDateTime)
        writer.name("tz"); zoneIdAdapter.toJson(writer, value.timeZone)
        writer.name("city"); titleAdapter.toJson(writer, value.city)
        writer.name("country"); titleAdapter.toJson(writer, value.country)
        writer.name("gps_lat"); doubleAdapter.toJson(writer, value.latitude)
        writer.name("gps_lng"); doubleAdapter.toJson(writer, value.longitude)
        writer.name("image_url"); titleAdapter.toJson(writer, value.image)
        writer.name("thumb_image"); titleAdapter.toJson(writer, value.thumbImage)
        writer.name("background_image_url"); titleAdapter.toJson(writer, value.backgroundImage)
        writer.name("description"); titleAdapter.toJson(writer, value.description)
        writer.name("website"); titleAdapter.toJson(writer, value.website)
        writer.name("venue"); titleAdapter.toJson(writer, value.venue)
        writer.name("active"); intAdapter.toJson(writer, value.active)
        writer.name("original_id"); titleAdapter.toJson(writer, value.originalId)
        writer.name("original_code"); titleAdapter.toJson(writer, value.originalCode)
        writer.name("registration_url"); titleAdapter.toJson(writer, value.registrationLink)
        writer.name("password_reset_page_url"); titleAdapter.toJson(writer, value.passwordResetPageUrl)
        writer.name("login_required"); intAdapter.toJson(writer, value.loginRequired)
        writer.name("magic_link_enabled"); intAdapter.toJson(writer, value.magicLinkEnabled)
        writer.name("extra"); extraAdapter.toJson(writer, value.extra)
        writer.name("private_code"); titleAdapter.toJson(writer, value.privateCode)
        writer.name("private_codes"); privateCodesAdapter.toJson(writer, value.privateCodes)
        writer.name("min_android_build_version"); titleAdapter.toJson(writer, value.minimumAppVersion)
        writer.endObject()
    }

    /**
     * Only a label for logs and debugging.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ClusterEvent)"
}

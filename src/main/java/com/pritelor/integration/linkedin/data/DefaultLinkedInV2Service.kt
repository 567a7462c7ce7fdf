/*
 * Builds the authenticated client for the LinkedIn v2 API and uses it to load members as `Person`
 * objects. The init block first derives an OkHttp client with an authenticator and two
 * interceptors, then a Gson with custom `Person` and `ShareUrl` adapters, and only then the
 * Retrofit instance that needs both, so this order must be kept. `getProfile` turns legacy field
 * names into a v2 projection and calls `/v2/me` through that client. `getUserId` builds a separate
 * client around the caller's string and merges the profile with the email lookup.
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.AccountManager
import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.LoginManager
import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.integration.linkedin.data.entities.ShareUrl
import com.pritelor.integration.linkedin.data.http.AccessForbiddenInterceptor
import com.pritelor.integration.linkedin.data.http.AccessTokenAuthenticator
import com.pritelor.integration.linkedin.data.http.AccessTokenInterceptor
import com.github.scribejava.core.oauth.OAuth20Service
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class DefaultLinkedInV2Service (
    config: Config,
    oAuth20Service: OAuth20Service,
    loginManager: LoginManager,
    private val accountManager: AccountManager,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
    baseUrl: String
) : LinkedInService {

    /**
     * Assigned once in init; `retrofit` is reused by `getProfile`, while `getUserId` only borrows
     * its base URL and converters.
     */
    private val authorizedClient: OkHttpClient
    private val gsonBuilder: GsonBuilder
    private val retrofit: Retrofit

    init {
        authorizedClient = okHttpClient.newBuilder()
            .authenticator(AccessTokenAuthenticator(oAuth20Service, accountManager))
            .addInterceptor(AccessTokenInterceptor { accountManager.loadAccount()?.token })
            .addInterceptor(AccessForbiddenInterceptor(config, accountManager, loginManager))
            .build()
        gsonBuilder = GsonBuilder()
            .registerTypeAdapter(Person::class.java, PersonV2Deserializer())
            .registerTypeAdapter(ShareUrl::class.java, ShareV2Serializer())
        retrofit = Retrofit.Builder()
            .client(authorizedClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Example: ["first-name", "picture-url", "headline"] gives
     * "(firstName,profilePicture(displayImage~:playableStreams),id)". Unknown names are dropped,
     * duplicates collapse in the set, and a list of only unknown names still yields "(id)".
     */
    private fun buildProjection(fields: List<String>?): String? {
        val allowedFields = fields?.takeIf { it.isNotEmpty() }

        // A missing or empty list of fields results in no projection
        if (allowedFields != null) {
            val substitutedFields = allowedFields.mapNotNull { field ->
                when (field) {
                    "first-name" -> "firstName"
                    "last-name" -> "lastName"
                    "picture-urls::(original)",
                    "picture-url" -> "profilePicture(displayImage~:playableStreams)"
                    else -> null
                }
            }.toMutableSet().also {
                // The id is always requested
                it += "id"
            }
            // The insertion-ordered set keeps the caller's field order and puts id last.
            return "(${substitutedFields.joinToString(",")})"
        }

        return null
    }

    override fun getProfile(fields: List<String>?): Single<Person> {
        // A null projection leaves the query parameter off, so the API chooses the default fields.
        return retrofit.create(LinkedInApiV2::class.java).getMe(buildProjection(fields))
    }

    override fun getUserId(userId: String?): Single<Person> {
        // Derived from the plain `okHttpClient`, not `authorizedClient`, so no authenticator or
        // forbidden interceptor applies, and the stored account token is not used. The `userId`
        // argument itself is what the interceptor's lambda supplies.
        val client = okHttpClient.newBuilder()
            .addInterceptor(AccessTokenInterceptor { userId })
            .build()
        val api = retrofit.newBuilder()
            .client(client)
            .build()
            .create(LinkedInApiV2::class.java)

        val person = api.getMe("(id,firstName,lastName,profilePicture(displayImage~:playableStreams))")
        // Reads `elements[0]["handle~"]["emailAddress"]`; an empty elements array makes `first()`
        // throw, which fails this `Single`.
        val email = api.getEmail()
            .map { json -> json.getAsJsonArray("elements") }
            .map { array -> array.first().asJsonObject }
            .map { element -> element.getAsJsonObject("handle~") }
            .map { handle -> handle.get("emailAddress").asString }
        // `zipWith` emits only after both requests succeed, and an error from either fails the
        // whole result; the email is then copied onto the profile.
        return person.zipWith(email)
            .map { (person, email) -> person.copy(emailAddress = email) }
    }
}

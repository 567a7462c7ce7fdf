/*
 * Retrofit interface that fetches a theme for one cluster, app code, event and feature, each
 * filled into the URL path.
 */
package com.pritelor.api

import com.pritelor.api.model.ThemeServiceResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Interacts with themes
 */
interface ThemeServiceV1Api {

  /**
   * versionHash is sent as If-None-Match, so the server may answer 304 with no body; Response lets
   * callers see that status.
   */
  @GET("v1/{cluster}/{appcode}/{event}/{feature}")
  fun getTheme(
      @Path("cluster") cluster: String,
      @Path("appcode") appCode: String,
      @Path("event") event: String,
      @Path("feature") feature: String,
      @Header("If-None-Match") versionHash: String?): Single<Response<ThemeServiceResponse>>

}

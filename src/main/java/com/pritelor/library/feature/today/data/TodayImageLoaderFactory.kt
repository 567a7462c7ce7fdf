/*
 * Builds a Coil ImageLoader whose requests carry a list of ImageAsset variants instead of one URL.
 * The OkHttp client comes from EbOkHttp with app info attached and Coil's default disk cache. The
 * loader's only registered interceptor, ImageAssetInterceptor, swaps the list for a single URL
 * before the request proceeds. For a pixel target size it picks the asset nearest in width plus
 * height; for an original-size target it picks the largest asset.
 */
package com.pritelor.library.feature.today.data

import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.OriginalSize
import coil.size.PixelSize
import coil.size.Size
import coil.util.CoilUtils
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import kotlin.math.absoluteValue

internal class TodayImageLoaderFactory(
    private val context: Context,
    private val appInfoProvider: AppInfoProvider,
) {

    fun newImageLoader(): ImageLoader = ImageLoader.Builder(context)
        .okHttpClient {
            EbOkHttp.Builder()
                .apply {
                    withAppInfo(appInfoProvider = appInfoProvider)
                    configureDispatcher()
                }
                .configureDispatcher()
                .cache(CoilUtils.createDefaultCache(context))
                .build()
        }
        .componentRegistry(
            ComponentRegistry.Builder()
                .add(ImageAssetInterceptor())
                .build()
        )
        .build()

    private class ImageAssetInterceptor : Interceptor {
        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            // Request data that is not a List leaves the filtered list empty, so first() throws
            // NoSuchElementException; this loader expects every request's data to be a
            // List<ImageAsset>.
            val data = listOf(chain.request.data)
                .filterIsInstance<List<ImageAsset>>()
                .first()

            val selectedUrl = selectAsset(data, chain.size)

            val request = chain.request.newBuilder()
                .data(selectedUrl)
                .build()

            return chain.proceed(request)
        }

        fun selectAsset(data: List<ImageAsset>, size: Size): String {
            // An empty list fails here with IllegalArgumentException, which also keeps the first()
            // calls in both helpers from throwing.
            require(data.isNotEmpty()) { "Provided with an empty ImageAsset to load" }
            return when (size) {
                is PixelSize -> {
                    closestAsset(data, size)
                }
                is OriginalSize -> {
                    findLargestAsset(data)
                }
            }
        }

        // Distance is the width gap plus the height gap, both taken as absolute values, and the
        // strict > keeps the earlier asset on a tie. Example: a 300x200 target with 320x240
        // (distance 60) and 400x200 (distance 100) picks 320x240.
        private fun closestAsset(data: List<ImageAsset>, desiredSize: PixelSize): String {
            var closest = data.first()
            var diff = Int.MAX_VALUE
            for (asset in data) {
                val newDiff = (asset.width - desiredSize.width).absoluteValue +
                    (asset.height - desiredSize.height).absoluteValue
                if (diff > newDiff) {
                    diff = newDiff
                    closest = asset
                }
            }

            return closest.url
        }

        // Widest and tallest are tracked separately, and the first one seen wins ties. Example:
        // widest 1000x500 and tallest 800x900 give a width gap of 200 and a height gap of 400, so
        // the tallest URL is returned.
        private fun findLargestAsset(data: List<ImageAsset>): String {
            var largestWidth = data.first()
            var largestHeight = largestWidth
            for (asset in data) {
                if (asset.width > largestWidth.width) {
                    largestWidth = asset
                }
                if (asset.height > largestHeight.height) {
                    largestHeight = asset
                }
            }
            // Prefer the widest asset unless the tallest one differs from it more in height than in width
            if (largestHeight == largestWidth ||
                (largestWidth.width - largestHeight.width).absoluteValue >=
                (largestHeight.height - largestWidth.height).absoluteValue
            ) {
                return largestWidth.url
            } else {
                return largestHeight.url
            }
        }
    }
}

package com.pritelor.share

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.share.action.ShareActionProvider
import com.pritelor.share.action.domain.ShareConfig
import com.pritelor.share.feature.data.ShareDataFactory
import com.pritelor.share.feature.export.ShareExporter
import com.pritelor.share.feature.render.CardShareRenderer
import com.pritelor.share.feature.render.ShareRenderer
import com.pritelor.share.feature.semantics.ShareSemantics

/**
 * Component responsible for creating [ShareDataFactory] and [ShareExporter].
 *
 * <p>
 * [ShareComponent] follows the [AppComponent] contract so it can be bound to a product.
 */
open class ShareComponent(private val context: Context, private val product: Product) : AppComponent {

    /**
     * Creates the [ShareDataFactory].
     *
     * @return Create the factory and return it.
     */
    open fun createShareDataFactory(): ShareDataFactory {
        return ShareDataFactory(
            product.getAppComponent<AppInfoProvider>(AppInfoProvider::class),
            context,
            createShareConfig()
        )
    }

    /**
     * Creates the [ShareExporter].
     *
     * @return Create the exporter and return it.
     */
    open fun createShareExporter(): ShareExporter {
        // Every create method returns a new instance, so the exporter and renderer never share a
        // ShareSemantics.
        return ShareExporter(context, createShareSemantics())
    }

    /**
     * Creates the [ShareRenderer].
     *
     * @return Create the renderer and return it.
     */
    open fun createShareRenderer(context: Context): ShareRenderer {
        // Colours are passed by position and must stay in this order.
        return CardShareRenderer(
            context,
            context.getColor(R.color.share_card_background),
            context.getColor(R.color.share_card_foreground),
            context.getColor(R.color.share_card_title),
            context.getColor(R.color.share_card_text),
            context.getColor(R.color.share_card_subtext),
            context.getColor(R.color.share_card_accent),
            context.getColor(R.color.share_card_divider),
            createShareSemantics()
        )
    }

    /**
     * Creates the [ShareSemantics].
     *
     * @return Create the semantics and return it.
     */
    open fun createShareSemantics(): ShareSemantics {
        return ShareSemantics()
    }

    open fun createShareConfig(): ShareConfig {
        return ShareConfig()
    }

    open fun createShareActionProvider(): ShareActionProvider {
        // Passes this component so the provider can use its factory methods, including any
        // overrides.
        return ShareActionProvider(context, this)
    }

    /**
     * Nothing is held here, so there is nothing to release.
     */
    override fun onRelease() {}
}

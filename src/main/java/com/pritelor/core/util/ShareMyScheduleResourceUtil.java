package com.pritelor.core.util;

import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Reflect;

/**
 * A utility class for fetching strings related to the Share My Schedule feature.
 */
@Deprecated
public class ShareMyScheduleResourceUtil {

    /**
     * Returns a resource id whose name carries a product specific suffix.
     *
     * @param type       the type of resource
     * @param identifier the identifier of the resource
     *
     * @return the resource id
     */
    public static int getSuffixedResourceId(String type, String identifier) {
        // The resource name is the identifier, an underscore, then the product's share-schedule
        // suffix. For example, "title" with suffix "x" looks up "title_x".
        return Reflect.getResourceId(type, identifier + "_" + Product.getInstance().createShareScheduleSource().getSuffix());
    }

    /**
     * Returns values of resource identifiers that are localized in the Semantics table. Falls back to local language file
     * resources when the semantics are not provided.
     *
     * @param identifier the SEMANTICS identifier to evaluate
     *
     * @return the value associated with that identifier
     */
    public static String getLocalizedString(String identifier) {
        // fetch from semantics, if the value is empty, we pull the value from the local language file with the suffixed
        // resource identifier
        final String fetched = SEMANTICS.semanticsWithFallback(identifier, "");

        // A null or empty semantics value falls back to the suffixed string resource. That
        // resource id is passed as the default for the same identifier.
        if (TextUtils.isEmpty(fetched)) {
            return SEMANTICS.semanticsWithDefault(identifier, getSuffixedResourceId("string", identifier));
        }

        return fetched;
    }
}

/*
 * Raw-typed identity function that casts its input to Flowable; used as a flatMap mapper to
 * flatten streams that are already built.
 */
package com.pritelor.library.feature.bot.domain;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

public final class PassThroughFunction implements Function {

    private PassThroughFunction() {
    }

    public static final PassThroughFunction INSTANCE = new PassThroughFunction();

    @Override
    public final Object apply(Object t) throws Exception {
        return (Flowable) t;
    }
}

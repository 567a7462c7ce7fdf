package com.selbero.azimov.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Dialog style
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ProgressDialogStyle {}

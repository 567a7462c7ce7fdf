/*
 * Subclasses FileProvider without adding or overriding any behaviour.
 */
package com.kbeanie.multipicker.utils;

import androidx.core.content.FileProvider;

public class AMPFileProvider extends FileProvider {
}

/*
 * Declares three fixed integer constants as public static final fields of a final class.
 */
package com.pritelor.integration.linkedin;

public final class R$id {
    public static final int a = 2131297068;

    public static final int b = 2131297484;

    public static final int c = 2131297564;
}

/*
 * Declares four fixed integer constants as public static final fields of a final class.
 */
package com.pritelor.integration.linkedin;

public final class R$string {
    public static final int a = 2131821745;

    public static final int b = 2131821746;

    public static final int c = 2131821771;

    public static final int d = 2131821788;
}

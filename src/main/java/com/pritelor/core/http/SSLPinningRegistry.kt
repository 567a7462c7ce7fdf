/*
 * Keeps a set of certificate pins, one per hostname, where a hostname may start with "*" to cover
 * one leading label. addPin stores a pin so that a later pin for the same hostname takes the place
 * of the earlier one, and findPin looks a host up, preferring an exact hostname over a wildcard.
 * Pin equality and hashing use only the hostname, which is what makes the set hold at most one pin
 * per hostname string.
 */
package com.pritelor.core.http

import com.pritelor.core.AppComponent

class SSLPinningRegistry : AppComponent {

    private val pins = mutableSetOf<Pin>()

    fun createPin(hostname: String, vararg hashes: String) =
        Pin(hostname, "", *hashes)

    fun addPin(pin: Pin) {
        pins.apply {
            // add returns false when a pin with the same hostname is already present; removing
            // that pin first lets the new pin and its hashes replace it.
            if (!add(pin)) {
                remove(pin)
                add(pin)
            }
        }
    }

    /**
     * Registers three wildcard pins; calling it again replaces each one with an equal pin that has
     * the same hashes.
     */
    override fun onRelease() {
        addPin(
            createPin(
                "*.primary-host.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
            )
        )

        addPin(
            createPin(
                "*.cluster-host.example",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
            )
        )

        addPin(
            createPin(
                "*.service-host.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
            )
        )
    }

    fun getPins(): List<Pin> = pins.toList()

    fun findPin(hostname: String): Pin? {
        var foundPin: Pin? = null

        for (pin in pins) {
            if (!pin.matchesHostname(hostname)) {
                continue
            }

            // Prefer an exact hostname match over any possible wildcard match. For example, if
            // "test.example.com" and "*.example.com" are both configured, and pins[] contains an
            // entry for the former, use that instead of the latter.
            if (!pin.isWildcard()) {
                foundPin = pin
                break
            }

            // A wildcard match is kept but the loop goes on, so a later exact match can still win;
            // with several wildcard matches, the last one in insertion order is returned.
            foundPin = pin
        }

        return foundPin
    }

    class Pin(val hostname: String, assetFile: String, vararg sha256: String) {
        /**
         * Adds the prefix to bare hashes, so "abc=" and "sha256/abc=" are both stored as
         * "sha256/abc=".
         */
        val hashes = sha256.map { hash -> if (!hash.startsWith("sha256/")) "sha256/$hash" else hash }.toTypedArray()

        fun isWildcard(): Boolean =
            hostname.startsWith("*")

        fun matchesHostname(hostname: String): Boolean {
            return if (isWildcard()) {
                val firstDot = hostname.indexOf('.')
                // Example: pin "*.example.com" (13 chars) and host "api.example.com" (15 chars)
                // give firstDot 3 and 15 - 2 = 13, and ".example.com" matches the pin from index
                // 1, so they match; "a.b.example.com" gives 15 - 0 = 15, so the wildcard covers
                // exactly one label.
                hostname.length - (firstDot - 1) == this.hostname.length && hostname.regionMatches(firstDot, this.hostname, 1, this.hostname.length - 1)
            } else {
                hostname == this.hostname
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Hashes are ignored, so two pins for one hostname are equal, and hashCode agrees with
            // this.
            if (other?.javaClass != Pin::class.java) return false

            other as Pin
            if (hostname != other.hostname) return false

            return true
        }

        override fun hashCode(): Int =
            hostname.hashCode()

    }

}

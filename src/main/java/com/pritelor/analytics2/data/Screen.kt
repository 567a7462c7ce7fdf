/*
 * Screen view data; title and category are nullable, path is not.
 */
package com.pritelor.analytics2.data

data class Screen(val name: String, val title: String?, val path: String, val traits: Map<String,Any?>, val category: String?)

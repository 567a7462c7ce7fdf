/*
 * Tree node of id, name and children, used as category filter data.
 */
package com.pritelor.library.feature.filters.domain

data class FilterTreeItem(val id: String, val name: String, val children: List<FilterTreeItem>)

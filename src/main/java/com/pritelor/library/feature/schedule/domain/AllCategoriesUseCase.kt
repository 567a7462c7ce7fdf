/*
 * Turns a stream of flat category lists into filter trees. Each emission is grouped by parent id
 * and the root groups are picked. buildTree then recurses through that parent-to-child map,
 * sorting each level. Subclasses supply the source flowable and may change the depth limit or the
 * sort order.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.schedule.api.data.model.Category

import io.reactivex.Flowable
import io.reactivex.Observable

import java.util.Locale

abstract class AllCategoriesUseCase(
  protected open val maxDepth: Int = 1
) {

  protected abstract val allCategoryFlowable: Flowable<List<Category>>

  /**
   * Categories without a sort order go last, and ties break by lowercase name in the default
   * locale.
   */
  protected open val sortCategoriesComparator: Comparator<Category> = compareBy(
      { it.sortOrder ?: Int.MAX_VALUE },
      { it.name.lowercase(Locale.getDefault()) }
  )

  /**
   * Each root group is built and sorted on its own before flattening, so roots with parent null
   * and roots with parent "0" come out as separately sorted runs, not one merged order.
   */
  fun observeFilterTree(): Observable<List<FilterTreeItem>> =
      allCategoryFlowable
          .map { categories ->
            val categoryMap =
                categories.groupBy { it.parentId }
            // Root categories have no parent, a blank parent or the parent "0"
            categoryMap.entries
                .filter { it.key.isNullOrBlank() || it.key == "0" }
                .map { buildTree(it.value, categoryMap, 0) }
                .flatten()
          }
          .toObservable()

  /**
   * Builds a tree of category information in a map from parent to
   * child.
   */
  protected open fun buildTree(
    categories: List<Category>,
    categoryMap: Map<String?, List<Category>>,
    depth: Int
  ): List<FilterTreeItem> {
    return categories
        .sortedWith(sortCategoriesComparator)
        .map { category ->
          FilterTreeItem(
              id = category.id,
              name = category.name,
              children = if (depth >= maxDepth) {
                // With the default maxDepth of 1, roots at depth 0 get their children, but those
                // children at depth 1 get none, so trees are at most two levels deep.
                emptyList()
              } else {
                // A category whose id has no entry in the map becomes a leaf with no children.
                categoryMap[category.id]?.let {
                  buildTree(it, categoryMap, depth + 1)
                } ?: emptyList()
              }
          )
        }
  }
}

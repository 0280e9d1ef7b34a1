// Stand-in for AndroidX Paging (androidx.paging), not served by the registry here: how many items a Pager loads at a time.
package androidx.paging

class PagingConfig(
    val pageSize: Int,
    val prefetchDistance: Int = pageSize,
    val enablePlaceholders: Boolean = true,
    val initialLoadSize: Int = pageSize * 3,
    val maxSize: Int = Int.MAX_VALUE
)

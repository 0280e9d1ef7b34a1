// Stand-in for AndroidX Paging (androidx.paging), not served by the registry here: the items a Pager has loaded so far.
package androidx.paging

class PagingData<T : Any> internal constructor(internal val items: List<T>)

// Stand-in for AndroidX Paging (androidx.paging), not served by the registry here: loads a PagingSource page by page
// (first initialLoadSize items, then pageSize at a time) and emits the items loaded so far after each page.
package androidx.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class Pager<Key : Any, Value : Any>(
    private val config: PagingConfig,
    private val initialKey: Key? = null,
    private val pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    val flow: Flow<PagingData<Value>> = flow {
        val source = pagingSourceFactory()
        val items = ArrayList<Value>()
        var params: PagingSource.LoadParams<Key> = PagingSource.LoadParams.Refresh(initialKey, config.initialLoadSize)
        while (true) {
            val page = source.load(params) as? PagingSource.LoadResult.Page ?: break
            items += page.data
            emit(PagingData(items.takeLast(config.maxSize)))
            val next = page.nextKey ?: break
            params = PagingSource.LoadParams.Append(next, config.pageSize)
        }
    }
}

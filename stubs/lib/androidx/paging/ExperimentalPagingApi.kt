// Stand-in for AndroidX Paging (androidx.paging), not served by the registry here: marks paging API still subject to change.
package androidx.paging

annotation class ExperimentalPagingApi

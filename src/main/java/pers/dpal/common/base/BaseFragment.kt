/*
 * Fragment base that inflates getLayoutId without attaching it. Once the view exists it calls
 * initViewModel, preInitView, initView, initData and bindListener, in that order. It is also a
 * main-dispatcher coroutine scope that stays open until the fragment itself is destroyed.
 */
package pers.dpal.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fragment 基类: inflates [getLayoutId], then runs initView, initData and bindListener in that order
 * once the view exists.
 */
abstract class BaseFragment<T> : Fragment(), CoroutineScope by MainScope() {

    abstract fun getLayoutId(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun bindListener()

    protected open fun preInitView() {}

    open fun initViewModel() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is set first so that initView and initData can use it;
        // BaseViewModelFragment assigns viewModel here.
        initViewModel()
        preInitView()
        initView()
        initData()
        bindListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling in onDestroy rather than onDestroyView lets jobs continue while the view
        // alone is torn down. After this the scope can launch nothing more.
        cancel()
    }
}

package pers.dpal.common.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * Fragment with a ViewModel of the class given as type argument, created before initView.
 */
abstract class BaseViewModelFragment<T : ViewModel> : BaseFragment<T>() {

    lateinit var viewModel: T

    @Suppress("UNCHECKED_CAST")
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(viewModelClass(javaClass, BaseViewModelFragment::class.java) as Class<T>)
    }
}

/**
 * The ViewModel class bound by [type] or the nearest of its superclasses up to [base] (an intermediate generic base
 * such as a detail-page base passes its type variable on, so the concrete subclass's argument is the one taken).
 */
internal fun viewModelClass(type: Class<*>, base: Class<*>): Class<*> {
    var current: Class<*> = type
    while (current != base) {
        val superType = current.genericSuperclass
        if (superType is ParameterizedType) {
            superType.actualTypeArguments
                .map { if (it is ParameterizedType) it.rawType else it }
                .firstOrNull { it is Class<*> && ViewModel::class.java.isAssignableFrom(it) }
                ?.let { return it as Class<*> }
        }
        current = current.superclass
    }
    throw IllegalArgumentException("${type.name} names no ViewModel class")
}

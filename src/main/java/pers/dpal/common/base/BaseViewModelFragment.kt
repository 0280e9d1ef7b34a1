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
 * The class given to [base] as its type argument by [type] or one of its superclasses.
 */
internal fun viewModelClass(type: Class<*>, base: Class<*>): Class<*> {
    var current: Class<*> = type
    while (true) {
        val superType = current.genericSuperclass
        if (superType is ParameterizedType && superType.rawType == base) {
            val argument = superType.actualTypeArguments[0]
            return (if (argument is ParameterizedType) argument.rawType else argument) as Class<*>
        }
        current = current.superclass
    }
}

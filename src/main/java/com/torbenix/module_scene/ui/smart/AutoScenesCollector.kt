/*
 * Stores the size of each automation list the flow emits on the fragment, where the add button's
 * local-scene limit reads it.
 */
package com.torbenix.module_scene.ui.smart

import com.torbenix.service_scene.db.entity.AutoScene

import kotlinx.coroutines.flow.FlowCollector

internal class AutoScenesCollector(private val fragment: SmartFragment) :
    FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        val list : List<AutoScene> = value as List<AutoScene>
        fragment.autosceneSize = list.size
    }
}

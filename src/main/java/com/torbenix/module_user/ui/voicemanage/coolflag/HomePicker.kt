/*
 * Connects a RecyclerView to a VoiceHomeRVAdapter of check-wrapped homes. load fills it from
 * UserRepo.getAssistants, a tap flips that row's check in place, and checkedHomeIds reads the
 * choice back.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag

import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.entity.VoiceHome
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.module_user.ui.newvoicehome.K8
import com.torbenix.module_user.ui.voicemanage.voicehome.VoiceHomeRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.NewLinearLayoutManager

/** The account's homes with check marks, for choosing the homes a panel serves. */
internal class HomePicker(list: RecyclerView) {
    val adapter = VoiceHomeRVAdapter(K8)

    init {
        list.layoutManager = NewLinearLayoutManager(list.context)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            adapter.getItem(position).apply { isCheck = !isCheck }
            adapter.notifyItemChanged(position)
        }
    }

    /** Loads the homes, checking those in [checked]. */
    suspend fun load(checked: Collection<String?>) {
        // A null data object, as on a failed response, gives an empty list.
        val homes = UserRepo.INSTANCE.getAssistants().dataObject.orEmpty()
        // Each load replaces the list and drops earlier taps.
        adapter.setList(homes.map { CheckWrapped<VoiceHome>(it, it.homeId in checked) })
    }

    /**
     * Ids come out in list order.
     */
    fun checkedHomeIds() = adapter.items.filter { it.isCheck }.map { it.o.homeId }
}

/*
 * Bottom sheet that lists newShowGroup's GroupCheck items for toggling, with a cap of eight groups
 * counting `a` already held. The confirm button collects the checked entries of `group` and posts
 * them on the default EventBus before calling positiveListener. The cancel button clears the
 * adapter and calls negativeListener.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.R
import pers.dpal.common.app.AppHelper
import pers.dpal.common.dialog.dialogadapter.RecycleDialogAdapter
import pers.dpal.common.dialog.dialogviewholder.RecycleViewHolder
import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * `a` is the count already selected; initView copies it into selectcount for the cap check.
 */
class RecycleDialog(var title: String,var group:ArrayList<GroupCheck> = ArrayList(),var newShowGroup:ArrayList<GroupCheck> = ArrayList(),var a:Int) : BaseDialogFragment<RecycleViewHolder>() {
    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }
    var onitemrecycleListener: (() -> Unit)? = null
        @JvmName("onitemrecycleListener") set
    fun setOnitemrecycleListener(listener: () -> Unit) { onitemrecycleListener = listener }

    var selectcount = 0
    /**
     * Net number of items checked in this dialog; checking adds one, unchecking subtracts one.
     */
    var u = 0
    val rvAdapter =
        RecycleDialogAdapter()
    /**
     * One list reused on every confirm: it is cleared, refilled and posted as the same instance.
     */
    var newgroup = arrayListOf<GroupCheck>()
    override fun getLayoutId(): Int {
        return R.layout.layout_recycle_view_group_dialog

    }

    override fun initView() {

        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)


        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
        selectcount = a



        requireView().findViewById<RecyclerView>(R.id.tv_recycle).layoutManager =
            NewLinearLayoutManager(
                AppHelper.getContext()
            )
        requireView().findViewById<RecyclerView>(R.id.tv_recycle).adapter = rvAdapter
        // The list is filled only when newShowGroup has entries; otherwise it stays empty.
        if(newShowGroup.isNotEmpty()) {
            rvAdapter.addAll(newShowGroup)
            rvAdapter.notifyDataSetChanged()
        }



    }






    override fun bindListener() {
        super.bindListener()



        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {

            dismiss()
            rvAdapter.clear()
            negativeListener?.invoke()

        }

        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener{

            dismiss()
            newgroup.clear()
            // The filter reads `group`, so an item appears only if it is in `group` with its flag
            // set.
            group.forEach {
                if(it.isCheck){
                    newgroup.add(it)

                }


            }



            // Subscribers registered for this list type receive the checked items.
            EventBus.getDefault().post(newgroup)



            positiveListener?.invoke()

        }


        // Toggles an item, keeping the total of groups at 8 or fewer
        rvAdapter.setOnItemClickListener { _, position ->




                if(!rvAdapter.getItem(position).isCheck){
                    u +=1
                }else{
                    u -=1

                }

                // With selectcount 7, the first check makes u 1 and the total 8 is allowed. A
                // second check makes u 2, so 9 > 8 undoes the count and leaves the item unchecked.
                if(u+selectcount>8) {
                    u -= 1
                    ToastUtils.showToast("设备可加入的群组数量超过上限8个")

                    // The flag is forced to false here rather than toggled, so the rejected item
                    // always stays unchecked.
                    rvAdapter.getItem(position).isCheck = false
                    rvAdapter.notifyItemChanged(position)

                }else {
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    rvAdapter.notifyItemChanged(position)
                }

        }

    }

}

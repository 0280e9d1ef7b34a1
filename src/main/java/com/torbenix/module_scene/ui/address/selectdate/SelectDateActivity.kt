/*
 * Lets the user choose which weekdays repeat, starting from a comma-joined id string passed in
 * under "SELECT", and returns the new string under the same key. initView clears the view model's
 * shared list and reads the extra. initData builds seven rows, checked from that string.
 * bindListener copies the checked rows into the list and keeps it in step with taps. The title's
 * right-text click sorts the list and joins it into the result.
 */
package com.torbenix.module_scene.ui.address.selectdate

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.WeeklyBean
import com.torbenix.module_scene.ui.address.add.GeofenceAddViewModel

import kotlinx.android.synthetic.main.activity_select_date.*

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class SelectDateActivity : BaseViewModelActivity<GeofenceAddViewModel>() {

    /**
     * Rows run Sunday first with ids "7","1".."6", so row index equals day id except Sunday at
     * index 0.
     */
    val rvAdapter = SelectDateRVAdapter()

    /**
     * Incoming selection, e.g. "1,3,5"; "0" stands for all seven days.
     */
    var repeat = ""
    /**
     * The first pass of the confirm loop overwrites it, so a second confirm does not append to an
     * old value.
     */
    private var tbRepeat = ""

    override fun getLayoutId() = R.layout.activity_select_date

    override fun initView() {

        val divider =
            LinearItemDecoration(
                context = this, size = 1f, color = ResourcesCompat.getColor(
                    resources,
                    R.color.grey6,
                    null
                )
            )
        rv_recycle.addItemDecoration(divider)
        rv_recycle.layoutManager = NewLinearLayoutManager(this)
        rv_recycle.adapter = rvAdapter
        // Clearing here means the list holds only what this screen adds.
        viewModel.getSelectHome().clear()
        // A missing extra is read as no days chosen yet.
        repeat = intent.getStringExtra("SELECT") ?: ""
    }

    override fun initData() {


        // With a selection given, rows are added unchecked and then checked by id.
        if (repeat.isNotEmpty()){
            rvAdapter.clear()
            // Split without trimming, so "1, 3" yields " 3", which matches no case and is ignored.
            val arrayList = repeat.split(",")
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("7","每周日")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("1","每周一")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("2","每周二")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("3","每周三")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("4","每周四")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("5","每周五")
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("6","每周六")
                )
            )

            // Each token checks its row by index, e.g. "2,7" checks rows 2 and 0; "0" checks every
            // row, and unknown tokens do nothing.
            arrayList.forEach {
                when(it){

                    "0"->{
                        for (i in 0 until 7) {
                            rvAdapter.getItem(i).isCheck = true
                        }
                    }
                    "7"->{
                        rvAdapter.getItem(0).isCheck = true

                    }
                    "1"->{
                        rvAdapter.getItem(1).isCheck = true

                    }
                    "2"->{
                        rvAdapter.getItem(2).isCheck = true

                    }
                    "3"->{
                        rvAdapter.getItem(3).isCheck = true

                    }
                    "4"->{
                        rvAdapter.getItem(4).isCheck = true

                    }
                    "5"->{
                        rvAdapter.getItem(5).isCheck = true

                    }
                    "6"->{
                        rvAdapter.getItem(6).isCheck = true

                    }
                    else ->{

                    }
                }
            }
            // A single notify after all checks redraws the whole list once.
            rvAdapter.notifyDataSetChanged()
        }else{
            // With no selection given, every day starts checked.
            rvAdapter.clear()
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("7","每周日"),true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("1","每周一"), true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("2","每周二"), true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("3","每周三"), true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("4","每周四"), true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("5","每周五"), true
                )
            )
            rvAdapter.add(
                CheckWrapped(
                    WeeklyBean("6","每周六"), true
                )
            )
            rvAdapter.notifyDataSetChanged()
        }



    }

    override fun bindListener() {

        // Reads the rows built in initData, so this must run after them to seed the list from the
        // checked days.
        rvAdapter.items.forEachIndexed { _, checkWrapped ->
            if (checkWrapped.isCheck){
                viewModel.getSelectHome().add(checkWrapped.o)
            }else{
                viewModel.getSelectHome().remove(checkWrapped.o)
            }
        }

        Log.d("bindListener: ", viewModel.getSelectHome().toString())

        // Each tap flips the row, redraws only that row and mirrors the change in the shared list.
        rvAdapter.setOnItemClickListener { _, i ->
            val homeCheckWrapped = rvAdapter.getItem(i)
            homeCheckWrapped.isCheck = !homeCheckWrapped.isCheck


            rvAdapter.notifyItemChanged(i)

            if (!homeCheckWrapped.isCheck){
                viewModel.getSelectHome().remove(homeCheckWrapped.o)
            }else{
                viewModel.getSelectHome().add(homeCheckWrapped.o)

            }
        }

        tb_title.setOnRightTextClickListener {
            // An empty selection blocks the confirm and shows a toast.
            if (viewModel.getSelectHome().isEmpty()){
                ToastUtils.showToast("请选择需要重复的周天")
                return@setOnRightTextClickListener
            }
            // The result is set only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()){

                val intent = Intent()
                var i = 0

                // Seven selected days collapse to "0"; otherwise the sorted ids are joined with ",", as initData splits them
                for (weekly in viewModel.getSelectHome().sortedWith(WeeklyIdComparator())) {
                    // i counts days already written: 0 starts the string, 1 to 5 append ",id", and
                    // the seventh day replaces everything with "0". Example: days 7,1,3 sort to
                    // 1,3,7 and build "1", "1,3", "1,3,7". Sorting by number puts Sunday last,
                    // unlike the row order.
                    when{
                        i >= 6 ->{
                            tbRepeat = "0"
                        }
                        i in 1..5->{
                            tbRepeat = "${tbRepeat},${weekly.id}"
                        }
                        else -> {
                            tbRepeat = weekly.id.toString()
                        }
                    }
                    i += 1
                    Log.d("onActivityResult: ", "$i")
                }

                // Same key initView reads, so a caller can pass this value back in to reopen with
                // the same days checked.
                intent.putExtra("SELECT",tbRepeat)
                Log.d("onActivityResult: ", "$tbRepeat")

                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }


}

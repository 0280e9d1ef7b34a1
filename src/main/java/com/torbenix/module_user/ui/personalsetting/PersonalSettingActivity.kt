/*
 * Shows and edits the user's profile, held in viewModel.user, which is taken from the launching
 * intent. Nickname, gender and avatar edits change only that in-memory object and the labels on
 * screen. The avatar is first picked and cropped in an image selector, then uploaded through
 * OssService, and its returned URL is stored on the user. Nothing reaches the server until save,
 * which sends the whole user through modifyUser and closes the screen on success.
 */
package com.torbenix.module_user.ui.personalsetting

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.torbenix.module_user.R
import com.torbenix.module_user.net.oss.OssService
import com.torbenix.module_user.ui.forgetpsd.ForgetPsdActivity
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import layout.SelectOptionsDialog
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.imageloader.ImageLoader

class PersonalSettingActivity : BaseViewModelActivity<PersonalSettingViewModel>(){
    /**
     * The image selector is launched with this code, and onActivityResult handles only results
     * carrying the same value.
     */
    private val REQUEST_PICTURE_CODE = 1000
    override fun getLayoutId() = R.layout.activity_personal_setting

    /**
     * initView and every listener read viewModel.user, so it has to be filled from the "user"
     * extra before they run.
     */
    override fun preInitView() {
        viewModel.user = intent.getParcelableExtra("user")
    }

    override fun initView() {
        // When no user was passed, the fields keep their layout defaults.
        viewModel.user?.let {
            findViewById<TextView>(R.id.tv_nickname).apply {
                if (it.nickName.isNullOrEmpty()){
                    text = "请设置昵称"
                }else{
                    text = it.nickName
                }
            }
            // Gender is stored as a code: "0" shows 男 (male) and "1" shows 女 (female). Any other
            // value, including the "2" set by the gender dialog, shows 未知 (unknown).
            findViewById<TextView>(R.id.tv_gender).apply {
                text = when(it.gender){
                    "0" -> "男"
                    "1" -> "女"
                    else -> "未知"
                }
            }
            val string = it.imgUrl?.replace("https","http") ?: ""
            val iv_avatar = findViewById<ImageView>(R.id.iv_avatar)
            ImageLoader.loadCircleImage(string,iv_avatar)
            findViewById<TextView>(R.id.tv_user_name).text = it.account.toString()

        }
    }

    override fun initData() {

    }

    override fun bindListener() {
        findViewById<RelativeLayout>(R.id.rl_nickname).apply {
            setOnClickListener {
                showNickNameDialog()
            }
        }
        // The picker allows a single image, offers the camera, and crops at a 1:1 ratio to 200 by
        // 200. Its result comes back through onActivityResult.
        val config = ISListConfig.Builder().apply {
            multiSelect(false)
            rememberSelected(false)
            btnBgColor(Color.BLACK)
            btnTextColor(Color.WHITE)
            statusBarColor(Color.parseColor("#000000"))
            backResId(R.drawable.icon_back_white)
            title("图片")
            titleColor(Color.WHITE)
            titleBgColor(Color.parseColor("#000000"))
            cropSize(1, 1, 200, 200)
            needCrop(true)
            needCamera(true)
            maxNum(1)
        }.build()
        findViewById<RelativeLayout>(R.id.rl_avatar).apply {
            setOnClickListener {
                ISNav.getInstance().toListActivity(
                    this@PersonalSettingActivity,
                    config,
                    REQUEST_PICTURE_CODE
                )
            }
        }
        findViewById<RelativeLayout>(R.id.rl_modify_psw).apply {
            setOnClickListener {
                // The password page opens only when IdsUtils.isFastClick() returns true. It is
                // started with extra "type" set to 1.
                if (IdsUtils.isFastClick()){
                    Intent(this@PersonalSettingActivity,ForgetPsdActivity::class.java).let {
                        it.putExtra("type",1)
                        startActivity(it)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_save).apply {
            setOnClickListener {
                // The save sends the edited user object, including any nickname, gender and avatar
                // URL changes made here. The empty catch drops errors, so the screen stays open.
                // Only a response with success set shows a toast and finishes.
                lifecycleScope.launch {
                    viewModel.modifyUser(viewModel.user!!)
                        .catch {
                        }.collect {
                            if (it.success){
                                ToastUtils.showToast("修改用户信息成功")
                                finish()
                            }
                        }
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_gender).apply {
            setOnClickListener {
                showSelectGenderDialog()
            }
        }
    }

    private fun showNickNameDialog(){
        // The dialog is prefilled with the current nickname, or empty text when there is none.
        val oldName = viewModel.user?.nickName ?: ""
        val cancel = getString(R.string.common_cancel)
        val sure = getString(R.string.common_sure2)
        val dialog = SimpleEditDialog("修改昵称",oldName,cancel ,sure).apply {
            setNegativeListener {
                dismiss()
            }
            // Confirming updates only the model and the label. The change is sent only when the
            // user saves.
            setPositiveListener { name ->
                viewModel.user?.nickName = name
                findViewById<TextView>(R.id.tv_nickname).text = name
                dismiss()
            }
        }
        dialog.show(supportFragmentManager,"nickname")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICTURE_CODE && resultCode == RESULT_OK && data != null) {
            // The selector returns its paths under "result". Because maxNum is 1, only the first
            // entry is used.
            val list: ArrayList<String> = data.getStringArrayListExtra("result")!!
            if (list.isNotEmpty()) {
                val filePath = list[0]
                // The object key is built from the account and the current millis. For example,
                // account 42 at millis 1000 gives "UserHeadImg/42_1000.jpg". If the user is null,
                // the account part becomes the text "null".
                val servicePath = "UserHeadImg/" + (viewModel.user?.account.toString() + "_" + System.currentTimeMillis().toString()) + ".jpg"
                if (!TextUtils.isEmpty(filePath)) {
                    Log.d("OSS servicePath", servicePath)
                    Log.d("OSS localPath", filePath)
                    OssService.getInstance().apply {
                        beginupload(this@PersonalSettingActivity, servicePath,
                            filePath, object : OssService.CallBack{
                                // The URL returned by the upload replaces imgUrl, so a later save
                                // sends the new avatar. The ImageView is updated through
                                // runOnUiThread so that the view change runs on the main thread.
                                override fun onSuccess(string: String?) {
                                    viewModel.user?.let {
                                        it.imgUrl = string
                                    }
                                    Log.d("OSS string",string.toString())
                                    this@PersonalSettingActivity.runOnUiThread {
                                        ImageLoader.loadCircleImage(string ?: "", findViewById<ImageView>(R.id.iv_avatar))
                                    }
                                }

                                // On failure, imgUrl and the displayed avatar stay as they were.
                                override fun onFailure() {

                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Options are matched by text with contains, not by position. 男 maps to "0", 女 to "1" and 未知
     * to "2", and the chosen text is copied to the label.
     */
    private fun showSelectGenderDialog(){
        SelectOptionsDialog("选择性别", arrayListOf("男","女","未知")).apply {
            setPositiveListener { option, position ->
                when{
                    option.contains("男") -> {
                        viewModel.user?.let {
                            it.gender = "0"
                        }
                        findViewById<TextView>(R.id.tv_gender).let {
                            it.text = option
                        }
                    }
                    option.contains("女") -> {
                        viewModel.user?.let {
                            it.gender = "1"
                        }
                        findViewById<TextView>(R.id.tv_gender).let {
                            it.text = option
                        }
                    }
                    option.contains("未知") -> {
                        viewModel.user?.let {
                            it.gender = "2"
                        }
                        findViewById<TextView>(R.id.tv_gender).let {
                            it.text = option
                        }
                    }
                }
            }
        }.show(supportFragmentManager,"select_gender")
    }
}

package com.torbenix.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.host.cloud.CloudStandIn
import com.torbenix.module_user.repo.UserRepo
import com.torbenix.service_user.db.entity.User
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.util.SPUtil

/** The cloud stand-in with the app pointed at it, an account logged in through it, and the finger for the screens. */
object CloudSession {

    /** The stand-in, with the app pointed at it; also forgets a loading dialog left over from an earlier test's app. */
    val cloud: CloudStandIn
        get() = CloudStandIn.start().also {
            SPUtil.putString(SPUtil.BASE_URL, it.url)
            CommonLoadingDialog.loadingDialog = null
        }

    /** Registers [phone] through the app's repository (SMS code and all), which logs it in. */
    fun login(phone: String, password: String = "secret1"): User = runBlocking {
        // the app pointed at the stand-in before the repository makes its client, which keeps the address it was made with
        val server = cloud
        val repo = UserRepo.INSTANCE
        repo.getSmsCode(phone)
        val response = repo.register("reg-$phone", phone, password, server.smsCodeOf(phone)!!, "", 0)
        check(response.success) { response.msg }
        // the tests make the homes they need: the first home the server gives a new account is dropped
        server.homes.removeIf { it.ownerId == response.dataObject.id }
        response.dataObject
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap; the screens drop a second tap within 500 ms (IdsUtils.isFastClick). */
    fun tap(view: View) {
        Thread.sleep(600)
        view.performClick()
        idle()
    }

    fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Suppress("UNCHECKED_CAST")
    fun <T : DialogFragment> FragmentActivity.dialog(tag: String): T {
        waitFor("dialog $tag") { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag) as T
    }

    /** Lays the list out and returns the row at [position]. */
    fun RecyclerView.row(position: Int): View {
        idle()
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}

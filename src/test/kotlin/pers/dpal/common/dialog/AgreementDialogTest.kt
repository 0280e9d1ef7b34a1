/*
 * Checks the agreement dialog in Robolectric by showing it in a bare FragmentActivity, running the
 * main looper so its view exists, then pressing its accept button and clicking the two links in
 * its content. Each link click starts a web screen: openWebScreen takes the intent that click
 * started from the host's shadow and builds that activity for real, so the asserts read its title
 * and the URL its WebView loaded. ARouter is torn down after each test so the next one starts from
 * a fresh router.
 */
package pers.dpal.common.dialog

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.R
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.base.web.OldWebActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class AgreementDialogTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun acceptCallsThePositiveListenerAndTheLinksOpenTheWebScreen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var accepted = false
        val dialog = AgreementDialog()
        dialog.setPositiveListener { accepted = true }
        dialog.show(host.supportFragmentManager, "agreement")
        // show only schedules the fragment transaction; idling the main looper runs it, so
        // requireView below has a view to return.
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<TextView>(R.id.tv_positive).performClick()
        assertTrue(accepted)

        val content = dialog.requireView().findViewById<TextView>(R.id.tv_dialog_content)
        val text = content.text as Spanned
        // getSpans promises no order, so the spans are sorted by where they start in the text,
        // making links[0] the first link as read.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        links[0].onClick(content)
        val agreement = openWebScreen(host)
        assertEquals("用户协议", agreement.findViewById<TextView>(R.id.tv_web_title).text)
        assertEquals("file:///android_asset/useragreement.html", shadowOf(agreement.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        // The page is a bundled asset, so this also checks that the asset really holds the
        // agreement text.
        assertTrue(host.assets.open("useragreement.html").reader().readText().contains("用户协议"))

        // No network here: the privacy page is asked for and the screen stays up with its title.
        links[1].onClick(content)
        val privacy = openWebScreen(host)
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.tv_web_title).text)
        assertTrue(shadowOf(privacy.findViewById<WebView>(R.id.wv)).lastLoadedUrl.startsWith("http"))
        assertFalse(privacy.isFinishing)
    }

    private fun openWebScreen(host: FragmentActivity): OldWebActivity {
        // nextStartedActivity hands back and removes the latest started intent, so each click's
        // screen is read exactly once.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(OldWebActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(OldWebActivity::class.java, intent).setup().get()
    }
}

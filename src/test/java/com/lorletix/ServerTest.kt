package com.lorletix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.RuntimeEnvironment
import com.brarenix.util.AppConstant
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/**
 * Base of the screen tests: the stand-in server runs once for the test JVM, the app is pointed at it,
 * and every test starts from the seeded state.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    companion object {
        val server: StubServer by lazy {
            StubServer.start(0).also { System.setProperty("server.url", "http://127.0.0.1:${it.port()}/") }
        }

        val RETAILER = arrayOf("RT1003", "9000000003", "rt@1234", "1")
        val DISTRIBUTOR = arrayOf("DT1002", "9000000002", "dt@1234", "1")
    }

    @Before
    fun resetServer() {
        server.reset()
    }

    /** Saves the session the sign-in screen saves for this account (id, mobile, password, package). */
    fun signIn(account: Array<String>) {
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppConstant.PREF_NAME, 0).edit()
            .putString(AppConstant.USER_ID, account[0])
            .putString(AppConstant.MOBILE, account[1])
            .putString(AppConstant.PASSWORD, account[2])
            .putString(AppConstant.PACKAGE_ID, account[3])
            .putString(AppConstant.NAME, account[0])
            .commit()
    }

    /** Sends one request to the server as the app does, for a test's setup; returns the reply. */
    fun post(request: String): String {
        val connection = URL("http://127.0.0.1:${server.port()}/api/AndroidServices.aspx/").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write(("Request=" + URLEncoder.encode(request, "UTF-8")).toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Records a recharge for the retailer, as the recharge dialog sends it. */
    fun recharge(number: String, operator: String, amount: String) =
        post("""{"MethodName":"RechargeRequest","UserID":"RT1003","Password":"rt@1234","Number":"$number","Amount":"$amount","Operator":"$operator"}""")

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Launches the activity that the given one started last. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${cls.simpleName}, got ${intent?.component}", intent?.component?.className == cls.name)
        return launch(cls, intent)
    }

    /** Takes the device offline: ConnectionDetector then reports no network. */
    fun goOffline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for a toast with this text, whatever toasts came after it, and forgets those shown so far. */
    fun waitForToast(text: String) {
        waitUntil { ShadowToast.showedToast(text) }
        ShadowToast.reset()
    }

    /** Every text shown under the view, for reading a screen. */
    fun texts(view: View): String {
        if (view.visibility != View.VISIBLE) return ""
        if (view is TextView) return view.text.toString() + "\n"
        if (view !is ViewGroup) return ""
        return (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}

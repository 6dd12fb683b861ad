/*
 * Drives the login screen: a correct mobile and password saves the session and opens the
 * dashboard, a wrong password shows the server's message, bad input is refused locally, and an
 * existing session skips the form.
 */
package com.lorletix

import android.widget.TextView
import com.brarenix.util.AppConstant
import com.lorletix.activity.LoginActivity
import com.lorletix.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Sign in, and a saved session. */
class SignInTest : ServerTest() {

    private fun typeAndLogin(activity: LoginActivity, mobile: String, password: String) {
        activity.findViewById<TextView>(R.id.et_mobile).text = mobile
        activity.findViewById<TextView>(R.id.et_password).text = password
        activity.findViewById<TextView>(R.id.tv_login).performClick()
    }

    @Test
    fun goodCredentialsSaveTheSessionAndOpenTheDashboard() {
        val activity = launch(LoginActivity::class.java)
        typeAndLogin(activity, "9000000002", "dt@1234")
        // The screen finishes once the server accepts; the stored user id DT1002 comes from the
        // reply, since only the mobile was typed.
        waitUntil { activity.isFinishing }
        follow(activity, MainActivity::class.java)
        val prefs = activity.getSharedPreferences(AppConstant.PREF_NAME, 0)
        assertEquals("DT1002", prefs.getString(AppConstant.USER_ID, null))
        assertEquals("dt@1234", prefs.getString(AppConstant.PASSWORD, null))
        assertEquals("127.0.0.1", prefs.getString(AppConstant.IPADDRESS, null))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = launch(LoginActivity::class.java)
        typeAndLogin(activity, "9000000002", "wrong")
        waitUntil { toast() != null }
        assertEquals("Invalid user id or password", toast())
        // No dashboard is started after a refusal.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shortMobileOrEmptyPasswordIsRefusedBeforeAnyRequest() {
        val activity = launch(LoginActivity::class.java)
        typeAndLogin(activity, "90000", "dt@1234")
        // Read without waiting: 90000 has five digits and is refused before any request goes out.
        assertEquals(AppConstant.INVALID_MOBILE_ERROR, toast())
        typeAndLogin(activity, "9000000002", "")
        assertEquals(AppConstant.EMPTY_PASSWORD_ERROR, toast())
    }

    @Test
    fun savedSessionGoesStraightToTheDashboard() {
        signIn(RETAILER)
        val activity = launch(LoginActivity::class.java)
        // signIn alone makes the login screen open the dashboard at once.
        follow(activity, MainActivity::class.java)
    }
}

/*
 * Drives the account screens end to end against the server. A password change must sign the user
 * out and let the new password sign in. A profile edit is checked both in the saved preferences
 * and in a raw Login reply. A distributor creates a retailer who can then sign in. Each test first
 * checks a form error that shows at once, then submits valid input and waits for the server's
 * answer.
 */
package com.lorletix

import android.view.View
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.google.android.material.navigation.NavigationView
import com.lorletix.activity.ChangePasswordActivity
import com.lorletix.activity.CreateRetailerActivity
import com.lorletix.activity.LoginActivity
import com.lorletix.activity.MainActivity
import com.lorletix.activity.QRActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Change password, profile, create a retailer. */
class AccountTest : ServerTest() {

    /**
     * Types the credentials into the login form and taps it, so the sign-in goes through the
     * screen itself; the caller then waits for the returned activity to finish.
     */
    private fun signInThroughTheScreen(mobile: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.et_mobile).text = mobile
        login.findViewById<TextView>(R.id.et_password).text = password
        login.findViewById<View>(R.id.tv_login).performClick()
        return login
    }

    /**
     * Signs in with the given account, opens the dashboard and selects the menu item by calling
     * the handler directly, as a tap in the drawer would.
     */
    private fun fromNav(account: Array<String>, item: Int): MainActivity {
        signIn(account)
        val main = launch(MainActivity::class.java)
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        return main
    }

    @Test
    fun changedPasswordSignsOutAndTheNewOneSignsIn() {
        val screen = follow(fromNav(RETAILER, R.id.nav_change_password), ChangePasswordActivity::class.java)
        fun change(old: String, new: String, confirm: String) {
            screen.findViewById<TextView>(R.id.et_old_password).text = old
            screen.findViewById<TextView>(R.id.et_new_password).text = new
            screen.findViewById<TextView>(R.id.et_confirm_password).text = confirm
            screen.findViewById<View>(R.id.tv_change_password).performClick()
        }
        // A confirmation that differs is refused before any request, so its toast is read at once;
        // the wrong old password needs the server, so that toast is waited for.
        change("rt@1234", "new@1234", "new@9999")
        assertEquals(AppConstant.NO_MATCH_PASSWORD_ERROR, toast())
        change("nope", "new@1234", "new@1234")
        waitForToast("Old password is incorrect")
        change("rt@1234", "new@1234", "new@1234")
        waitUntil { screen.isFinishing }
        follow(screen, LoginActivity::class.java)
        // After the change the stored password is emptied, which is why a fresh sign-in through
        // the form follows.
        assertEquals("", screen.getFromPrefs(AppConstant.PASSWORD))

        val login = signInThroughTheScreen("9000000003", "new@1234")
        waitUntil { login.isFinishing }
        follow(login, MainActivity::class.java)
    }

    @Test
    fun profileUpdateIsSavedOnTheServerAndInThePrefs() {
        signIn(RETAILER)
        val profile = launch(QRActivity::class.java)
        profile.findViewById<TextView>(R.id.et_first_name).text = ""
        profile.findViewById<View>(R.id.tv_update).performClick()
        assertEquals(AppConstant.EMPTY_FIRST_NAME_ERROR, toast())
        for ((id, value) in listOf(R.id.et_first_name to "Rekha", R.id.et_last_name to "Tiwari",
                R.id.et_email to "rekha@shop.example", R.id.et_address to "4 Lake Road")) {
            profile.findViewById<TextView>(id).text = value
        }
        profile.findViewById<View>(R.id.tv_update).performClick()
        waitUntil { profile.getFromPrefs(AppConstant.First_Name) == "Rekha" }
        assertEquals("4 Lake Road", profile.getFromPrefs(AppConstant.ADDRESS))
        // A direct Login request reads the account back from the server, independent of what the
        // app saved locally.
        val login = post("""{"MethodName":"Login","UserID":"9000000003","Password":"rt@1234"}""")
        assertEquals(true, login.contains("\"Email\":\"rekha@shop.example\""))
    }

    @Test
    fun createdRetailerCanSignIn() {
        val screen = follow(fromNav(DISTRIBUTOR, R.id.nav_create_retailer), CreateRetailerActivity::class.java)
        for ((id, value) in listOf(R.id.et_first_name to "Sunil", R.id.et_surname to "Rao",
                R.id.et_mobile to "9000000044", R.id.et_password to "su@1234")) {
            screen.findViewById<TextView>(id).text = value
        }
        screen.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE, toast())
        screen.findViewById<TextView>(R.id.et_email).text = "sunil@shop.example"
        // Submit is tapped again only once the balance has shown on the form.
        waitUntil { text(screen, R.id.tv_balance).isNotEmpty() }
        screen.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { screen.isFinishing }

        // Four empty values replace the saved account before the new retailer signs in through the
        // form.
        signIn(arrayOf("", "", "", ""))
        val login = signInThroughTheScreen("9000000044", "su@1234")
        waitUntil { login.isFinishing }
        assertEquals("RT1004", login.getFromPrefs(AppConstant.USER_ID))
        // The distributor's top-up to the new mobile number is expected to answer with status "0".
        val downlineTransfer = post("""{"MethodName":"topuptransfer","UserID":"DT1002","Password":"dt@1234","Mobile":"9000000044","Amount":"10"}""")
        assertEquals(true, downlineTransfer.contains("\"status\":\"0\""))
    }
}

/*
 * Drives the money-transfer screens against the local server: remitter lookup and OTP validation,
 * then adding, verifying, paying and deleting beneficiaries, agent registration and the cashout
 * summary. Setup that is not under test goes straight to the server through send and remitterWith.
 * The screen under test is driven by clicks and waitUntil, because replies arrive on other
 * threads. Every test starts from the server's reset state, so the shared remitter mobile exists
 * only once a test creates it. The balances checked below fit a starting 5000.00, the same figure
 * RechargeTest's 149 debit to 4851.00 implies.
 */
package com.lorletix

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.GridLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarenix.util.AppConstant
import com.google.android.material.navigation.NavigationView
import com.lorletix.activity.CashoutRegistrationActivity
import com.lorletix.activity.CashoutRequestActivity
import com.lorletix.activity.CashoutSummaryActivity
import com.lorletix.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Remitters, beneficiaries, verification, transfer, and the cashout summary. The
 * beneficiary list sits in the form's scroll view and lays out as many rows as the screen shows, so the
 * screen is tall.
 */
@Config(qualifiers = "h1000dp")
class MoneyTransferTest : ServerTest() {

    /**
     * Mobile of the remitter every test looks up; because the server resets before each test, a
     * lookup finds it unknown unless remitterWith saved it first.
     */
    private val remitter = "9123456789"

    /**
     * Wraps fields in a request carrying the retailer's credentials; fields must be bare key-value
     * pairs, since the template supplies the braces and the comma before them.
     */
    private fun send(method: String, fields: String) =
        post("""{"MethodName":"$method","UserID":"RT1003","Password":"rt@1234",$fields}""")

    /** A verified remitter with beneficiaries (account, bank id, IFSC, name), made on the server. */
    private fun remitterWith(vararg beneficiaries: Array<String>) {
        send("remittersave", """"RemitterMobile":"$remitter","FirstName":"Kiran","LastName":"Das"""")
        // Must follow remittersave, because the OTP sent is whatever server.lastOtp() returns once
        // the save has generated one; with no beneficiaries passed, the result is a validated
        // remitter with an empty list.
        send("remittervalidate", """"RemitterMobile":"$remitter","Otp":"${server.lastOtp()}"""")
        // Each array posts one add, all with the same beneficiary mobile 9000011111.
        for (b in beneficiaries) {
            send("addbenificisary", """"RMoboile":"$remitter","BBank":"${b[1]}","BMobile":"9000011111","BAccountNO":"${b[0]}","BIFSC":"${b[2]}","BName":"${b[3]}"""")
        }
    }

    /**
     * Typing the mobile and pressing submit is the lookup; what follows depends on server state: a
     * Save Remitter form, an OTP dialog, the registration screen or the beneficiary list.
     */
    private fun lookUp(screen: CashoutRequestActivity, mobile: String) {
        screen.findViewById<TextView>(R.id.et_mobile).text = mobile
        screen.findViewById<View>(R.id.tv_submit).performClick()
    }

    /**
     * Acts on whichever dialog opened last, so the caller must first wait for the OTP dialog to be
     * showing.
     */
    private fun enterOtp(otp: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.et_otp).text = otp
        dialog.findViewById<View>(R.id.tv_submit).performClick()
    }

    private fun set(screen: android.app.Activity, id: Int, value: String) {
        screen.findViewById<TextView>(id).text = value
    }

    /**
     * childCount counts only laid-out rows, not adapter items.
     */
    private fun rows(screen: CashoutRequestActivity) = screen.findViewById<RecyclerView>(R.id.rv_beneficiary)

    @Test
    fun newRemitterIsSavedThenValidatedByOtp() {
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        val tiles = main.findViewById<GridLayout>(R.id.gl_services)
        // Waits for all eight tiles before tapping the last, which follow then confirms opens
        // CashoutRequestActivity.
        waitUntil { tiles.childCount == 8 }
        tiles.getChildAt(7).performClick()
        val screen = follow(main, CashoutRequestActivity::class.java)
        lookUp(screen, remitter)
        // An unknown remitter turns the submit button into Save Remitter with name fields.
        waitUntil { text(screen, R.id.tv_submit) == "Save Remitter" }
        set(screen, R.id.et_first_name, "Kiran")
        set(screen, R.id.et_last_name, "Das")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // Both conditions matter: the OTP must exist on the server for the later retry, and the
        // dialog must be showing for enterOtp.
        waitUntil { server.lastOtp() != null && ShadowDialog.getLatestDialog()?.isShowing == true }
        enterOtp("12345")
        waitForToast("Invalid OTP")
        // A wrong OTP leaves the remitter unvalidated, so looking them up again sends a fresh OTP
        // instead of showing the list.
        lookUp(screen, remitter)
        waitForToast("OTP sent to remitter mobile")
        enterOtp(server.lastOtp())
        waitUntil { text(screen, R.id.tv_remitter_name) == "Hi, Kiran Das" }
        // A newly validated remitter starts with 25000.00 remaining.
        assertEquals("25000.00", text(screen, R.id.tv_remaining))
        assertEquals("Transfer", text(screen, R.id.tv_submit))
    }

    @Test
    fun beneficiaryIsAddedVerifiedAndPaid() {
        remitterWith()
        signIn(RETAILER)
        val screen = launch(CashoutRequestActivity::class.java)
        lookUp(screen, remitter)
        waitUntil { text(screen, R.id.tv_submit) == "Transfer" }
        // Choosing the second action switches the form to adding a beneficiary, which the Save
        // label confirms.
        screen.findViewById<Spinner>(R.id.spinner_action).setSelection(1)
        waitUntil { text(screen, R.id.tv_submit) == "Save" }
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // An empty account number is refused at once, so the toast is read without waiting.
        assertEquals(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE, toast())

        set(screen, R.id.et_account_number, "123456789012")
        set(screen, R.id.et_search_bank, "Sample")
        val banks = screen.findViewById<ListView>(R.id.listView)
        // Typing Sample filters the bank list to a single entry; clicking it fills the IFSC.
        waitUntil { banks.adapter.count == 1 }
        banks.performItemClick(null, 0, 0)
        waitUntil { text(screen, R.id.et_ifsc) == "SNBK0000101" }
        set(screen, R.id.et_beneficeiary_name, "P Verma")
        set(screen, R.id.et_beneficiary_number, "9000011111")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // After the save the form returns to Transfer, and the new beneficiary is the only row.
        waitUntil { rows(screen).childCount == 1 && text(screen, R.id.tv_submit) == "Transfer" }

        // Tapping the row loads that beneficiary into the form, seen through the account number.
        rows(screen).getChildAt(0).findViewById<View>(R.id.tv_item_layout).performClick()
        waitUntil { text(screen, R.id.et_account_number) == "123456789012" }
        screen.findViewById<View>(R.id.tv_verify).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val charge = ShadowAlertDialog.getLatestAlertDialog()
        // Verification first asks to accept a 3.00 charge, and only the positive button goes on.
        assertEquals("3.00 Rs. will be charged for verifying the account", shadowOf(charge).message)
        charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { text(screen, R.id.tv_verify) == "Verified" }
        // The name returned by verification replaces the P Verma typed earlier.
        assertEquals("Priya Verma", text(screen, R.id.et_beneficeiary_name))

        set(screen, R.id.et_amount, "1000")
        set(screen, R.id.et_confirm_amount, "999")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // 1000 against 999 fails the match check before anything is sent.
        assertEquals(AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR, toast())
        set(screen, R.id.et_amount, "3000000000")
        set(screen, R.id.et_confirm_amount, "3000000000")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // 3000000000 is beyond the 32-bit Int range; the form reports the empty total pay amount
        // at once, and a toast starting with Amount exceeds arrives later.
        assertEquals(AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR, toast())
        waitUntil { toast()?.startsWith("Amount exceeds") == true }
        set(screen, R.id.et_amount, "1000")
        set(screen, R.id.et_confirm_amount, "1000")
        // The test waits for the form to derive 1010.00 from 1000 before submitting, in line with
        // the 2000 to 2020.00 sent in the summary test.
        waitUntil { text(screen, R.id.et_total_pay_amount) == "1010.00" }
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // The confirmation is a DialogFragment tagged MoneyTransfer, and its view exists only once
        // the fragment is created, hence the wait.
        waitUntil { screen.supportFragmentManager.findFragmentByTag("MoneyTransfer")?.view != null }
        (screen.supportFragmentManager.findFragmentByTag("MoneyTransfer") as DialogFragment).view!!
            .findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_exit) != null }
        val done: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(true, done.findViewById<TextView>(R.id.text_exit).text.startsWith("Transfer successful"))
        screen.findViewById<View>(R.id.iv_refresh_balance).performClick()
        // 3987.00 is 5000.00 less the 3.00 verification charge and the 1010.00 paid.
        waitUntil { text(screen, R.id.tv_balance) == screen.getString(R.string.Rs) + "3987.00" }
        // The lookups after the save fetched the banks again: still each bank once, after "Select Bank".
        assertEquals(5, screen.findViewById<Spinner>(R.id.spinner_bank).adapter.count)
    }

    @Test
    fun beneficiaryIsDeletedOnlyWithItsOtp() {
        // Two beneficiaries, so the test can show that deleting the second leaves the first.
        remitterWith(arrayOf("123456789012", "1", "SNBK0000101", "Priya Verma"), arrayOf("987654321098", "2", "HRBK0000202", "Arjun Mehta"))
        signIn(RETAILER)
        val screen = launch(CashoutRequestActivity::class.java)
        lookUp(screen, remitter)
        waitUntil { rows(screen).childCount == 2 }
        rows(screen).getChildAt(1).findViewById<View>(R.id.tv_send_otp).performClick()
        waitForToast("OTP sent to remitter mobile")
        // A wrong OTP deletes nothing, and the OTP has to be requested again from the same row.
        enterOtp("0")
        waitForToast("Invalid OTP")
        rows(screen).getChildAt(1).findViewById<View>(R.id.tv_send_otp).performClick()
        waitForToast("OTP sent to remitter mobile")
        enterOtp(server.lastOtp())
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_exit) != null }
        assertEquals("Beneficiary Deleted Successfully.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_exit).text)
        // Closing the result dialog is what brings the list down to one row.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes_exit_LL).performClick()
        waitUntil { rows(screen).childCount == 1 }
        assertEquals("Priya Verma", rows(screen).getChildAt(0).findViewById<TextView>(R.id.tv_beneficiary_name).text)
    }

    @Test
    fun unregisteredAgentRegistersAndReturnsToTheLookup() {
        // The distributor account has no cashout registration, so the lookup opens the
        // registration screen instead.
        signIn(DISTRIBUTOR)
        val screen = launch(CashoutRequestActivity::class.java)
        lookUp(screen, remitter)
        val registration = run {
            waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
            follow(screen, CashoutRegistrationActivity::class.java)
        }
        set(registration, R.id.et_name, "Deepa Thomas")
        set(registration, R.id.et_address, "Andheri East")
        registration.findViewById<View>(R.id.tv_submit).performClick()
        // Name and address alone are refused because the pincode is missing.
        assertEquals(AppConstant.EMPTY_PINCODE_ERROR, toast())
        set(registration, R.id.et_pincode, "400069")
        registration.findViewById<View>(R.id.tv_submit).performClick()
        // Saving finishes the registration screen, after which a second lookup reaches the
        // remitter form.
        waitUntil { registration.isFinishing }
        lookUp(screen, remitter)
        waitUntil { text(screen, R.id.tv_submit) == "Save Remitter" }
    }

    @Test
    fun cashoutSummaryShowsTheTransferWithItsModeAndUtr() {
        remitterWith(arrayOf("987654321098", "2", "HRBK0000202", "Arjun Mehta"))
        // The transfer is sent straight to the server, so the summary has exactly one card.
        send("fundtransfer", """"RMoboile":"$remitter","BMobile":"9000011111","BBank":"2","Mode":"NEFT","BAccountNO":"987654321098","BIFSC":"HRBK0000202","BName":"Arjun Mehta","Amount":"2000","ConfirmAmount":"2000","Totalpayamount":"2020.00","BID":""""")
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        // Opens the summary through the drawer's handler rather than a tap on the menu item.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_cashout_summary))
        val summary = follow(main, CashoutSummaryActivity::class.java)
        val cards = summary.findViewById<RecyclerView>(R.id.rv_cashout_summary)
        waitUntil { cards.childCount == 1 }
        val card = cards.getChildAt(0)
        assertEquals("NEFT", card.findViewById<TextView>(R.id.tv_5_1).text)
        assertEquals("Arjun Mehta", card.findViewById<TextView>(R.id.tv_4_1).text)
        assertEquals("2000.0", card.findViewById<TextView>(R.id.tv_2_2).text)
        // 2980.0 matches 5000.00 less the 2020.00 total pay amount sent above.
        assertEquals("2980.0", card.findViewById<TextView>(R.id.tv_3_2).text)
        // This field is only required to be twelve digits.
        assertEquals(true, card.findViewById<TextView>(R.id.tv_8_1).text.matches(Regex("\\d{12}")))
    }
}

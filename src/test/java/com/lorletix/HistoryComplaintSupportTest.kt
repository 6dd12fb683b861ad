/*
 * Tests the history pager, complaints and support against the server. Recharges and complaints are
 * set up by direct requests, and then the screens are driven. History rows must fall under their
 * service tab and day, and the date arrows and the picker move the shown day. Recycled rows must
 * keep their own icons, and a complaint raised from a row or from the Complaints tab must show on
 * the status page. The Support tab must dial and mail, and a dashboard torn down mid-request must
 * report no Rx error. Dates are compared in the MM/dd/yyyy form the screens show.
 */
package com.lorletix

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarenix.util.AppConstant
import com.google.android.material.tabs.TabLayout
import com.lorletix.activity.MainActivity
import com.lorletix.activity.TransactionHistoryActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.plugins.RxJavaPlugins
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Recharges and bills history, complaints, support. */
class HistoryComplaintSupportTest : ServerTest() {

    private val today: String = SimpleDateFormat("MM/dd/yyyy").format(Date())

    /**
     * Gets the fragment the pager keeps for a position, creating it if needed; its view must
     * already exist, or !! fails the test.
     */
    private fun page(pager: ViewPager, position: Int): View =
        ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, position) as Fragment).view!!

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.rv_trans_history)

    /**
     * Sends a recharge and pulls the first TransactionID out of the reply text; !! fails the test
     * when the reply has none.
     */
    private fun newRechargeId(number: String, operator: String, amount: String) =
        Regex("\"TransactionID\":\"(\\w+)\"").find(recharge(number, operator, amount))!!.groupValues[1]

    @Test
    fun historyShowsEachRechargeUnderItsTabAndDayOnly() {
        newRechargeId("9822222222", "1", "149")
        // Operator 41 is expected on the third tab, DTH, while operator 1 is on the first, Mobile.
        newRechargeId("3012345678", "41", "300")
        signIn(RETAILER)
        val history = launch(TransactionHistoryActivity::class.java)
        val pager = history.findViewById<ViewPager>(R.id.viewPager)
        val mobile = page(pager, 0)
        waitUntil { rows(mobile).childCount == 1 }
        assertEquals(today, mobile.findViewById<TextView>(R.id.tv_date).text)
        assertEquals("Mobile No. : 9822222222", rows(mobile).getChildAt(0).findViewById<TextView>(R.id.tv_no).text)

        history.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val dth = page(pager, 2)
        waitUntil { rows(dth).childCount == 1 }
        assertEquals("Rs. 300.0", rows(dth).getChildAt(0).findViewById<TextView>(R.id.tv_amount).text)

        // The previous day has no rows, so the list empties and the no-data label shows.
        dth.findViewById<View>(R.id.iv_previous).performClick()
        waitUntil { dth.findViewById<TextView>(R.id.tv_date).text != today }
        assertEquals(0, rows(dth).childCount)
        assertEquals(View.VISIBLE, dth.findViewById<View>(R.id.tv_no_data).visibility)

        // A picked date and then the arrows: both write the same date form.
        dth.findViewById<View>(R.id.tv_date).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The picker is looked up on the platform fragment manager, not the support one.
        val picker = history.fragmentManager.findFragmentByTag("datepicker") as DatePickerDialog
        val twoDaysAgo = Calendar.getInstance().apply { add(Calendar.DATE, -2) }
        // The listener is called just as a pick of two days ago would call it.
        picker.onDateSetListener.onDateSet(picker, twoDaysAgo[Calendar.YEAR], twoDaysAgo[Calendar.MONTH], twoDaysAgo[Calendar.DAY_OF_MONTH])
        waitUntil { dth.findViewById<TextView>(R.id.tv_date).text == SimpleDateFormat("MM/dd/yyyy").format(twoDaysAgo.time) }
        for (day in 1 downTo 0) {
            dth.findViewById<View>(R.id.iv_next).performClick()
            // One day is 86,400,000 ms, so day 1 gives yesterday and day 0 gives today.
            val shown = SimpleDateFormat("MM/dd/yyyy").format(Date(System.currentTimeMillis() - day * 86400000L))
            waitUntil { dth.findViewById<TextView>(R.id.tv_date).text == shown }
        }
        // Back on today, the DTH recharge shows again.
        waitUntil { rows(dth).childCount == 1 }
    }

    @Test
    fun rowsScrolledIntoViewShowOnlyTheirOwnIcons() {
        // The numbers run from 9822222201 to 9822222210, since %02d pads 1 to 01; complaints are
        // raised on the first five.
        val txns = (1..10).map { newRechargeId("98222222%02d".format(it), "1", "10") }
        for (txn in txns.take(5)) {
            post("""{"MethodName":"raisecomplaint","UserID":"RT1003","Password":"rt@1234","TransactionID":"$txn","Remark":"Not received"}""")
        }
        signIn(RETAILER)
        val history = launch(TransactionHistoryActivity::class.java)
        val list = rows(page(history.findViewById(R.id.viewPager), 0))
        waitUntil { list.childCount > 0 }
        // Scrolling well past the end shows the bottom of the list, which holds the first recharge
        // made.
        list.scrollBy(0, 10000)
        val last = list.getChildAt(list.childCount - 1)
        assertEquals("TxnId : " + txns.first(), last.findViewById<TextView>(R.id.tv_txn_id).text)
        // That row has a complaint, so its alert icon shows and its complaint icon is gone.
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.iv_alert).visibility)
        assertEquals(View.GONE, last.findViewById<View>(R.id.iv_complaint).visibility)
    }

    @Test
    fun complaintRaisedOnARowIsListedInTheComplaintsTab() {
        val txn = newRechargeId("9822222222", "1", "149")
        signIn(RETAILER)
        val history = launch(TransactionHistoryActivity::class.java)
        val mobile = page(history.findViewById(R.id.viewPager), 0)
        waitUntil { rows(mobile).childCount == 1 }
        rows(mobile).getChildAt(0).findViewById<View>(R.id.iv_complaint).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The dialog is shown under the tag ComplaintDialog, and its view exists once the looper
        // has idled.
        val dialog = (history.supportFragmentManager.findFragmentByTag("ComplaintDialog") as DialogFragment).view!!
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(AppConstant.EMPTY_REMARK_ERROR, toast())
        dialog.findViewById<TextView>(R.id.et_remark).text = "Recharge not received"
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { toast()?.endsWith("raised") == true }

        // Moving a day back and then forward again reloads today's rows, which now carry the alert
        // icon.
        mobile.findViewById<View>(R.id.iv_previous).performClick()
        waitUntil { rows(mobile).childCount == 0 }
        mobile.findViewById<View>(R.id.iv_next).performClick()
        waitUntil { rows(mobile).childCount == 1 }
        assertEquals(View.VISIBLE, rows(mobile).getChildAt(0).findViewById<View>(R.id.iv_alert).visibility)

        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The Complaints tab's fragment is found by its tag; its own pager holds the raise form at
        // position 0 and the status list at position 1.
        val complaints = main.supportFragmentManager.findFragmentByTag("Complaints")!!.view!!
        complaints.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val status = page(complaints.findViewById(R.id.complaintViewPager), 1)
        waitUntil { texts(status).contains(txn) }
        assertEquals(true, texts(status).contains("Status : Requested\nRemark : Recharge not received"))
    }

    @Test
    fun complaintsTabRaisesOnlyOnTheAccountsOwnTransaction() {
        val txn = newRechargeId("9822222222", "1", "149")
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val raise = page(main.supportFragmentManager.findFragmentByTag("Complaints")!!.view!!.findViewById(R.id.complaintViewPager), 0)
        raise.findViewById<TextView>(R.id.et_transaction_id).text = "TXN999999"
        raise.findViewById<TextView>(R.id.et_remark).text = "Wrong amount"
        raise.findViewById<View>(R.id.tv_submit).performClick()
        // An id the server cannot find is refused with the server's message.
        waitForToast("Transaction not found")
        raise.findViewById<TextView>(R.id.et_transaction_id).text = txn
        raise.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { toast()?.endsWith("raised") == true }
        // A raised complaint empties the transaction id field.
        assertEquals("", raise.findViewById<TextView>(R.id.et_transaction_id).text.toString())
    }

    @Test
    fun supportTabShowsTheCompanyMailAndNumberAndDials() {
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val support = main.supportFragmentManager.findFragmentByTag("Support")!!.view!!
        // Waits for the support reply to fill in the customer care number.
        waitUntil { support.findViewById<TextView>(R.id.tv_customer_care_no).text.startsWith("Customer Care No. 1") }
        val mail = support.findViewById<TextView>(R.id.tv_email).text.toString()
        assertEquals(true, mail.startsWith("Simply write to us on support@"))
        support.findViewById<View>(R.id.tv_customer_care_no).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent's data is tel: followed by the number shown after its label.
        val number = "tel:" + support.findViewById<TextView>(R.id.tv_customer_care_no).text.removePrefix("Customer Care No. ")
        assertEquals(number, dial.data.toString())
        support.findViewById<View>(R.id.tv_email).performClick()
        // Mail goes through a chooser, so the send intent sits inside EXTRA_INTENT and the address
        // is in its EXTRA_EMAIL.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(mail.removePrefix("Simply write to us on ")), send.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList())

        // Offline, the support tab dials the number that the last reply left.
        goOffline()
        val offline = launch(MainActivity::class.java)
        offline.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        offline.supportFragmentManager.findFragmentByTag("Support")!!.view!!.findViewById<View>(R.id.tv_customer_care_no).performClick()
        assertEquals(number, shadowOf(offline).nextStartedActivity.data.toString())
    }

    @Test
    fun closingTheDashboardMidRequestDoesNotCrash() {
        signIn(RETAILER)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitUntil { text(main, R.id.txt_tag_line).isNotEmpty() && text(main, R.id.tv_balance).isNotEmpty() }
        var crash: Throwable? = null
        // Errors that Rx cannot deliver are caught here instead of being thrown, so a late reply
        // after destroy would be recorded.
        RxJavaPlugins.setErrorHandler { crash = it }
        try {
            main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
            main.supportFragmentManager.executePendingTransactions()
            // The activity is torn down right after the Support tab opens, and the sleep and idle
            // give any pending reply time to arrive.
            controller.pause().stop().destroy()
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // The handler is reset even on failure, so later tests get Rx's default handling.
            RxJavaPlugins.reset()
        }
        assertEquals(null, crash)
    }
}

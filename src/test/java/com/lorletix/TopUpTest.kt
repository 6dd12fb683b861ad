/*
 * Tests drive the main screen's fifth tab (index 4) under Robolectric, signed in as a retailer or
 * a distributor, and follow each activity that the tab's views open. They check the server's
 * replies through toast texts, shown balances and RecyclerView rows. Three tests reach the tab
 * through topUpTab. The paging test instead posts twelve transfers straight to the server, then
 * signs in and opens the history activity directly.
 */
package com.lorletix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarenix.util.AppConstant
import com.google.android.material.tabs.TabLayout
import com.lorletix.activity.BankDetailActivity
import com.lorletix.activity.MainActivity
import com.lorletix.activity.TopUpRequestActivity
import com.lorletix.activity.TopupTransferActivity
import com.lorletix.activity.TopupTransferHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Top up tab's request, parent's bank details, transfer to a downline and its history. */
class TopUpTest : ServerTest() {

    /**
     * Returns both the activity and the tab's view, because follow needs the activity and clicks
     * need the tab.
     */
    private fun topUpTab(account: Array<String>): Pair<MainActivity, View> {
        signIn(account)
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        // Idling the main looper lets the tab selection attach its fragment before it is looked up
        // by the "Top up" tag; the !! calls fail the test at once if it is missing.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return Pair(main, main.supportFragmentManager.findFragmentByTag("Top up")!!.view!!)
    }

    @Test
    fun topUpRequestIsSentAndAnsweredWithItsReference() {
        val (main, tab) = topUpTab(RETAILER)
        // The transfer option is hidden for a retailer; the distributor test below clicks the same
        // view.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_topup_transfer).visibility)
        tab.findViewById<View>(R.id.tv_online_balance).performClick()
        assertEquals("Coming Soon", toast())
        tab.findViewById<View>(R.id.tv_request_topup).performClick()
        val request = follow(main, TopUpRequestActivity::class.java)
        request.findViewById<TextView>(R.id.et_amount).text = "2000"
        request.findViewById<View>(R.id.tv_submit).performClick()
        // An amount alone is refused: an empty reference gives the constant's error toast.
        assertEquals(AppConstant.EMPTY_REFERENCE_ERROR, toast())
        request.findViewById<TextView>(R.id.et_reference).text = "UTR4455"
        request.findViewById<TextView>(R.id.et_remark).text = "Cash deposit"
        request.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { request.isFinishing }
        // The reference after TR is generated, so only its shape is matched.
        assertEquals(true, Regex("Top-up request TR\\d+ sent").matches(toast()!!))
    }

    @Test
    fun bankDetailsShowTheParentsAccountsEachFieldInItsPlace() {
        val (main, tab) = topUpTab(RETAILER)
        tab.findViewById<View>(R.id.tv_bank_detail).performClick()
        val banks = follow(main, BankDetailActivity::class.java)
        val list = banks.findViewById<RecyclerView>(R.id.rv_bank_detail)
        // Waits until both rows are bound; only the first row's texts are compared.
        waitUntil { list.childCount == 2 }
        assertEquals("Account Holder : Deepa Thomas\nAccount Number : 700100200302\nAccount Type : Current\n" +
            "Bank : Green Valley Bank\nBranch : Andheri East\nRetailer top-ups\nEmail : dt@recharge.example\n" +
            "IFSC : GVBK0000303\n", texts(list.getChildAt(0)))
    }

    @Test
    fun transferMovesBalanceToTheDownlineAndShowsInTheHistory() {
        val (main, tab) = topUpTab(DISTRIBUTOR)
        tab.findViewById<View>(R.id.tv_topup_transfer).performClick()
        val transfer = follow(main, TopupTransferActivity::class.java)
        transfer.findViewById<TextView>(R.id.et_mobile).text = "9000000001"
        transfer.findViewById<TextView>(R.id.et_amount).text = "100"
        transfer.findViewById<View>(R.id.tv_submit).performClick()
        // 9000000001 is not in this distributor's downline, so the same amount is refused before
        // 9000000003 is tried.
        waitForToast("Member not found in your downline")
        transfer.findViewById<TextView>(R.id.et_mobile).text = "9000000003"
        transfer.findViewById<View>(R.id.tv_submit).performClick()
        // The 100 sent is debited, so the shown balance must settle at 19900.00, 100 below where
        // it started.
        waitUntil { text(transfer, R.id.tv_balance) == transfer.getString(R.string.Rs) + "19900.00" }
        assertEquals("Rs 100.00 transferred to RT1003", toast())

        tab.findViewById<View>(R.id.tv_topup_transfer_history).performClick()
        val history = follow(main, TopupTransferHistoryActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.rv_topup_transfer_history)
        waitUntil { rows.childCount == 1 }
        assertEquals("Member ID: RT1003", rows.getChildAt(0).findViewById<TextView>(R.id.tv_trans_id).text)
        assertEquals("Amount : 100.0Rs.", rows.getChildAt(0).findViewById<TextView>(R.id.tv_trans_amount).text)

        // The receiving retailer signs in on a fresh MainActivity, so its balance must show the
        // 100 credited on top of its 5000.00.
        signIn(RETAILER)
        val downline = launch(MainActivity::class.java)
        waitUntil { text(downline, R.id.tv_balance) == downline.getString(R.string.Rs) + "5100.00" }
    }

    @Test
    fun historyAsksForTheNextPageAtTheEndOfTheList() {
        // Twelve transfers of 1 to 12 are posted in order, so amount 12 is newest and amount 1 is
        // oldest.
        repeat(12) { post("""{"MethodName":"topuptransfer","UserID":"DT1002","Password":"dt@1234","Mobile":"9000000003","Amount":"${it + 1}"}""") }
        signIn(DISTRIBUTOR)
        val history = launch(TopupTransferHistoryActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.rv_topup_transfer_history)
        // The first load brings at least ten rows; scrolling to the last of them should ask for
        // the remaining two.
        waitUntil { rows.adapter!!.itemCount >= 10 }
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        // The progress bar must also be hidden, so the second load has finished before the rows
        // are read.
        waitUntil { rows.adapter!!.itemCount == 12 && history.findViewById<View>(R.id.progressbar).visibility == View.GONE }
        // Asked again on each pass: a page that lands between two passes redoes the layout.
        waitUntil { rows.scrollToPosition(11); rows.findViewHolderForAdapterPosition(11) != null }
        // The history is newest first, so the last position, 11, holds the first transfer, amount
        // 1.
        assertEquals("Amount : 1.0Rs.", rows.findViewHolderForAdapterPosition(11)!!.itemView.findViewById<TextView>(R.id.tv_trans_amount).text)
    }
}

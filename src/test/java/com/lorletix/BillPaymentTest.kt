/*
 * Tests bill payment on the electricity screens. An operator is searched for and opened, and the
 * bill is fetched once typing pauses. Payment runs through the confirm dialog and the status
 * dialog, and then the balance is refreshed. Two more tests cover a search made while offline and
 * a consumer number the server does not know.
 */
package com.lorletix

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarenix.util.AppConstant
import com.lorletix.activity.ElectricityActivity
import com.lorletix.activity.OperatorActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A bill operator found by search, its bill fetched after typing, paid through the dialogs. */
class BillPaymentTest : ServerTest() {

    /** Types the consumer number and lets the one-second typing pause pass, which fetches the bill. */
    private fun typeConsumer(bill: ElectricityActivity, number: String) {
        bill.findViewById<TextView>(R.id.et_customer_acc_number).text = number
        // Real time passes first, and then the main looper's clock is moved a second, so the
        // typing pause has elapsed on both clocks.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Null while no dialog is shown under that tag.
     */
    private fun dialog(bill: ElectricityActivity, tag: String): View? =
        (bill.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view

    @Test
    fun fetchedBillIsPaidAndThenNoLongerDue() {
        signIn(RETAILER)
        val operators = launch(OperatorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OperatorActivity::class.java).putExtra("SERVICE", "ELECTRICITY"))
        val list = operators.findViewById<RecyclerView>(R.id.rv_operators)
        waitUntil { list.childCount == 3 }
        operators.findViewById<SearchView>(R.id.et_search).setQuery("south", false)
        // Of the three operators listed, only one name contains "south".
        waitUntil { list.childCount == 1 }
        assertEquals("South Electric\n", texts(list))
        list.getChildAt(0).performClick()
        val bill = follow(operators, ElectricityActivity::class.java)

        bill.findViewById<View>(R.id.btn_recharge).performClick()
        // With no consumer number typed, paying is refused at once.
        assertEquals(AppConstant.INVALID_CONSUMER_NUMBER_ERROR, toast())
        typeConsumer(bill, "200300400")
        waitUntil { text(bill, R.id.et_bill_amount) == "890.00" }
        bill.findViewById<View>(R.id.btn_recharge).performClick()
        // The confirm dialog must appear before it can be tapped; the status dialog then carries
        // the result.
        waitUntil { dialog(bill, "MobileRecharge") != null }
        dialog(bill, "MobileRecharge")!!.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { dialog(bill, "RechargeStatusDialog") != null }
        assertEquals("Success", dialog(bill, "RechargeStatusDialog")!!.findViewById<TextView>(R.id.tv_recharge_status).text)
        bill.findViewById<View>(R.id.iv_refresh_balance).performClick()
        // The retailer starts with 5000.00, so paying the 890.00 bill leaves 4110.00.
        waitUntil { text(bill, R.id.tv_balance) == bill.getString(R.string.Rs) + "4110.00" }

        // The same number, fetched again after payment, has nothing left to pay.
        typeConsumer(bill, "200300400")
        waitForToast("No bill due for this consumer number")
    }

    @Test
    fun searchTypedWhileNoOperatorsAreListedIsIgnored() {
        signIn(RETAILER)
        goOffline()
        val operators = launch(OperatorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OperatorActivity::class.java).putExtra("SERVICE", "GAS"))
        assertEquals(AppConstant.INTERNET_FAILURE, toast())
        operators.findViewById<SearchView>(R.id.et_search).setQuery("gas", false)
        // The query runs over an empty list and leaves it empty.
        assertEquals(0, operators.findViewById<RecyclerView>(R.id.rv_operators).childCount)
    }

    @Test
    fun unknownConsumerNumberIsToldWhyAndCannotPay() {
        signIn(RETAILER)
        val bill = launch(ElectricityActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ElectricityActivity::class.java)
            .putExtra("OPERATOR_ID", "62").putExtra("SERVICE_TYPE_CODE", "7")
            .putExtra("OPERATOR_NAME", "South Electric").putExtra("OPERATOR_IMAGE", "south.png"))
        typeConsumer(bill, "999")
        waitForToast("Invalid consumer number")
        // An amount typed by hand is still refused, since no fetch succeeded for this number.
        bill.findViewById<TextView>(R.id.et_bill_amount).text = "100"
        bill.findViewById<View>(R.id.btn_recharge).performClick()
        assertEquals(AppConstant.CIRCLE_ERROR, toast())
    }
}

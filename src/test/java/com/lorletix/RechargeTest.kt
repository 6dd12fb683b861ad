/*
 * Walks a prepaid recharge from the Home tile through the operator grid to the status dialog, then
 * checks the form's refusals. fill types the number and amount, picks a circle index and presses
 * recharge; confirm waits for the MobileRecharge dialog and presses confirm; dialog finds either
 * dialog fragment by tag and returns its view. Field checks fail before any dialog opens, so their
 * toasts are read at once, while the balance refusal needs the server.
 */
package com.lorletix

import android.content.Intent
import android.view.View
import android.widget.GridLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarenix.util.AppConstant
import com.lorletix.activity.MainActivity
import com.lorletix.activity.MobileRechargeActivity
import com.lorletix.activity.OperatorActivity
import com.lorletix.pojo.CirclePojo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A recharge from the Home tile through the operator grid, the form and its two dialogs. */
class RechargeTest : ServerTest() {

    /**
     * Null while the fragment is not added or its view is not yet created, which is what confirm
     * and the status wait poll on.
     */
    private fun dialog(form: MobileRechargeActivity, tag: String): View? =
        (form.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view

    private fun fill(form: MobileRechargeActivity, number: String, amount: String, circle: Int) {
        form.findViewById<TextView>(R.id.et_mobile).text = number
        form.findViewById<TextView>(R.id.et_amount).text = amount
        // Index 0 is the Select Circle entry, so passing 0 leaves no circle chosen.
        form.findViewById<Spinner>(R.id.spinner_circle).setSelection(circle)
        form.findViewById<View>(R.id.btn_recharge).performClick()
    }

    private fun confirm(form: MobileRechargeActivity) {
        waitUntil { dialog(form, "MobileRecharge") != null }
        dialog(form, "MobileRecharge")!!.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun prepaidRechargeDebitsTheBalanceAndShowsItsStatus() {
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        val tiles = main.findViewById<GridLayout>(R.id.gl_services)
        // Waits for the tag line as well as the tiles before tapping the first tile.
        waitUntil { tiles.childCount > 0 && text(main, R.id.txt_tag_line).isNotEmpty() }
        tiles.getChildAt(0).performClick()
        val operators = follow(main, OperatorActivity::class.java)
        val grid = operators.findViewById<RecyclerView>(R.id.rv_operators)
        waitUntil { grid.childCount == 3 }
        assertEquals("Airwave\nJupiter\nVista\n", texts(grid))
        // The second operator, Jupiter, becomes the form's title.
        grid.getChildAt(1).performClick()
        val form = follow(operators, MobileRechargeActivity::class.java)
        assertEquals("Jupiter", text(form, R.id.tv_title))

        fill(form, "9822222222", "149", 1)
        confirm(form)
        waitUntil { dialog(form, "RechargeStatusDialog") != null }
        val status = dialog(form, "RechargeStatusDialog")!!
        assertEquals("Success", status.findViewById<TextView>(R.id.tv_recharge_status).text)
        assertEquals("9822222222", status.findViewById<TextView>(R.id.tv_mobile_no).text)
        assertEquals("149.00", status.findViewById<TextView>(R.id.tv_amount).text)
        form.findViewById<View>(R.id.iv_refresh_balance).performClick()
        // 4851.00 after recharging 149 implies a starting balance of 5000.00.
        waitUntil { text(form, R.id.tv_balance) == form.getString(R.string.Rs) + "4851.00" }
        status.findViewById<View>(R.id.tv_done).performClick()
        // Done closes the form itself, not only the dialog.
        assertTrue(form.isFinishing)
    }

    @Test
    fun missingFieldsAndAShortBalanceAreRefusedWithTheirMessages() {
        signIn(RETAILER)
        // Filled only when empty, since the list is static and another test may already have set
        // it.
        if (AppConstant.circleList.isEmpty()) {
            AppConstant.circleList.addAll(listOf(CirclePojo("0", "Select Circle", "0"), CirclePojo("1", "Delhi", "DL")))
        }
        val form = launch(MobileRechargeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MobileRechargeActivity::class.java)
            .putExtra("OPERATOR_ID", "1").putExtra("SERVICE_TYPE_CODE", "1")
            .putExtra("OPERATOR_NAME", "Airwave").putExtra("OPERATOR_IMAGE", "airwave.png"))
        // Checks go in the form's order: number, amount, then circle, each with the other fields
        // valid.
        fill(form, "", "10", 1)
        assertEquals(AppConstant.EMPTY_MOBILE_ERROR, toast())
        fill(form, "9811111111", "", 1)
        assertEquals(AppConstant.EMPTY_AMOUNT_ERROR, toast())
        fill(form, "9811111111", "10", 0)
        assertEquals(AppConstant.CIRCLE_ERROR, toast())
        fill(form, "9811111111", "6000", 1)
        // 6000 passes the form's checks; the refusal comes only after confirming, since it exceeds
        // the 5000.00 balance.
        confirm(form)
        waitForToast("Insufficient balance")
    }
}

/*
 * Opens the recharge form with operator and service type extras and follows it to the plans,
 * offers and DTH information screens, reading results from tabs, lists and fields. Mobile plans
 * need a circle chosen from the shared circle list, which the setup fills once, while the DTH
 * paths need none. Plans are read by asking the pager's adapter for its first page's fragment and
 * collecting every visible text under that page's list.
 */
package com.lorletix

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarenix.util.AppConstant
import com.google.android.material.tabs.TabLayout
import com.lorletix.activity.BrowsePlanActivity
import com.lorletix.activity.MobileRechargeActivity
import com.lorletix.activity.PlansActivity
import com.lorletix.pojo.CirclePojo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** From the recharge form: plans by category, offers, DTH customer info. */
class PlansOffersDthTest : ServerTest() {

    @Before
    fun signInWithCircles() {
        signIn(RETAILER)
        // AppConstant.circleList is static and outlives a single test, so it is filled only when
        // empty; index 1 is Delhi, the circle the tests select.
        if (AppConstant.circleList.isEmpty()) {
            AppConstant.circleList.addAll(listOf(CirclePojo("0", "Select Circle", "0"), CirclePojo("1", "Delhi", "DL")))
        }
    }

    /**
     * Builds the intent the operator grid would send; these tests pair operator 1 with service
     * type 1 for mobile and 41 with 5 for DTH.
     */
    private fun form(operatorId: String, serviceType: String): MobileRechargeActivity =
        launch(MobileRechargeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MobileRechargeActivity::class.java)
            .putExtra("OPERATOR_ID", operatorId).putExtra("SERVICE_TYPE_CODE", serviceType)
            .putExtra("OPERATOR_NAME", "Operator $operatorId").putExtra("OPERATOR_IMAGE", "logo.png"))

    private fun plans(form: MobileRechargeActivity): PlansActivity {
        form.findViewById<View>(R.id.tv_browse_plans).performClick()
        val plans = follow(form, PlansActivity::class.java)
        // Tabs appear only once the plans arrive, so a tab count above zero means they are loaded.
        waitUntil { plans.findViewById<TabLayout>(R.id.tl_plans).tabCount > 0 }
        return plans
    }

    /** The first category's plans. */
    private fun page(plans: PlansActivity): String {
        val pager = plans.findViewById<ViewPager>(R.id.vp_plans)
        // instantiateItem returns the fragment the pager already holds for position 0, so its view
        // is set, but the list may still be empty, hence the wait.
        val list = ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, 0) as Fragment).view!!
            .findViewById<RecyclerView>(R.id.rv_plans)
        waitUntil { list.childCount > 0 }
        // Each visible TextView adds its text and a newline, so every plan gives three lines in
        // the expected strings.
        return texts(list)
    }

    @Test
    fun plansOfTheCircleAreListedOneTabPerCategory() {
        val form = form("1", "1")
        // Without a circle the browse click is refused, as browsingMobilePlansNeedsACircle shows.
        form.findViewById<Spinner>(R.id.spinner_circle).setSelection(1)
        val plans = plans(form)
        val tabs = plans.findViewById<TabLayout>(R.id.tl_plans)
        assertEquals(listOf("Topup", "Data"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val rs = plans.getString(R.string.Rs)
        // The first tab's two plans, each shown as amount, talktime and validity lines.
        assertEquals("100 $rs\nTalktime Rs 81.75\nValidity : NA\n500 $rs\nTalktime Rs 423.73\nValidity : NA\n", page(plans))
    }

    @Test
    fun dthPlansShowEachPeriodsPrice() {
        // No circle is selected here, yet the DTH plans still open.
        val plans = plans(form("41", "5"))
        assertEquals("Monthly Packs", plans.findViewById<TabLayout>(R.id.tl_plans).getTabAt(0)!!.text)
        val rs = plans.getString(R.string.Rs)
        // A DTH plan lists several periods on one line, each with its price, before the plan name.
        assertEquals(true, page(plans).startsWith("220 $rs/1 MONTHS, 630 $rs/3 MONTHS\nFamily Pack"))
    }

    @Test
    fun browsingMobilePlansNeedsACircle() {
        val form = form("1", "1")
        form.findViewById<View>(R.id.tv_browse_plans).performClick()
        assertEquals(AppConstant.CIRCLE_ERROR, toast())
    }

    @Test
    fun tappingAnOfferPutsItsAmountInTheAmountField() {
        val form = form("1", "1")
        form.findViewById<TextView>(R.id.et_mobile).text = "9811111111"
        // Offers are fetched for the typed number and shown in the form's own list.
        form.findViewById<View>(R.id.tv_offers).performClick()
        val offers = form.findViewById<RecyclerView>(R.id.rv_offers)
        waitUntil { offers.childCount == 2 }
        assertEquals("Double data on Rs 299 for your number", offers.getChildAt(0).findViewById<TextView>(R.id.tv_offer_desc).text)
        // Tapping the second offer writes 100 into the amount field without leaving the form.
        offers.getChildAt(1).performClick()
        assertEquals("100", text(form, R.id.et_amount))
    }

    @Test
    fun dthInfoShowsTheSubscriberWithItsLastRecharge() {
        // Recording a 300 recharge first gives the subscriber a last recharge to show.
        recharge("3012345678", "41", "300")
        val form = form("41", "5")
        form.findViewById<TextView>(R.id.et_mobile).text = "3012345678"
        form.findViewById<View>(R.id.tv_dth_info).performClick()
        val info = follow(form, BrowsePlanActivity::class.java)
        waitUntil { text(info, R.id.tv_name).isNotEmpty() }
        assertEquals("Ravi Kumar", text(info, R.id.tv_name))
        assertEquals("Family Pack", text(info, R.id.tv_plan_detail))
        assertEquals("300.00", text(info, R.id.tv_last_rc_amount))
    }

    @Test
    fun unknownSubscriberIsToldWhy() {
        val info = launch(BrowsePlanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BrowsePlanActivity::class.java)
            .putExtra(AppConstant.OPERATORID, "41").putExtra(AppConstant.SUBSCRIBER_ID, "1111"))
        // Any toast counts here; its text is not checked, only that the main layout is hidden.
        waitUntil { toast() != null }
        assertEquals(View.GONE, info.findViewById<View>(R.id.cl_main).visibility)
    }
}

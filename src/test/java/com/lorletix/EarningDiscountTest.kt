/*
 * Tests the earning report and the discount structure, both reached from the drawer. Two recharges
 * made today must add into one day row beside an older day the server already holds, and tapping
 * that day lists each transaction in a dialog. The discount pager must show different operators
 * and rates on each service tab.
 */
package com.lorletix

import android.app.AlertDialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.lorletix.activity.DiscountStructureActivity
import com.lorletix.activity.EarningActivity
import com.lorletix.activity.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** Earnings by day and by transaction, discounts by service. */
class EarningDiscountTest : ServerTest() {

    private fun fromNav(item: Int): MainActivity {
        signIn(RETAILER)
        val main = launch(MainActivity::class.java)
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        return main
    }

    @Test
    fun earningsAreListedByDayAndADayOpensItsTransactions() {
        recharge("9811111111", "1", "200")
        recharge("3012345678", "42", "500")
        val earning = follow(fromNav(R.id.nav_earning_report), EarningActivity::class.java)
        val days = earning.findViewById<RecyclerView>(R.id.rv_earning)
        waitUntil { days.childCount == 2 }
        val today = SimpleDateFormat("MM/dd/yyyy").format(Date())
        // Today's row sums the two sales, 200 + 500 = 700.00, and their earnings, 5.00 + 20.00 =
        // 25.00.
        assertEquals("$today\n700.00\n25.00\n", texts(days.getChildAt(0)))
        assertEquals("12/01/2026\n549.00\n18.11\n", texts(days.getChildAt(1)))

        days.getChildAt(0).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Each dialog item's text is read, and only the part after its first line break is
        // compared, sorted so that the list order does not matter.
        val lines = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Sale Rs. 200.00   Earning Rs. 5.00", "Sale Rs. 500.00   Earning Rs. 20.00"),
            lines.map { it.substringAfter("\n") }.sorted())
    }

    @Test
    fun discountsDifferByServiceTab() {
        val discounts = follow(fromNav(R.id.nav_discount_structure), DiscountStructureActivity::class.java)
        val pager = discounts.findViewById<ViewPager>(R.id.viewPager)
        // instantiateItem returns the fragment kept for that position, creating it only when none
        // exists; its view holds the list.
        fun page(position: Int) = ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, position) as Fragment)
            .view!!.findViewById<RecyclerView>(R.id.rv_discount_structure)
        waitUntil { page(0).childCount == 3 }
        assertEquals("Airwave\n2.50 %\nJupiter\n3.00 %\nVista\n3.50 %\n", texts(page(0)))
        // Selecting the third tab brings its page in, and its first row is a DTH operator at 3.75
        // %.
        discounts.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { page(2).childCount == 3 }
        assertEquals("SkyView DTH\n3.75 %\n", texts(page(2).getChildAt(0)))
    }
}

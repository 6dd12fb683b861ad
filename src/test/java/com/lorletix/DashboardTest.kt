/*
 * Tests the dashboard against the server: the service tiles, news line, balance and role shown
 * once loading ends, the menu items each role sees, the refresh icon, the back button's return
 * home and double-press exit, and log out. dashboard() returns only after the news line and the
 * balance are both filled, so the tests read them without waiting again.
 */
package com.lorletix

import android.widget.GridLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarenix.util.AppConstant
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.lorletix.activity.LoginActivity
import com.lorletix.activity.MainActivity
import com.lorletix.activity.MobileRechargeActivity
import com.lorletix.activity.OperatorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The dashboard, its header balance, tabs and back, and log out. */
class DashboardTest : ServerTest() {

    private fun dashboard(account: Array<String>): MainActivity {
        signIn(account)
        val activity = launch(MainActivity::class.java)
        waitUntil { text(activity, R.id.txt_tag_line).isNotEmpty() && text(activity, R.id.tv_balance).isNotEmpty() }
        return activity
    }

    /**
     * The drawer's first header view, which holds the role and the mobile number.
     */
    private fun navHeader(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

    @Test
    fun showsTheServicesNewsRoleAndBalanceFromTheServer() {
        val activity = dashboard(RETAILER)
        val tiles = texts(activity.findViewById<GridLayout>(R.id.gl_services))
        assertEquals("Mobile\nDatacard\nDTH\nLandline\nElectricity\nGas\nInsurance\nMoney Transfer\n", tiles)
        assertEquals("Extra 1% discount on DTH recharges this week. See offers", text(activity, R.id.txt_tag_line))
        assertEquals(activity.getString(R.string.Rs) + "5000.00", text(activity, R.id.tv_balance))
        assertEquals("Retailer", navHeader(activity).findViewById<TextView>(R.id.tv_type).text)
        assertEquals("9000000003", navHeader(activity).findViewById<TextView>(R.id.tv_mobile).text)
        assertFalse(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_create_retailer).isVisible)

        // The first tile, Mobile, opens the operator list with the service name as an extra.
        activity.findViewById<GridLayout>(R.id.gl_services).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OperatorActivity::class.java.name, intent.component!!.className)
        assertEquals("MOBILE", intent.getStringExtra("SERVICE"))
    }

    @Test
    fun eachStartListsTheCirclesOnce() {
        // The dashboard is started twice, yet the circle spinner must still hold 6 entries rather
        // than the same circles added again.
        dashboard(RETAILER)
        val activity = dashboard(RETAILER)
        activity.findViewById<GridLayout>(R.id.gl_services).getChildAt(0).performClick()
        val operators = follow(activity, OperatorActivity::class.java)
        val grid = operators.findViewById<RecyclerView>(R.id.rv_operators)
        waitUntil { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        val form = follow(operators, MobileRechargeActivity::class.java)
        assertEquals(6, form.findViewById<Spinner>(R.id.spinner_circle).adapter.count)
    }

    @Test
    fun leavingHomeBeforeTheServicesArriveStillLoadsTheRest() {
        signIn(RETAILER)
        // The activity is created but not yet started, so the second tab can be chosen and home is
        // hidden when the services come back.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val tabs = controller.get().findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        val activity = controller.start().resume().visible().get()
        waitUntil { text(activity, R.id.txt_tag_line).isNotEmpty() }
        tabs.getTabAt(0)!!.select()
        // Back on home, the grid must still fill with its 8 tiles.
        waitUntil { activity.findViewById<GridLayout>(R.id.gl_services)?.childCount == 8 }
    }

    @Test
    fun distributorSeesItsRoleAndCreateRetailer() {
        val activity = dashboard(DISTRIBUTOR)
        // A distributor, unlike the retailer above, sees Create Retailer in the drawer.
        assertEquals("Distributer", navHeader(activity).findViewById<TextView>(R.id.tv_type).text)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_create_retailer).isVisible)
    }

    @Test
    fun refreshIconShowsTheNewBalance() {
        val activity = dashboard(RETAILER)
        // A 100 recharge posted outside the app leaves 5000.00 - 100 = 4900.00, which shows only
        // after the refresh tap.
        recharge("9811111111", "1", "100")
        activity.findViewById<android.view.View>(R.id.refresh).performClick()
        waitUntil { text(activity, R.id.tv_balance) == activity.getString(R.string.Rs) + "4900.00" }
    }

    @Test
    fun backReturnsHomeThenAsksTwiceToExit() {
        val activity = dashboard(RETAILER)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(3)!!.select()
        // From another tab, the first back selects Home, the second only warns with a toast, and
        // the third finishes.
        activity.onBackPressed()
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals("Home", text(activity, R.id.tv_title))
        activity.onBackPressed()
        assertEquals("Press Back Again To Exit", toast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logOutClearsTheSessionAndOpensSignIn() {
        val activity = dashboard(RETAILER)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_log_out))
        follow(activity, LoginActivity::class.java)
        // The stored user id is emptied and the dashboard finishes.
        assertEquals("", activity.getFromPrefs(AppConstant.USER_ID))
        assertTrue(activity.isFinishing)
    }
}

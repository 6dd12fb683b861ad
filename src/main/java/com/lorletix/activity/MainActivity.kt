/*
 * Builds the main dashboard: a navigation drawer, a five-tab fragment area, a balance display and
 * a scrolling news line. Setup runs in onCreate and initialze, which reads saved preferences,
 * wires the drawer and tabs, shows the Home tab and starts a chain of requests. Each reply comes
 * back to onResponseHandler under the request code given to execute, and the GetActiveServices
 * reply triggers GetCircles, whose reply triggers Getnews. The public serviceName and serviceIcon
 * lists and the shared AppConstant.circleList are filled from those replies, and the balance is
 * refreshed on every onResume.
 */
package com.lorletix.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.lorletix.R
import com.lorletix.dialog.ComplaintDialog
import com.lorletix.fragments.ComplaintsFragment
import com.lorletix.fragments.HomeFragment
import com.lorletix.fragments.ReportsFragment
import com.lorletix.fragments.SupportFragment
import com.lorletix.fragments.TopUpFragment
import com.lorletix.pojo.CirclePojo
import com.lorletix.pojo.ServiceTypePojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks on service rows and complaint rows through onClick, and handles drawer menu
 * selections.
 */
class MainActivity : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each fragment is created once in initialze and reused, so switching tabs puts back the same
     * instance instead of a new one.
     */
    private var fragmentHome: HomeFragment? = null
    private var fragmentReports: ReportsFragment? = null
    private var fragmentComplaints: ComplaintsFragment? = null
    private var fragmentSupport: SupportFragment? = null
    private var topUpFragment: TopUpFragment? = null

    /**
     * These are set in initialze before getActiveServices runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userId: String
    private lateinit var password: String
    private lateinit var packageId: String
    /**
     * These request codes tell the replies apart in onResponseHandler.
     */
    private val ACTIVE_SERVICES_REQUEST_CODE = 1002
    private lateinit var serviceTypeList: ArrayList<ServiceTypePojo>
    private val CIRCLE_REQUEST_CODE = 1005
    private val NEWS_REQUEST_CODE = 1006

    /**
     * These are parallel lists, so index i in both describes the same service; they are only
     * appended to, in the GetActiveServices reply.
     */
    val serviceName = ArrayList<String>()
    val serviceIcon = ArrayList<Int>()

    /**
     * The layout must be set first, because setupProgressBar and initialze look up views from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val mProgressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(mProgressBar)
        initialze()
        setListener()
    }

    private fun setListener() {
        nav_view.setNavigationItemSelectedListener(this)
    }

    private fun initialze() {
        // A null tint list keeps each menu icon in its own colours.
        nav_view.itemIconTintList = null
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // An account whose USER_ID starts with "RT" cannot see the create-retailer drawer item.
        if(getFromPrefs(AppConstant.USER_ID).startsWith("RT")){
            val menu = nav_view.menu
            menu.findItem(R.id.nav_create_retailer).isVisible = false
        }

        // The userId field holds the MOBILE preference, not USER_ID, and it is sent as UserID in
        // every request below.
        userId = getFromPrefs(AppConstant.MOBILE)
        password = getFromPrefs(AppConstant.PASSWORD)
        packageId = getFromPrefs(AppConstant.PACKAGE_ID)

        val headerView = nav_view.getHeaderView(0)
        val rl_nav_header = headerView.findViewById<RelativeLayout>(R.id.rl_nav_header)
        val tv_user_name = headerView.findViewById<TextView>(R.id.tv_user_name)
        val tv_mobile = headerView.findViewById<TextView>(R.id.tv_mobile)
        tv_user_name.text = getFromPrefs(AppConstant.NAME)
        tv_mobile.text = userId
        val tv_type = headerView.findViewById<TextView>(R.id.tv_type)

        // This local shadows the userId field; "DT…" gives Distributer, "RT…" gives Retailer, and
        // anything else, an empty value included, gives Master Distributer.
        val userId = getFromPrefs(AppConstant.USER_ID)
        if (userId.startsWith("DT")){
            tv_type.text = "Distributer"
        }else if (userId.startsWith("RT")) {
            tv_type.text = "Retailer"
        }else{
            tv_type.text = "Master Distributer"
        }

        rl_nav_header.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, QRActivity::class.java))
            }
        })

        fragmentHome = HomeFragment.newInstance("a", "b")
        fragmentReports = ReportsFragment.newInstance("a", "b")
        fragmentComplaints = ComplaintsFragment.newInstance("a", "b")
        fragmentSupport = SupportFragment.newInstance("a", "b")
        topUpFragment = TopUpFragment.newInstance("a", "b")

        // The order of addTab fixes positions 0 to 4, which setCurrentTabFragment maps to
        // fragments; only the first tab is added as selected.
        tabLayout.addTab(tabLayout.newTab().setText("Home").setIcon(R.drawable.ic_home), true)
        tabLayout.addTab(tabLayout.newTab().setText("Reports").setIcon(R.drawable.ic_list))
        tabLayout.addTab(tabLayout.newTab().setText("Complaints").setIcon(R.drawable.ic_rupee_refund))
        tabLayout.addTab(tabLayout.newTab().setText("Support").setIcon(R.drawable.ic_headphones))
        tabLayout.addTab(tabLayout.newTab().setText("Top up").setIcon(R.drawable.ic_wallet_new))

        // The listener is attached after the Home tab is already selected, so it does not fire for
        // that first selection.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Tapping the tab that is already showing does nothing, so its fragment is not
            // reloaded.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // This call is needed because the initial selection happened before the listener was
        // attached.
        setCurrentTabFragment(0)

        val refresh = findViewById<ImageView>(R.id.refresh)
        refresh.setOnClickListener { refreshBalance() }

        // This starts the service, circle and news request chain.
        getActiveServices()
    }

    /**
     * A position outside 0 to 4 changes nothing, and the !! depends on initialze having created
     * the fragments.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        when (tabPosition) {
            0 -> replaceFragment(fragmentHome!!, "Home")
            1 -> replaceFragment(fragmentReports!!, "Reports")
            2 -> replaceFragment(fragmentComplaints!!, "Complaints")
            3-> replaceFragment(fragmentSupport!!, "Support")
            4-> replaceFragment(topUpFragment!!, "Top up")
        }
    }

    /**
     * The tag is later used by findFragmentByTag("Home") in onResponseHandler; commit is
     * asynchronous, so the swap is applied after this method returns.
     */
    fun replaceFragment(fragment: Fragment, tag: String) {
        setDashboardHeader(tag)
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frame_container, fragment, tag)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commit()
    }

    /**
     * Items with no branch still close the drawer, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_change_password -> {
                startActivity(Intent(this@MainActivity, ChangePasswordActivity::class.java))
            }
            R.id.nav_transaction_report -> {
                startActivity(Intent(this@MainActivity, TransactionHistoryActivity::class.java))
            }
            R.id.nav_cashout_summary-> {
                startActivity(Intent(this@MainActivity, CashoutSummaryActivity::class.java))
            }
            R.id.nav_create_retailer -> {
                startActivity(Intent(this@MainActivity, CreateRetailerActivity::class.java))
            }
            R.id.nav_log_out -> {
                appLogout()
            }
            R.id.nav_earning_report -> {
                startActivity(Intent(this@MainActivity, EarningActivity::class.java))
            }
            R.id.nav_topup_report ->
                startActivity(Intent(this@MainActivity, TopupTransferHistoryActivity::class.java))
            R.id.nav_discount_structure ->
                startActivity(Intent(this@MainActivity, DiscountStructureActivity::class.java))
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onClick(v: View?) {
        // Service rows carry their name in the R.string.service tag. "Money Transfer" opens the
        // money-transfer form; each other name maps to the upper-case SERVICE extra read by
        // OperatorActivity, and names not listed start nothing.
        if (v!!.id == R.id.ll_items) {
            val type = v.getTag(R.string.service) as String
            when (type) {
                "Mobile" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "MOBILE"))
                "Datacard" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "DATACARD"))
                "DTH" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "DTH"))
                "Landline" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "LANDLINE"))
                "Electricity" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "ELECTRICITY"))
                "Gas" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "GAS"))
                "Insurance" -> startActivity(Intent(this@MainActivity, OperatorActivity::class.java).putExtra("SERVICE", "INSURANCE"))
                "Money Transfer" -> startActivity(Intent(this@MainActivity, CashoutRequestActivity::class.java))
            }
        }else if (v.id == R.id.ll_request_update){
            // The complaint title and service are read from the view's R.string.complaint and
            // R.string.mobile tags and passed to the dialog.
            val title = v.getTag(R.string.complaint) as String
            val service = v.getTag(R.string.mobile) as String
            val newFragment = ComplaintDialog.newInstance(title, service)
            newFragment?.show(supportFragmentManager)
        }
    }

    /**
     * This flag is true only for about two seconds after a back press on the Home tab.
     */
    var doubleBackToExitPressedOnce = false

    /**
     * A back press first closes an open drawer, then returns from any other tab to Home, and only
     * then needs a second press on Home to exit.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (tabLayout.selectedTabPosition != 0) {
                replaceFragment(fragmentHome!!, "Home")
                // Selecting tab 0 also fires onTabSelected, which runs setCurrentTabFragment(0).
                tabLayout.getTabAt(0)!!.select()
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }
                doubleBackToExitPressedOnce = true

                Toast.makeText(this, "Press Back Again To Exit", Toast.LENGTH_SHORT).show()

                // For example, a press at 0 s sets the flag and a press at 1.5 s exits; if the
                // second press comes at 2.5 s, the flag has been reset and the toast shows again.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        doubleBackToExitPressedOnce = false
                    }

                }, 2000)
            }

        }
    }

    /**
     * The balance is refreshed every time the screen becomes visible, including the first start
     * right after onCreate.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    private fun getActiveServices() {
        // With no connection, only a message is shown, and the circle and news requests are never
        // sent, because they start from this reply.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()

            try {
                jsonObject.put("MethodName", "GetActiveServices")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("PackageID", packageId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val params = jsonObject.toString()

            execute(params, ACTIVE_SERVICES_REQUEST_CODE)
        }
    }

    /**
     * A malformed reply makes JSONObject, JSONArray or getString throw JSONException out of this
     * method, except in the news branch, which catches it.
     */
    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == ACTIVE_SERVICES_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // The list is rebuilt on every reply; status "0" means success, and any other status
            // shows the server's message and leaves the list empty.
            serviceTypeList = ArrayList()
            if (jsonObject.getString("status") == "0") {

                val jsonArray = jsonObject.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)

                    // optString returns an empty string when a key is missing, so a malformed
                    // entry is still added.
                    val serviceTypeID = jsonObject1.optString("ServiceTypeID")
                    val serviceTypeName = jsonObject1.optString("ServiceTypeName")

                    serviceTypeList.add(ServiceTypePojo(serviceTypeID, serviceTypeName))
                }

                // Each server ID is looked up in AppConstant's name and icon maps, and IDs with no
                // entry are skipped; if the reply lists three IDs and two are in the map, two
                // tiles are added, in the server's order.
                for (i in 0 until serviceTypeList.size) {
                    for (entry in AppConstant.serviceName().entries) {
                        if (entry.key == serviceTypeList[i].serviceTypeID) {
                            serviceName.add(AppConstant.serviceName()[entry.key]!!)
                            serviceIcon.add(AppConstant.serviceIcon()[entry.key]!!)
                            break
                        }
                    }
                }
            } else {
                val message = jsonObject.getString("message")
                showToast(message)
            }
            // The Home fragment fills its tiles here if it is showing; otherwise it fills them when it
            // is shown again.
            if (serviceName.size != 0) {
                // The cast returns null when Home is not the current fragment, so setAdapter is
                // then skipped.
                var fragment = supportFragmentManager.findFragmentByTag("Home") as HomeFragment?
                fragment?.setAdapter()
            }
            // Circles are requested only if at least one service type was parsed, so a failed
            // services reply ends the chain here.
            if (serviceTypeList.size > 0) {
                showProgress()
                val jsonObject1 = JSONObject()

                try {
                    jsonObject1.put("MethodName", "GetCircles")
                    jsonObject1.put("UserID", userId)
                    jsonObject1.put("Password", password)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val params1 = jsonObject1.toString()

                execute(params1, CIRCLE_REQUEST_CODE)
            }
        }else if (requestCode == GET_BALANCE_REQUEST_CODE){
            // The balance reply is an array, and each successful element overwrites tv_balance, so
            // the last one wins.
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {
                    val availBalance = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs)+ availBalance
                }else{
                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            }
        }else if(requestCode == CIRCLE_REQUEST_CODE){
            val jsonArray = JSONArray(response)
            // The shared list is cleared so repeated replies do not pile up, and the "Select
            // Circle" placeholder is always at index 0.
            val circlePojo = CirclePojo("0", "Select Circle", "0")
            AppConstant.circleList.clear()
            AppConstant.circleList.add(circlePojo)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {

                    val circleId = jsonObject.getString("CircleID")
                    val circleName = jsonObject.getString("CircleName")
                    val circleCode = jsonObject.getString("CircleCode")

                    val circlePojo = CirclePojo(circleId, circleName, circleCode)
                    // A failed element only shows a toast; successful ones are still added, in
                    // reply order.
                    AppConstant.circleList.add(circlePojo)
                }else{
                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            }
            // The placeholder makes the size at least 1, so news is always requested once a
            // circles reply parses.
            if (AppConstant.circleList.size > 0) {
                showProgress()
                val jsonObject = JSONObject()

                try {
                    jsonObject.put("MethodName", "Getnews")
                    jsonObject.put("UserID", userId)
                    jsonObject.put("Password", password)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val params = jsonObject.toString()

                execute(params, NEWS_REQUEST_CODE)
            }
        }else if(requestCode == NEWS_REQUEST_CODE){
            try {
                val jsonObject = JSONObject(response)

                if (jsonObject.getString("status") == "0") {

                    val msg = jsonObject.optString("message")

                    val jsonArray = jsonObject.getJSONArray("data")

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject1 = jsonArray.getJSONObject(i)

                        // The raw HTML is kept for finding a link, while the plain text is what is
                        // displayed, with line separators removed so it stays on one line.
                        var htmlAsString =  jsonObject1.getString("newsdesc")
                        var plain: String = Html.fromHtml(jsonObject1.getString("newsdesc")).toString()
                        plain = plain.replace(System.getProperty("line.separator"), "")
                        // Make the ticker open the first link found in the news HTML
                        if (htmlAsString.contains("href=\"")){
                            // The text after the first href=" is cut at /"> and the part before it
                            // is taken as the address: href="P/">text gives P, and if /"> is
                            // missing, the whole remainder is used.
                            val split = htmlAsString.split("href=\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (split.size > 1){
                                val item = split[1].split("/\">".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                println(item[0])
                                txt_tag_line.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(view: View) {
                                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item[0]))
                                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        // Chrome is tried first; if it is not installed, the
                                        // package is cleared so any app that handles the address
                                        // can open it.
                                        browserIntent.setPackage("com.android.chrome")
                                        try {
                                            startActivity(browserIntent)
                                        } catch (ex: ActivityNotFoundException) {
                                            browserIntent.setPackage(null)
                                            startActivity(browserIntent)
                                        }
                                    }
                                })
                            }
                        }
                        // Each news item overwrites the text, so only the last one is shown;
                        // isSelected must be true for a marquee TextView to scroll.
                        txt_tag_line.text = plain
                        txt_tag_line.isSelected = true
                    }
                } else {
                    val message = jsonObject.getString("message")
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                // A malformed news reply only prints a stack trace and leaves the previous ticker
                // text in place.
                e.printStackTrace()
            }

        }
    }

    /**
     * Failures are ignored here, so a failed request leaves the screen as it is, and the later
     * requests in the chain are not sent.
     */
    override fun onErrorHandler(err: Throwable) {

    }

}

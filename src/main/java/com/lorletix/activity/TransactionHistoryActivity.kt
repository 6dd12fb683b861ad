/*
 * Hosts a five-tab pager of recharge and bill history and keeps the header balance up to date.
 * setUpPagerAdapter builds the pager adapter and the tabs, and links them both ways so that
 * swiping moves the tab and tapping a tab moves the page. The activity also serves as a click
 * listener: a click on a view with id tv_complaint opens a complaint dialog, filled from two
 * string tags on that view. The balance reply shows the amount with the rupee string prefix, or a
 * toast with the server message.
 */
package com.lorletix.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorletix.R
import com.lorletix.adapter.TransactionHistoryPagerAdapter
import com.lorletix.dialog.ComplaintDialog
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.json.JSONObject

class TransactionHistoryActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in setUpPagerAdapter; onCreate calls that method before the pager is used.
     */
    private lateinit var transactionPagerAdapter: TransactionHistoryPagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        setHeader("Recharges and Bills history")
        refreshBalance()
        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        transactionPagerAdapter =
            TransactionHistoryPagerAdapter(supportFragmentManager,"TransactionHistoryActivity")
        // Five pages, matching the five tabs added below, so each tab position is also a page
        // index.
        transactionPagerAdapter.setCount(5)
        findViewById<ViewPager>(R.id.viewPager).adapter = transactionPagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE")
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE BILL")
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DTH")
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DATACARD")
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("UTILITY BILL"))
        // With the limit set to the tab count (5), every page stays alive when the user switches
        // tabs, instead of being rebuilt.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
            findViewById<TabLayout>(R.id.tabLayout).tabCount
        // Page changes update the selected tab, and the tab listener below updates the page, so
        // either control keeps the other in step.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.tabLayout)
            )
        )
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener( object :  TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab:  TabLayout.Tab) {
                findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    override fun onClick(v: View?) {
        // The double-bang throws on a null view, and any id other than tv_complaint is ignored.
        when (v!!.id) {
            R.id.tv_complaint -> {
                // Both tags must be Strings; a missing tag or one of another type makes the cast
                // throw.
                val operatorName =
                    v.getTag(R.string.complaint) as String
                val mobileNo = v.getTag(R.string.mobile) as String
                val complaintDialog = ComplaintDialog.newInstance(operatorName, mobileNo)
                if (complaintDialog != null) {
                    complaintDialog.show(supportFragmentManager)
                }
            }
            else ->{
            }
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // The reply is an array; each entry with status "0" sets the balance label, and any
            // other status shows that entry's message.
            val resArray = JSONArray(response)
            for (i in 0 until resArray.length()) {
                val resObj = resArray.getJSONObject(i)
                val status = resObj.getString("status")
                if (status == "0") {
                    val balance = resObj.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    val message = resObj.getString("message")
                    showToast(message)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}

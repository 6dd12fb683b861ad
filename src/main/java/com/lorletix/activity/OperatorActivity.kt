/*
 * Maps the SERVICE extra to one or two numeric service-type codes, titles the screen with the name
 * AppConstant.serviceName() gives the first code, and adds one tab per code. A MobilePagerAdapter
 * built from those codes fills the pages, and pager and tabs are linked both ways so swiping and
 * tapping stay in step. Operator rows call back into onClick, which reads the row's tags and picks
 * the next screen by code. The balance is requested on every resume and shown when its reply
 * arrives.
 */
package com.lorletix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brarenix.util.AppConstant
import com.google.android.material.tabs.TabLayout
import com.lorletix.R
import com.lorletix.adapter.MobilePagerAdapter
import kotlinx.android.synthetic.main.activity_operator.*

/**
 * Operators of the SERVICE extra, one tab per service type: prepaid and postpaid for MOBILE and
 * DATACARD. It is the operator rows' click listener: bill operators (type 7 and above) open the bill
 * payment, the others the recharge form.
 */
class OperatorActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operator)
        setupProgressBar(progressbar)
        // A missing extra or any value not listed falls to code 9. MOBILE and DATACARD are the
        // only services with two codes.
        val serviceTypes = when (intent.getStringExtra("SERVICE")) {
            "MOBILE" -> arrayOf("1", "2")
            "DATACARD" -> arrayOf("3", "4")
            "DTH" -> arrayOf("5")
            "LANDLINE" -> arrayOf("6")
            "ELECTRICITY" -> arrayOf("7")
            "GAS" -> arrayOf("8")
            else -> arrayOf("9")
        }
        // The !! throws if the map has no entry for the first code.
        val title = AppConstant.serviceName()[serviceTypes[0]]!!
        setHeader(title)
        if (serviceTypes.size == 2) {
            tabLayout.addTab(tabLayout.newTab().setText("Prepaid"))
            tabLayout.addTab(tabLayout.newTab().setText("Postpaid"))
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }
        // The first and last codes are passed, so for a one-code service both are the same, e.g.
        // DTH passes "5" and "5".
        val pagerAdapter = MobilePagerAdapter(supportFragmentManager, serviceTypes[0], serviceTypes.last())
        // The page count is taken from the tabs just added: 2 for MOBILE and DATACARD, 1
        // otherwise.
        pagerAdapter.setCount(tabLayout.tabCount)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    override fun onClick(v: View?) {
        // The row must carry String tags under service_type, operator, operator_name and
        // operator_image; a missing tag fails the cast.
        val serviceType = v!!.getTag(R.string.service_type) as String
        // Example: GAS rows carry "8", so 8 >= 7 opens ElectricityActivity, while a DTH row with
        // "5" opens MobileRechargeActivity. A non-numeric tag makes toInt throw.
        val screen = if (serviceType.toInt() >= 7) ElectricityActivity::class.java else MobileRechargeActivity::class.java
        startActivity(Intent(this, screen)
            .putExtra("OPERATOR_ID", v.getTag(R.string.operator) as String)
            .putExtra("SERVICE_TYPE_CODE", serviceType)
            .putExtra("OPERATOR_NAME", v.getTag(R.string.operator_name) as String)
            .putExtra("OPERATOR_IMAGE", v.getTag(R.string.operator_image) as String))
    }

    // Only the balance reply is handled here; any other request code is ignored.
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}

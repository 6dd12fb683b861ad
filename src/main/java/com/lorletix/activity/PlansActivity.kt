/*
 * Fetches recharge plans for an operator and shows them as one pager tab per plan category, and
 * also fills in the balance text. onCreate sets up the progress bar and header, then plansApi
 * posts a JSON request through execute tagged with LIST_CODE. The reply arrives in
 * onResponseHandler, which walks each category under data.records and flattens its entries through
 * addFromJsonArrayToList into the shared list field. Only after all categories are parsed does it
 * call setUpPagerAdapter, which sizes the adapter and tabs from that list. A reply tagged
 * GET_BALANCE_REQUEST_CODE is handled in the same callback.
 */
package com.lorletix.activity

import android.os.Bundle
import android.widget.ProgressBar

import com.lorletix.R
import com.lorletix.adapter.PlansPagerAdapter
import com.lorletix.pojo.PlanCategoryPojo
import com.lorletix.pojo.PlanDataPojo
import com.lorletix.pojo.Records
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_plans.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PlansActivity : BaseActivity() {


    /**
     * Request code that tags the plans request, so onResponseHandler can tell its reply apart from
     * the balance reply.
     */
    private var LIST_CODE = 101
    lateinit var plansPagerAdapter: PlansPagerAdapter
    /**
     * Categories in parse order; setUpPagerAdapter takes its page count and tab labels from this
     * list, so it must be filled before that call.
     */
    val list = ArrayList<PlanCategoryPojo>()
    companion object {
        var plansList:Records?=null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        initviews()
        plansApi()
    }

    private fun initviews() {
        val pb_circular = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb_circular)
        setHeader("Plans")
    }

    override fun onResume()
    {
        super.onResume()
        // Runs on every resume, not only at creation, so the balance is requested again whenever
        // the screen returns to the front.
        refreshBalance()
    }
    private fun plansApi() {
        // UserID and mobile both come from the MOBILE preference, so the request sends the same
        // value in both fields.
        val userId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val operatorId = intent.getStringExtra(AppConstant.OPERATORID)
        val circleId = intent.getStringExtra(AppConstant.CIRCLEID)
        val isConnected = ConnectionDetector.isConnected(this)

        // When offline only a message is shown: no progress, no request, so the list stays empty
        // and no tabs are built.
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                // With no REDIRECTFROM extra the simpleplan method is used and the circle is sent
                // under the key "cricle" as spelled; any value selects dthplans and sends no
                // circle.
                if (intent.getStringExtra(AppConstant.REDIRECTFROM) == null) {
                    jsonObject.put("MethodName", "simpleplan")
                    jsonObject.put("cricle", circleId)
                } else {
                    jsonObject.put("MethodName", "dthplans")
                }
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("mobile", mobile)
                jsonObject.put("operator", operatorId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val requestBody = jsonObject.toString()
            execute(requestBody, LIST_CODE)
        }
    }



    /**
     * Turns one category's array into a PlanCategoryPojo and appends it to the activity's list;
     * the local list here shadows that field and holds only this category's plans.
     */
    fun addFromJsonArrayToList(arr: JSONArray, cat: String) {
        val list = ArrayList<PlanDataPojo>()
        for (i in 0 until arr.length()) {
            val jo = arr.get(i) as JSONObject

            var rs = jo.getString("rs")
            // getString returns the JSON text of a nested object, so a "{" marks per-period
            // prices. For example {"28 days":"199","84 days":"499"} becomes "199 Rs/28 days, 499
            // Rs/84 days", where Rs is the R.string.Rs text. A plain "149" becomes "149 Rs".
            if (rs.contains("{")) {
                val jsonObject = jo.getJSONObject("rs")
                val jObject = JSONObject(jsonObject.toString())
                val keys = jObject.keys()
                rs = ""

                while (keys.hasNext()) {
                    val key = keys.next()
                    rs += (if (rs.isEmpty()) "" else ", ") +
                        jsonObject.getString(key) + " " + getString(R.string.Rs) + "/" + key
                }
            } else {
                rs += " " + getString(R.string.Rs)
            }
            // Validity is optional and defaults to an empty string, but desc and last_update are
            // required. A missing one throws, and the catch in onResponseHandler then skips the
            // remaining categories and the tab setup.
            val validity = if (jo.has("validity")) {
                jo.getString("validity")
            } else {
                ""
            }
            val desc = jo.getString("desc")
            val last_update = jo.getString("last_update")
            val planDataPojo = PlanDataPojo(rs, desc, validity, last_update)
            list.add(planDataPojo)
        }
        val planCategoryPojo = PlanCategoryPojo(cat, list)
        this.list.add(planCategoryPojo)
    }

    private fun setUpPagerAdapter() {
        plansPagerAdapter = PlansPagerAdapter(
            supportFragmentManager,
            this
        )
        // The page count comes from list.size and the tabs are added in list order, so tab i
        // always matches page i.
        plansPagerAdapter.count = list.size
        vp_plans.adapter = plansPagerAdapter


        for (i in list) {
            tl_plans.addTab(tl_plans.newTab().setText(i.planCategory))

        }
        // A limit equal to the tab count keeps every page alive instead of recreating pages on
        // swipe.
        vp_plans.offscreenPageLimit = tl_plans.tabCount
        // Two listeners keep the pager and tabs in step in both directions: swiping moves the tab,
        // and tapping a tab moves the pager.
        vp_plans.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tl_plans))
        tl_plans.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                vp_plans.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                    }
                }
            }

        })
    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == LIST_CODE) {
            try {
                val jsonObject = JSONObject(response)
                // Status "0" is treated as success; any other value shows the server's message.
                if (jsonObject.getString("status").equals("0")) {
                    val records = jsonObject.getJSONObject("data").getJSONObject("records")
                    val jObject = JSONObject(records.toString())
                    val keys = jObject.keys()

                    // Each key of records is a category name, and the order keys() returns them in
                    // becomes the tab order.
                    while (keys.hasNext()) {
                        val category = keys.next()
                        val jsonArray = records.getJSONArray(category)
                        addFromJsonArrayToList(jsonArray, category)
                    }
                    // Called once, after all categories are added, because the adapter count is
                    // fixed from list.size at this moment.
                    setUpPagerAdapter()
                }else{
                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            } catch (e: Exception) {
                // Any parse failure is only logged; the user sees no message.
                e.printStackTrace()
            }
        }
        else if(requestCode== GET_BALANCE_REQUEST_CODE)
        {
            // The balance reply is expected to be a JSON array and is parsed outside any try. Each
            // element with status "0" overwrites tv_balance, so the last successful element wins.
            val jsonarray = JSONArray(response)
            var i = 0
            while (i < jsonarray.length()) {
                val jsonobject = jsonarray.getJSONObject(i)
                if (jsonobject.getString("status") == "0") {
                    val balance = jsonobject.optString("Balance")
                    tv_balance.text =resources.getString(R.string.Rs) + balance
                }else{
                    val message = jsonobject.getString("message")
                    showToast(message)
                }
                i++
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}

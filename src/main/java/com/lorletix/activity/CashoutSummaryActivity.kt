/*
 * Asks once, when the screen is created, for the account's cashout summary through
 * BaseActivity.execute, and shows the reply in a RecyclerView backed by summaryList and
 * CashoutSumaryAdapter. A status "0" reply's data array is parsed with Gson and handed to the
 * adapter; any other status shows the empty-state text and the server message. The balance in the
 * header is refreshed on each resume, separately from the list.
 */
package com.lorletix.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarenix.util.AppConstant
import com.google.gson.Gson
import com.lorletix.R
import com.lorletix.adapter.CashoutSumaryAdapter
import com.lorletix.pojo.CashoutSummaryData
import com.lorletix.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_cashout_summary.*
import org.json.JSONException
import org.json.JSONObject

/**
 * The account's money transfers, one card each.
 */
class CashoutSummaryActivity : BaseActivity() {
    private val CASHOUT_SUMMARY_REQUEST_CODE = 1036
    /**
     * Given to the adapter at construction; this screen never writes to it directly.
     */
    private val summaryList = ArrayList<CashoutSummaryData>()
    private lateinit var adapter: CashoutSumaryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_summary)
        setupProgressBar(progressbar)
        setHeader("Cashout Summary")
        adapter = CashoutSumaryAdapter(summaryList)
        rv_cashout_summary.layoutManager = LinearLayoutManager(this)
        rv_cashout_summary.adapter = adapter
        getCashoutSummary()
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun getCashoutSummary() {
        // The list is requested only from onCreate, so without a connection it is not asked for
        // again until the screen is recreated.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "cashoutsummary")
            // Identifies the account by USER_ID, unlike refreshBalance, which sends MOBILE.
            jsonObject.put("UserID", getFromPrefs(AppConstant.USER_ID))
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(jsonObject.toString(), CASHOUT_SUMMARY_REQUEST_CODE)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == CASHOUT_SUMMARY_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status") == "0") {
                // The array is turned back into text so Gson can map each entry to a
                // CashoutSummaryData.
                val data = jsonObject.getJSONArray("data").toString()
                adapter.addSummaryToList(Gson().fromJson(data, Array<CashoutSummaryData>::class.java).toMutableList())
                tv_no_data.visibility = View.GONE
            } else {
                tv_no_data.visibility = View.VISIBLE
                showToast(jsonObject.getString("message"))
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    /**
     * Left empty; execute hides the progress bar first, so a failure leaves the list and
     * empty-state text unchanged.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}

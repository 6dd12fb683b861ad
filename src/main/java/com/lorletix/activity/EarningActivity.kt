/*
 * Sends one earningreport request in two ways. With an empty Date, sent on creation, the reply
 * replaces the list of days; with a tapped row's date, the reply is shown in a dialog. The request
 * code passed to execute decides which of the two the shared reply parsing feeds, and both replies
 * are read into EarningPojo rows.
 */
package com.lorletix.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarenix.util.AppConstant
import com.lorletix.R
import com.lorletix.adapter.EarningAdapter
import com.lorletix.pojo.EarningPojo
import com.lorletix.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_earning.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Sales and earnings by day. It is the rows' click listener: a tapped day lists that day's
 * transactions with what each earned.
 */
class EarningActivity : BaseActivity(), View.OnClickListener {
    private val EARNING_REQUEST_CODE = 1031
    private val EARNING_DETAIL_REQUEST_CODE = 1032
    private val earningList = ArrayList<EarningPojo>()
    private lateinit var adapter: EarningAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        setupProgressBar(progressbar)
        setHeader("Earning Report")
        adapter = EarningAdapter(earningList)
        rv_earning.layoutManager = LinearLayoutManager(this)
        rv_earning.adapter = adapter
        getEarning("", EARNING_REQUEST_CODE)
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    override fun onClick(v: View?) {
        // The row carries its date as a tag under R.string.earning; the cast fails if that tag is
        // missing or not a String.
        if (v!!.id == R.id.rl_earn_item) {
            getEarning(v.getTag(R.string.earning) as String, EARNING_DETAIL_REQUEST_CODE)
        }
    }

    /**
     * An empty date asks for the days, a date for that day's transactions.
     */
    private fun getEarning(date: String, requestCode: Int) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "earningreport")
            // Identifies the account by MOBILE, as refreshBalance does.
            jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
            jsonObject.put("Date", date)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(jsonObject.toString(), requestCode)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
            return
        }
        val jsonObject = JSONObject(response)
        // A failed status is handled the same way for both request codes. The empty-state text
        // shows only when no days are listed, so a failed detail request keeps the current list on
        // screen.
        if (jsonObject.getString("status") != "0") {
            showToast(jsonObject.getString("message"))
            tv_no_data.visibility = if (earningList.isEmpty()) View.VISIBLE else View.GONE
            return
        }
        val rows = ArrayList<EarningPojo>()
        val data = jsonObject.getJSONArray("data")
        for (i in 0 until data.length()) {
            val row = data.getJSONObject(i)
            // optString yields "" for a missing field, so a partial row still appears.
            rows.add(EarningPojo(row.optString("date"), row.optString("sales"), row.optString("charges"), row.optString("id")))
        }
        if (requestCode == EARNING_REQUEST_CODE) {
            // earningList, the list given to the adapter, is cleared first so a fresh summary does
            // not add to the previous days.
            earningList.clear()
            adapter.addEarningToList(rows)
            tv_no_data.visibility = View.GONE
        } else if (requestCode == EARNING_DETAIL_REQUEST_CODE) {
            // Each transaction becomes two lines. With id 77, sales 100 and charges 2, it reads
            // "TxnId 77", two spaces and the date, then "Sale Rs. 100   Earning Rs. 2".
            val lines = rows.map { "TxnId ${it.id}  ${it.date}\nSale Rs. ${it.sales}   Earning Rs. ${it.charges}" }
            AlertDialog.Builder(this)
                .setTitle("Earnings")
                .setItems(lines.toTypedArray(), null)
                .setPositiveButton("Ok", null)
                .show()
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}

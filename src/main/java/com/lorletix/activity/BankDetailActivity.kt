/*
 * Loads the signed-in user's parent bank details from the server and shows them in a list.
 * onCreate sets up the layout and progress bar, then initialize hides the balance widgets, binds
 * the adapter to bankList and starts the request. getBankDetails sends a JSON request built from
 * stored credentials through execute. The reply comes back in onResponseHandler, which turns each
 * Data entry into a ParentBankDetailPojo, appends it to the shared bankList and refreshes the
 * adapter.
 */
package com.lorletix.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.adapter.BankDetailAdapter
import com.lorletix.pojo.ParentBankDetailPojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant

import org.json.JSONException
import org.json.JSONObject

class BankDetailActivity : BaseActivity() {

    /**
     * Tags the bank-details call passed to execute; onResponseHandler here does not check it, so
     * every reply is parsed as bank details.
     */
    private var BANK_DETAIL_REQUEST_CODE: Int = 1020
    private val bankList = ArrayList<ParentBankDetailPojo>()
    lateinit var adapter: BankDetailAdapter;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)
        var loader=findViewById<ProgressBar>(R.id.progressbar)
       setupProgressBar(loader)
        initialize()
    }

    private fun initialize() {
        findViewById<TextView>(R.id.tv_title_balance).visibility=View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility=View.GONE
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility=View.GONE
        setHeader("Bank Details")
        // The adapter reads bankList directly, so new rows appear by adding to that list and
        // calling notifyDataSetChanged.
        adapter = BankDetailAdapter(bankList)
        val linearLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_bank_detail).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_bank_detail).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_bank_detail).adapter = adapter
        getBankDetails()
    }

    private fun getBankDetails() {
        // The stored mobile number and password are sent as UserID and Password.
        var mobileno=getFromPrefs(AppConstant.MOBILE)
        var password=getFromPrefs(AppConstant.PASSWORD)
        // When offline, no request goes out; a message is shown and the no-data text is made
        // visible.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility=View.VISIBLE

        } else {
            showProgress()
          var obj=JSONObject()
            try {
                obj.put("MethodName","getparentbankdetails")
                obj.put("UserID",mobileno)
                obj.put("Password",password)
            } catch (e: JSONException) {
                // A failed put only prints a trace; the request is still sent with whatever fields
                // were added.
                e.printStackTrace()
            }
            var request= obj.toString()
            execute(request,BANK_DETAIL_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            var obj = JSONObject(response)
          // Status "0" means success; any other value shows the server's message and hides the
          // list. A missing status key throws and is caught below.
          if (obj.getString("status") == "0"){
                        var array=obj.getJSONArray("Data")
                        var size=array.length()
                        for (i in 0 until size){
                            var bankDetail=array.getJSONObject(i)
                         // optString gives an empty string for any missing field, so a partial
                         // record still becomes a row.
                         var bank = ParentBankDetailPojo(
                             bankDetail.optString("AccountHolderName"),bankDetail.optString("AccountNumber"),bankDetail.optString("AccountType"),bankDetail.optString("BankName"),bankDetail.optString("BankBranch"),bankDetail.optString("BankDescription"),bankDetail.optString("Email"),bankDetail.optString("IFSCCode")
                            )
                           // Rows are appended; nothing here clears bankList first.
                           bankList.add(bank)
                            findViewById<TextView>(R.id.tv_no_data).visibility=View.GONE
                            findViewById<RecyclerView>(R.id.rv_bank_detail).visibility=View.VISIBLE
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                   var message=obj.getString("message")
                    showToast(message)
                    findViewById<TextView>(R.id.tv_no_data).visibility=View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_bank_detail).visibility=View.GONE
                    adapter.notifyDataSetChanged()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }
}

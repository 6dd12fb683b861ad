/*
 * Shows DTH customer information for the operator and subscriber VC number passed in the launching
 * intent, and keeps the wallet balance current. onCreate sets the header and sends one
 * customer-info request through execute, while onResume calls refreshBalance on every resume.
 * onResponseHandler routes each reply by request code: customer info is mapped with Gson into
 * DTHCustomerInfoModel and written into the views by setData. Balance replies are parsed as a JSON
 * array and written into tv_balance.
 */
package com.lorletix.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorletix.R
import com.lorletix.pojo.DTHCustomerInfoModel
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BrowsePlanActivity : BaseActivity() {



    /**
     * Request code 101 routes the customer-info reply in onResponseHandler.
     */
    private var CUSTOMER_INFO_CODE=101;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_plan)
        var loader=findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(loader)
        initviews()
        getCustomerInfo()
    }

    private fun getCustomerInfo() {
      var mobileno=getFromPrefs(AppConstant.MOBILE)
      var password=getFromPrefs(AppConstant.PASSWORD)
      // This reads the same MOBILE preference as UserID, so the "mobile" field always matches the
      // user ID.
      var distribtorNumber=getFromPrefs(AppConstant.MOBILE)
      // A missing extra comes back as null, and JSONObject.put with a null value leaves that key
      // out of the request.
      var type=intent.getStringExtra(AppConstant.OPERATORID)
      var vcNumber=intent.getStringExtra(AppConstant.SUBSCRIBER_ID)

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility=View.VISIBLE
        } else {
            showProgress()
           var obj= JSONObject()
            try {
                obj.put("MethodName","dthcustomerinfo")
                obj.put("UserID",mobileno)
                obj.put("Password",password)
                obj.put("mobile",distribtorNumber)
                obj.put("operator",type)
                obj.put("VCnumber",vcNumber)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var req=obj.toString()
            execute(req,CUSTOMER_INFO_CODE)
        }
    }

    private fun initviews() {
      setHeader("DTH Customer Info")
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Replies with any other request code are ignored.
        when(requestCode){
            CUSTOMER_INFO_CODE->{
                try {
                    val parser: JsonElement = JsonParser().parse(response);
                    val gSon = Gson()
                   // Gson maps the whole reply into DTHCustomerInfoModel; status "0" fills the
                   // screen, and any other status shows the model's message.
                   var responseModel= gSon.fromJson(parser,     DTHCustomerInfoModel::class.java)
                    if (responseModel.status=="0"){
                        // The progress indicator is hidden only on this success path.
                        hideProgress()
                        setData(responseModel)
                   }
                    else {
                        showToast(responseModel.message)
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
            GET_BALANCE_REQUEST_CODE->{
                // The balance reply is an array. Each element with status "0" overwrites
                // tv_balance, so when there are several, the last successful one stays. For
                // example, Balance "250" shows the R.string.Rs text followed by 250.
                var arr= JSONArray(response)
                var arrSize=arr.length()
                for (i in 0 until arrSize){
                    var obj=arr.getJSONObject(i)
                    if (obj.getString("status")=="0"){
                        var balance=obj.optString("Balance")
                        findViewById<TextView>(R.id.tv_balance).setText(resources.getString(R.string.Rs)+balance)
                    } else{
                       var message=obj.getString("message")
                        showToast(message)
                    }
                }

            }
        }
    }

    /**
     * Only the first record is read. An empty records list throws here, the exception is caught in
     * onResponseHandler, and cl_main keeps its current visibility.
     */
    private fun setData(responseModel: DTHCustomerInfoModel) {
         findViewById<TextView>(R.id.tv_name).setText(responseModel.data.records[0].customerName)
         findViewById<TextView>(R.id.tv_status).setText(responseModel.data.records[0].status)
         findViewById<TextView>(R.id.tv_mobile).setText(responseModel.data.tel)
         findViewById<TextView>(R.id.tv_operator).setText(responseModel.data.operator)
         findViewById<TextView>(R.id.tv_last_rc_date).setText(responseModel.data.records[0].lastrechargedate)
         // Concatenating with an empty string turns the amount into text before setText.
         findViewById<TextView>(R.id.tv_last_rc_amount).setText(""+responseModel.data.records[0].lastrechargeamount)
         findViewById<TextView>(R.id.tv_next_rc_date).setText(responseModel.data.records[0].nextRechargeDate)
         findViewById<TextView>(R.id.tv_monthly_rc).setText(responseModel.data.records[0].monthlyRecharge)
         findViewById<TextView>(R.id.tv_baance).setText(responseModel.data.records[0].balance)
         findViewById<TextView>(R.id.tv_plan_detail).setText(responseModel.data.records[0].planname)
         // The main panel is shown only after every field has been filled.
         findViewById<ConstraintLayout>(R.id.cl_main).visibility=View.VISIBLE

    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so it runs alongside
        // the initial customer-info request.
        refreshBalance()
    }
}

package com.lorletix.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant

import kotlinx.android.synthetic.main.activity_qr.*

import org.json.JSONException
import org.json.JSONObject

class QRActivity : BaseActivity() {

    /**
     * Used only as the log tag in onErrorHandler.
     */
    var TAG: String = QRActivity::class.java.simpleName
    /**
     * Passed when starting the chooser; onActivityResult does not check it.
     */
    var UPI_PAYMENT = 1111
    private val UPDATE_PROFILE_REQUEST_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        setHeader("Profile")
        initialize()
        setListener()
    }

    private fun setListener() {
        tv_update.setOnClickListener { updateProfile() }
        tv_submit.setOnClickListener {
            // The link carries the payee, a payee name built from the First_Name and Last_Name
            // preferences, and currency INR; no amount parameter is set.
            val uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", "payee@okbizaxis")
                .appendQueryParameter(
                    "pn",
                    getFromPrefs(AppConstant.First_Name) + " " + getFromPrefs(AppConstant.Last_Name)
                )
                .appendQueryParameter("cu", "INR")
                .build()

            val upiPayIntent = Intent(Intent.ACTION_VIEW)
            upiPayIntent.data = uri

            var chooser= Intent.createChooser(upiPayIntent, "Pay with")
            // A null result means no installed app can handle the link, so a toast is shown
            // instead of starting the chooser.
            if (null != chooser.resolveActivity(packageManager)) {
                startActivityForResult(chooser, UPI_PAYMENT)
            }else{
                showToast("No UPI app found, please install one to continue")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK result is handled, whatever its request code; cancelled results show
        // nothing. This code expects data and its extras to be present.
        if (resultCode == RESULT_OK) {
            val extras = data!!.extras!!
            val size = extras.size()
            if (size != 360){
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Your Payment Is Successfully Done")

                // Add the buttons
                builder.setPositiveButton("Ok", null)
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    private fun initialize() {
        val pb_circular = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb_circular)
        // The balance views from the shared header are hidden on this screen.
        iv_refresh_balance.visibility = View.GONE
        tv_title_balance.visibility = View.GONE
        tv_balance.visibility = View.GONE
        tv_mobile.text = getFromPrefs(AppConstant.MOBILE)
        tv_name.text = getFromPrefs(AppConstant.NAME)
        // The fields are prefilled from preferences, so unchanged values are sent back as they
        // are.
        et_first_name.setText(getFromPrefs(AppConstant.First_Name))
        et_last_name.setText(getFromPrefs(AppConstant.Last_Name))
        et_email.setText(getFromPrefs(AppConstant.EMAIL))
        et_address.setText(getFromPrefs(AppConstant.ADDRESS))
    }

    private fun updateProfile() {
        val isConnected = ConnectionDetector.isConnected(this)
        val phone = getFromPrefs(AppConstant.MOBILE)
        val pass = getFromPrefs(AppConstant.PASSWORD)
        val userId = phone
        val firstName = et_first_name.text.toString().trim()
        val lastName = et_last_name.text.toString().trim()
        val email = et_email.text.toString().trim()
        val address = et_address.text.toString().trim()

        // Checks run in this order: first name, last name, email, address, then connectivity. Only
        // the first failure is reported, and email is checked only for being non-empty.
        if (TextUtils.isEmpty(firstName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        } else if (TextUtils.isEmpty(lastName)) {
            showValidationMessage(AppConstant.EMPTY_SURNAME_ERROR)
        } else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "updateprofiledetail")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", pass)
                jsonObject.put("FirstName", firstName)
                jsonObject.put("LastName", lastName)
                jsonObject.put("Email", email)
                jsonObject.put("Address", address)
            } catch (e: JSONException) {
                // On a JSONException the partly filled object is still sent below.
                e.printStackTrace()
            }
            val requestbody = jsonObject.toString()
            execute(requestbody, UPDATE_PROFILE_REQUEST_CODE)
        }
    }

    /**
     * The response is parsed before the request code is checked, so a malformed reply throws out
     * of this method.
     */
    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonobject = JSONObject(response)
        if (requestCode == UPDATE_PROFILE_REQUEST_CODE) {
            if (jsonobject.getString("status").equals("0")) {
                val message = jsonobject.optString("message")
                showToast(message)
                // Values are read from the fields when the reply arrives, not from the values that
                // were sent, so edits made while the request was pending are the ones saved.
                saveIntoPrefs(AppConstant.EMAIL, et_email.text.toString().trim())
                saveIntoPrefs(
                    AppConstant.First_Name,
                    et_first_name.text.toString().trim()
                )
                saveIntoPrefs(AppConstant.Last_Name, et_last_name.text.toString().trim())
                saveIntoPrefs(AppConstant.ADDRESS, et_address.text.toString().trim())
            } else {
                val message = jsonobject.getString("message")
                showToast(message)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
        // Errors are only logged; the user sees no message.
        Log.e(TAG + " Error ", err.message.toString())
    }
}

/*
 * Lets a signed-in user change their password. onCreate loads the layout, then initialize and
 * setListener wire a button to changePassword. changePassword checks the three trimmed fields and
 * connectivity, builds a JSON request and passes it to the inherited execute with request code
 * 1022. onResponseHandler reads the reply's status. On "0" it wipes the stored preferences and
 * restarts at LoginActivity as a fresh task. Any other status only shows the server message.
 */
package com.lorletix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {
    /**
     * Tags this screen's change-password call when it is passed to execute.
     */
    val CHANGE_PASSWORD_REQUEST_CODE = 1022

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // The progress bar must be registered before changePassword can call showProgress.
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Change Password")
        initialize()
        setListener()
    }

    private fun initialize() {
        // The logo URL is AppConstant.companyimage_url with the stored LOGO preference appended to
        // it.
        findViewById<ImageView>(R.id.iv_logo).loadImage(
            AppConstant.companyimage_url + getFromPrefs(AppConstant.LOGO)
        )

        // Hides the balance, top-up and refresh-balance views in this layout.
        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
    }


    private fun setListener() {
        findViewById<TextView>(R.id.tv_change_password).setOnClickListener {
            changePassword()
        }
    }

    fun changePassword() {
        // The request's UserID comes from the stored MOBILE preference, not from a separate user
        // id.
        val UserId = getFromPrefs(AppConstant.MOBILE)
        val isInternetPresent = ConnectionDetector.isConnected(this)
        var OldPassword = findViewById<TextInputEditText>(R.id.et_old_password).text.toString().trim()
        var NewPassword = findViewById<TextInputEditText>(R.id.et_new_password).text.toString().trim()
        var ConfirmPassword = findViewById<TextInputEditText>(R.id.et_confirm_password).text.toString().trim()
        // Checks run in order and only the first failure is shown. If the old password is blank
        // and the new ones differ, only EMPTY_OLD_PASSWORD_ERROR appears. Input is trimmed, so a
        // field of spaces counts as empty.
        if (OldPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_OLD_PASSWORD_ERROR)
        } else if (NewPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_NEW_PASSWORD_ERROR)
        } else if (ConfirmPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_CONFIRM_PASSWORD_ERROR)
        } else if (NewPassword != ConfirmPassword) {
            showValidationMessage(AppConstant.NO_MATCH_PASSWORD_ERROR)
        } else if (!isInternetPresent) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val jsonObject = JSONObject()
            try {
                // ConfirmPassword is not sent because it already equals NewPassword at this point.
                jsonObject.put("MethodName", "ChangeMyPassword")
                jsonObject.put("UserID", UserId)
                jsonObject.put("OldPassword", OldPassword)
                jsonObject.put("NewPassword", NewPassword)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val params = jsonObject.toString()
            // The JSON string and request code are handed to execute.
            execute(params, CHANGE_PASSWORD_REQUEST_CODE)


        }
    }

    /**
     * requestCode is not examined. JSONObject and getString throw if the reply is not JSON or
     * lacks status or message.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonobj = JSONObject(response)
        val status = jsonobj.getString("status")
        if (status == "0") {
            Toast.makeText(this@ChangePasswordActivity, jsonobj.getString("message"), Toast.LENGTH_SHORT).show()
            val prefeditor = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit()
            // Clears every key in the PREF_NAME file, which signs the user out. commit writes
            // synchronously, so the prefs are empty before LoginActivity starts.
            prefeditor.clear()
            prefeditor.commit()
            val intent = Intent(this@ChangePasswordActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot return to
            // this signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()


        } else {
            showToast(jsonobj.getString("message"))
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}

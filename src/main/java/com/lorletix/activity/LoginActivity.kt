/*
 * Signs an agent in and stores the account for the other screens. A saved USER_ID skips the form
 * and opens MainActivity at once; otherwise the company logo is fetched and the form waits for a
 * tap. Both requests go through AppApiHelper, not BaseActivity.execute, and share the disposable
 * field, so onResponseHandler never receives anything here. A successful login writes the prefs
 * through saveLogin before the dashboard opens.
 */
package com.lorletix.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.lorletix.R
import com.lorletix.pojo.LoginResponse
import com.lorletix.util.ConnectionDetector
import com.lorletix.util.network.AppApiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Sign-in screen with the company logo. A saved session goes straight to the dashboard.
 */
class LoginActivity : BaseActivity() {

    private val TAG = LoginActivity::class.java.simpleName
    private val appApiHelper = AppApiHelper()
    /**
     * Holds both the logo subscription and the login subscription.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView, so a saved session never inflates the form or fetches the
        // logo.
        if (getFromPrefs(AppConstant.USER_ID).isNotEmpty()) {
            openDashboard()
            return
        }
        setContentView(R.layout.activity_login)
        setupProgressBar(progressbar)
        tv_login.setOnClickListener { login() }
        getCompanyLogo()
    }

    private fun getCompanyLogo() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "GetCompanyLogo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The logo is fetched without a connection check or a progress bar; a failure is only
        // logged.
        disposable.add(appApiHelper.getCompanyLogo(jsonObject.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                for (company in response) {
                    if (company.status == "0") {
                        // For each entry with status "0", the Logo file name is appended to
                        // companyimage_url, e.g. logo.png gives that base followed by logo.png.
                        iv_logo.loadImage(AppConstant.companyimage_url + company.Logo)
                    }
                }
            }, { err -> onErrorHandler(err) }))
    }

    private fun login() {
        val mobile = et_mobile.text.toString().trim()
        val password = et_password.text.toString().trim()
        if (mobile.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "Login")
                jsonObject.put("UserID", mobile)
                jsonObject.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            disposable.add(appApiHelper.performServerLogin(jsonObject.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    hideProgress()
                    // Only the first entry of the reply array is read.
                    val login = response[0]
                    if (login.status == "0") {
                        // Prefs are written before the dashboard opens, since the screens it leads
                        // to read them.
                        saveLogin(login, password)
                        openDashboard()
                    } else {
                        showToast(login.message)
                    }
                }, { err ->
                    hideProgress()
                    onErrorHandler(err)
                }))
        }
    }

    /**
     * Saves what the other screens read from the prefs.
     */
    private fun saveLogin(login: LoginResponse, password: String) {
        saveIntoPrefs(AppConstant.USER_ID, login.UserID)
        saveIntoPrefs(AppConstant.MOBILE, login.Mobile)
        // The password saved is the one typed here, not a value from the reply, and later requests
        // send it back.
        saveIntoPrefs(AppConstant.PASSWORD, password)
        saveIntoPrefs(AppConstant.PACKAGE_ID, login.PackageID)
        saveIntoPrefs(AppConstant.NAME, login.Name)
        saveIntoPrefs(AppConstant.First_Name, login.FirstName)
        saveIntoPrefs(AppConstant.Last_Name, login.LastName)
        saveIntoPrefs(AppConstant.EMAIL, login.Email)
        saveIntoPrefs(AppConstant.ADDRESS, login.Address)
        saveIntoPrefs(AppConstant.LOGO, login.Logo)
        // Settings.Secure.ANDROID_ID of this device, stored under the IMEIid key.
        saveIntoPrefs(AppConstant.IMEIid, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        saveIntoPrefs(AppConstant.IPADDRESS, login.IPAddress)
    }

    private fun openDashboard() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing keeps Back on the dashboard from returning to the sign-in form.
        finish()
    }

    /**
     * Empty because nothing on this screen goes through execute, not even refreshBalance.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
    }

    override fun onErrorHandler(err: Throwable) {
        // Failures are only logged; the user sees no message.
        Log.e(TAG + " Error ", err.message.toString())
    }
}

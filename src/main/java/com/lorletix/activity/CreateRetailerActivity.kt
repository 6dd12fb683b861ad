/*
 * Validates the retailer's first name, surname, email, mobile and password, then calls
 * RequestInterface.register directly instead of BaseActivity.execute. The typed reply, with its
 * status and message, is handled in this screen's own subscriber rather than in onResponseHandler.
 * Status "0" closes the screen; any other status leaves the form for correction. onResponseHandler
 * only ever sees the header's balance reply.
 */
package com.lorletix.activity

import android.os.Bundle
import com.brarenix.util.AppConstant
import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_create_retailer.*

/**
 * Creates a retailer under the signed-in account through the register form post.
 */
class CreateRetailerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_retailer)
        setupProgressBar(progressbar)
        setHeader("Create Retailer")
        tv_submit.setOnClickListener { createRetailer() }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun createRetailer() {
        val firstName = et_first_name.text.toString().trim()
        val surname = et_surname.text.toString().trim()
        val email = et_email.text.toString().trim()
        val mobile = et_mobile.text.toString().trim()
        val password = et_password.text.toString().trim()
        if (firstName.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        } else if (surname.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_SURNAME_ERROR)
        } else if (email.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE)
        } else if (mobile.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            // A CompositeDisposable local to this call holds the request; it is not kept in a
            // field.
            val disposable = CompositeDisposable()
            // The first argument names the server method; the rest follow in the order first name,
            // surname, email, mobile, password.
            disposable.add(requestInterface.register("register", firstName, surname, email, mobile, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    hideProgress()
                    // Touches were unblocked just above; the server message is shown whether or
                    // not the retailer was created.
                    showToast(response.message)
                    if (response.status == "0") {
                        finish()
                    }
                }, { err ->
                    hideProgress()
                    // Failures go to the empty onErrorHandler, so only the progress bar is hidden.
                    onErrorHandler(err)
                }))
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}

package com.lorletix.dialog

import android.util.Log
import androidx.fragment.app.DialogFragment
import com.lorletix.activity.BaseActivity
import com.lorletix.util.network.ApiClient
import com.lorletix.util.network.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException

/**
 * Base of the app's dialogs. A request goes out through execute with a request code, and its reply
 * comes back to onResponseHandler under that same code. Progress and prefs are the hosting screen's.
 */
abstract class BaseDialogView : DialogFragment() {
    val requestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    private var TAG: String = javaClass.simpleName

    fun showProgress() {
        (activity as BaseActivity?)?.showProgress()
    }

    fun hideProgress() {
        (activity as BaseActivity?)?.hideProgress()
    }

    fun getFromPrefs(key: String): String {
        return (activity as BaseActivity).getFromPrefs(key)
    }

    /**
     * Dismisses the dialog shown under this tag, if it is still showing.
     */
    fun dismissDialog(tag: String) {
        (parentFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dismiss()
    }

    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)

    fun execute(params: String, requestCode: Int) {
        val disposable = CompositeDisposable()
        disposable.add(
            requestInterface.performServerRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ value ->
                    hideProgress()
                    val res = value.string()
                    onResponseHandler(res, requestCode)
                    Log.d(TAG, "Response received for request " + requestCode + " (" + res.length + " chars)")
                }, { value ->
                    hideProgress()
                    println(value)
                    onErrorHandler(value)
                })
        )
    }
}

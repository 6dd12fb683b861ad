/*
 * Base class for fragments that send a string body to the server through RequestInterface and
 * receive the reply on the main thread. A subclass hands its ProgressBar to setupProgressBar, and
 * only then may showProgress, hideProgress or a reply from execute run, since all three touch that
 * lateinit field. execute runs the request on the io scheduler, hides the progress bar, then
 * passes the body text and the caller's request code to onResponseHandler, or passes the error to
 * onErrorHandler. Each subscription is held in one CompositeDisposable, which is cleared when the
 * view is destroyed.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.lorletix.util.network.ApiClient
import com.lorletix.util.network.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONException
import java.io.IOException

abstract class BaseFragment : Fragment() {
    /**
     * Service proxy created once per fragment instance, at construction time.
     */
    val requestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    lateinit var progressBar: ProgressBar
    /**
     * Taken from the runtime class, so log lines carry the subclass name, for example
     * DiscountStructureFragment.
     */
    private var TAG: String = javaClass.simpleName
    /**
     * Collects every request started by execute so that onDestroyView can cancel all of them in
     * one call.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Replies still on their way are dropped with the view, and the touch block of one is lifted.
    override fun onDestroyView() {
        if (::progressBar.isInitialized && progressBar.visibility == View.VISIBLE) hideProgress()
        disposable.clear()
        super.onDestroyView()
    }

    /**
     * Call this before any request; otherwise the first access to progressBar throws
     * UninitializedPropertyAccessException.
     */
    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    public fun hideProgress() {
        progressBar.visibility = View.GONE
        // activity!! throws if the fragment is no longer attached to an activity.
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    public fun showProgress() {
        // Clearing first resets visibility and the touch flag, so repeated calls end in the same
        // single state.
        hideProgress()
        progressBar.visibility = View.VISIBLE
        // Block touches while a request is running
        activity!!.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
    }

    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)

    /**
     * requestCode is handed back unchanged to onResponseHandler, so one fragment can tell several
     * kinds of request apart.
     */
    fun execute(params: String, requestCode: Int) {
        disposable.add(
            requestInterface.performServerRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    object : Consumer<ResponseBody> {
                        @Throws(IOException::class, JSONException::class)
                        override fun accept(value: ResponseBody) {
                            // Hidden before the body is read, so the screen is unblocked even if
                            // reading or the subclass handler throws.
                            hideProgress()
                            // The response body can be read only once, so the text is kept in res.
                            val res = value.string()
                            onResponseHandler(res, requestCode)
                            Log.d(TAG, "Response received for request " + requestCode + " (" + res.length + " chars)")
                        }
                    },
                    object : Consumer<Throwable> {
                        override fun accept(value: Throwable) {
                            // Touches are unblocked on failure as well, so a failed request does
                            // not leave the window frozen.
                            hideProgress()
                            println(value)
                            onErrorHandler(value)
                        }
                    })
        )
    }
}

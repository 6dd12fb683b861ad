/*
 * Receives a transaction id and mobile through newInstance's arguments, shows both, and sends a
 * raisecomplaint call with the typed remark under its own request code. Validation messages,
 * toasts and saved credentials all come from the hosting BaseActivity, so the dialog must be shown
 * from one. BaseDialogView's execute hands the reply back to onResponseHandler, which toasts the
 * message and dismisses only on status "0". Cancel dismisses without sending anything.
 */
package com.lorletix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.brarenix.util.AppConstant
import com.google.android.material.textfield.TextInputEditText
import com.lorletix.R
import com.lorletix.activity.BaseActivity
import com.lorletix.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject

/**
 * Raises a complaint on one transaction with the remark typed here.
 * Use the [ComplaintDialog.newInstance] factory method to create an instance.
 */
class ComplaintDialog : BaseDialogView() {
    /**
     * Filled from the arguments in onCreate; stays empty if the dialog is created without
     * newInstance.
     */
    private var transactionId = ""
    private var mobile = ""
    private val RAISE_COMPLAINT_REQUEST_CODE = 1033
    /**
     * The tag that show uses, so dismissDialog called with this same text finds this dialog.
     */
    private val TAG = "ComplaintDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getString returns null for a missing key, and toString then turns it into the text
            // "null".
            transactionId = it.getString("param1").toString()
            mobile = it.getString("param2").toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_complaint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_txn_id).text = "Transaction id : $transactionId ($mobile)"
        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener { raiseComplaint() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    private fun raiseComplaint() {
        val ctx = activity as BaseActivity
        // The view exists here, because this method runs only from a click on a button inside it.
        val remark = view!!.findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        if (remark.isEmpty()) {
            ctx.showValidationMessage(AppConstant.EMPTY_REMARK_ERROR)
        } else if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "raisecomplaint")
                obj.put("UserID", getFromPrefs(AppConstant.MOBILE))
                obj.put("Password", getFromPrefs(AppConstant.PASSWORD))
                obj.put("TransactionID", transactionId)
                obj.put("Remark", remark)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Progress belongs to the host screen; BaseDialogView's execute hides it on both the
            // reply path and the error path.
            execute(obj.toString(), RAISE_COMPLAINT_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == RAISE_COMPLAINT_REQUEST_CODE) {
            val obj = JSONObject(response)
            (activity as BaseActivity).showToast(obj.getString("message"))
            // On any other status the dialog stays open and keeps the remark, so the user can try
            // again.
            if (obj.getString("status") == "0") {
                dismiss()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * Lets callers pass only a FragmentManager; the fixed tag is added here.
     */
    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    companion object {
        /**
         * Values go into arguments, which the system restores when it recreates the fragment, and
         * onCreate reads them back from there.
         */
        fun newInstance(transactionId: String, mobile: String): ComplaintDialog {
            val fragment = ComplaintDialog()
            val args = Bundle()
            args.putString("param1", transactionId)
            args.putString("param2", mobile)
            fragment.arguments = args
            return fragment
        }
    }
}

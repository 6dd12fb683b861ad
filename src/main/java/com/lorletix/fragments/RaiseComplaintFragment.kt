/*
 * One fragment class serves both pages of the complaints tab, chosen by the type argument. Page 0
 * validates a transaction id and remark and sends raisecomplaint; page 1 hides that form and shows
 * the status list. Both requests go through BaseFragment's execute with separate codes, and
 * onResponseHandler tells the replies apart by code. The list is fetched whenever the page is
 * visible while resumed, checked from both setUserVisibleHint and onResume because either one can
 * come last.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.google.android.material.textfield.TextInputEditText
import com.lorletix.R
import com.lorletix.activity.BaseActivity
import com.lorletix.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle key that newInstance writes and onCreate reads.
 */
private const val ARG_TYPE = "type"

/**
 * A page of the Complaints tab: type 0 raises a complaint on a transaction id, type 1 lists the
 * account's complaints with their status, loaded each time the page is shown.
 */
class RaiseComplaintFragment : BaseFragment() {
    /**
     * 0 is the raise form; any other value is treated as the status list.
     */
    private var type = 0
    /**
     * Assigned in onCreateView and used by every later step, so none of them may run before the
     * view exists.
     */
    private lateinit var mView: View
    /**
     * Set in onViewCreated, so any request sent or reply handled before then would fail on the
     * uninitialized property.
     */
    private lateinit var ctx: BaseActivity
    /**
     * The two codes let onResponseHandler tell raise replies from status replies.
     */
    private val RAISE_COMPLAINT_REQUEST_CODE = 1033
    private val COMPLAINT_STATUS_REQUEST_CODE = 1034

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives 0, which is the raise form.
        type = arguments?.getInt(ARG_TYPE) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_raise_complaint, container, false)
        setupProgressBar(mView.findViewById<ProgressBar>(R.id.progressbar))
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ctx = activity as BaseActivity
        if (type == 0) {
            mView.findViewById<TextView>(R.id.tv_submit).setOnClickListener { raiseComplaint() }
        } else {
            // The list page reuses the same layout, hiding the form and revealing the status area.
            mView.findViewById<View>(R.id.ll_raise).visibility = View.GONE
            mView.findViewById<View>(R.id.ll_status).visibility = View.VISIBLE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isResumed is true only after onViewCreated has set ctx, so a hint that arrives while the
        // page is off-screen or not yet created does not fetch.
        if (isVisibleToUser && isResumed && type == 1) {
            getComplaintStatus()
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers a page that is already visible when it resumes, e.g. on returning to the screen,
        // where the hint does not change and setUserVisibleHint is not called.
        if (userVisibleHint && type == 1) {
            getComplaintStatus()
        }
    }

    private fun raiseComplaint() {
        val transactionId = mView.findViewById<TextInputEditText>(R.id.et_transaction_id).text.toString().trim()
        val remark = mView.findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        // Checks stop at the first failure and show one message; the connection is checked last.
        if (transactionId.isEmpty()) {
            ctx.showValidationMessage(AppConstant.EMPTY_TRANSACTION_ID_ERROR)
        } else if (remark.isEmpty()) {
            ctx.showValidationMessage(AppConstant.EMPTY_REMARK_ERROR)
        } else if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "raisecomplaint")
                obj.put("UserID", ctx.getFromPrefs(AppConstant.MOBILE))
                obj.put("Password", ctx.getFromPrefs(AppConstant.PASSWORD))
                obj.put("TransactionID", transactionId)
                obj.put("Remark", remark)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), RAISE_COMPLAINT_REQUEST_CODE)
        }
    }

    private fun getComplaintStatus() {
        // When offline the current list stays as it is, and no progress is shown and no request is
        // sent.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "complaintstatus")
            obj.put("UserID", ctx.getFromPrefs(AppConstant.MOBILE))
            obj.put("Password", ctx.getFromPrefs(AppConstant.PASSWORD))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), COMPLAINT_STATUS_REQUEST_CODE)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The reply is parsed before the code is checked, so a reply that is not a JSON object
        // throws for either request.
        val obj = JSONObject(response)
        if (requestCode == RAISE_COMPLAINT_REQUEST_CODE) {
            ctx.showToast(obj.getString("message"))
            if (obj.getString("status") == "0") {
                // Fields are cleared only on success; on failure the text stays for another try.
                mView.findViewById<TextInputEditText>(R.id.et_transaction_id).setText("")
                mView.findViewById<TextInputEditText>(R.id.et_remark).setText("")
            }
        } else if (requestCode == COMPLAINT_STATUS_REQUEST_CODE) {
            val list = mView.findViewById<LinearLayout>(R.id.ll_complaints)
            // The list is emptied first, so each refresh replaces the rows instead of adding to
            // them.
            list.removeAllViews()
            val noData = mView.findViewById<TextView>(R.id.tv_no_data)
            // Status "0" means a data array of complaints; any other status shows the reply's
            // message in place of the list.
            if (obj.getString("status") == "0") {
                noData.visibility = View.GONE
                val data = obj.getJSONArray("data")
                for (i in 0 until data.length()) {
                    val complaint = data.getJSONObject(i)
                    val item = layoutInflater.inflate(R.layout.item_complaint, list, false)
                    // Example: TransactionID "T1", Mobile "m" and Amount "50" give "TxnId : T1
                    // (m, Rs. 50)". optString gives empty text for a missing key, so a missing
                    // field leaves a blank in its place.
                    item.findViewById<TextView>(R.id.tv_complaint_txn).text =
                        "TxnId : " + complaint.optString("TransactionID") + "  (" + complaint.optString("Mobile") + ", Rs. " + complaint.optString("Amount") + ")"
                    item.findViewById<TextView>(R.id.tv_complaint_status).text = "Status : " + complaint.optString("Status")
                    item.findViewById<TextView>(R.id.tv_complaint_remark).text = "Remark : " + complaint.optString("Remark")
                    item.findViewById<TextView>(R.id.tv_complaint_date).text = complaint.optString("Date")
                    list.addView(item)
                }
            } else {
                noData.text = obj.optString("message")
                noData.visibility = View.VISIBLE
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int) =
            RaiseComplaintFragment().apply {
                arguments = Bundle().apply {
                    // Stored in arguments so the page type survives the fragment being recreated.
                    putInt(ARG_TYPE, type)
                }
            }
    }
}

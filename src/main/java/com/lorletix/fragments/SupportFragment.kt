/*
 * Shows the support contact screen: it fetches the company's support email and customer care
 * number and lets the user mail or dial them. onCreateView inflates the layout and sets mView.
 * onViewCreated then sets ctx, wires the two click handlers and calls getCompanyDetails, so both
 * lateinit fields exist before any of them run. Online, a JSON request tagged
 * GET_COMPANY_REQUEST_CODE goes through execute, and onResponseHandler fills mail, mobile and
 * customerCareNo, shows them and caches them in prefs. Offline, the fields come from those cached
 * prefs instead, and the mail and dial handlers read whatever value the fields hold when tapped.
 */
package com.lorletix.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.lorletix.R
import com.lorletix.activity.MainActivity
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SupportFragment : BaseFragment(),View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mView: View
    private lateinit var ctx: MainActivity


    /**
     * Tag for the company-details request; onResponseHandler ignores replies carrying any other
     * code.
     */
    private var GET_COMPANY_REQUEST_CODE = 1016

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    private var mobile=""
    private var mail = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_support, container, false)
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here rather than in onCreateView, so it must come before getCompanyDetails, which
        // reads prefs through it.
        ctx = activity!! as MainActivity
        setListener()
        getCompanyDetails()

    }
    private fun setListener() {
        mView.findViewById<TextView>(R.id.tv_email).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the mail field filled by the server reply or, offline, from the cached
                // address; until then it is an empty string.
                val mailIntent = Intent(Intent.ACTION_SEND)
                // EXTRA_EMAIL takes an array of recipients; here it holds the single current mail
                // value.
                mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "abc")
                mailIntent.putExtra(Intent.EXTRA_TEXT, "def")
                mailIntent.putExtra(Intent.EXTRA_CC, "ghi")
                mailIntent.type = "text/html"
                startActivity(Intent.createChooser(mailIntent, "Send mail"))
            }
        })
        // Routed to this fragment's onClick, which identifies the tapped view by comparing it with
        // this same view.
        mView.findViewById<TextView>(R.id.tv_customer_care_no).setOnClickListener(this)

    }

    private fun getCompanyDetails() {
        // The stored login values go into the request body together with the method name.
        val userId = ctx.getFromPrefs(AppConstant.MOBILE)
        val password = ctx.getFromPrefs(AppConstant.PASSWORD)
        if (ConnectionDetector.isConnected(ctx)) {

            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "GetCompanyDetails")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()

            }

            val request = jsonObject.toString()
            execute(request, GET_COMPANY_REQUEST_CODE)

        } else {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            // With no cached address the email row is hidden; a later successful reply makes it
            // visible again.
            if (ctx.getFromPrefs(AppConstant.SUPPORT_MAIL) == ""){
                mView.findViewById<TextView>(R.id.tv_email).visibility = View.GONE
            }
            // Offline, only the fields are loaded and the TextView texts are not rewritten.
            // SUPPORT_NUMBER is not read back, so mobile keeps its current value.
            mail = ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)
            customerCareNo = ctx.getFromPrefs(AppConstant.CUSTOMER_CARE_NUMBER)
        }
    }
    /**
     * Shared by the reply handler, the offline branch and onClick, which dials it.
     */
    var customerCareNo: String=""

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_COMPANY_REQUEST_CODE) {
            try {
                // The reply is a JSON array of objects, each with a status. Example: for
                // [{"status":"0","Email":"E","CustomerCareNo":"N"},{"status":"1","message":"m"}],
                // the first entry updates fields, prefs and texts, and the second shows the toast
                // "m". With several "0" entries, the last one wins. getString throws when status
                // is missing, which ends the loop in the catch below.
                val commonArray = JSONArray(response)
                for (i in 0 until commonArray.length()) {
                    val obj = commonArray.getJSONObject(i)
                    val status = obj.getString("status")
                    if (status == "0") {
                        mView.findViewById<TextView>(R.id.tv_email).visibility = View.VISIBLE
                        // optString does not throw on a missing key, so an entry carrying only a
                        // status of "0" still takes this branch.
                        mail = obj.optString("Email")
                        // Each value is cached so the offline branch of getCompanyDetails can load
                        // it later.
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_MAIL,mail)
                        mView.findViewById<TextView>(R.id.tv_email).text = "Simply write to us on $mail"
                        mobile = obj.optString("SupportNo")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_NUMBER,mobile)

                        customerCareNo = obj.optString("CustomerCareNo")
                        ctx.saveIntoPrefs(AppConstant.CUSTOMER_CARE_NUMBER,customerCareNo)

                        mView.findViewById<TextView>(R.id.tv_customer_care_no).text = "Customer Care No. $customerCareNo"

                    } else {
                        // Any status other than "0" is reported with the message the entry
                        // carries.
                        ctx.showToast(obj.optString("message"))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SupportFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. The number
     * is empty until a reply has arrived or, offline, the cached one is loaded.
     */
    override fun onClick(v: View?) {
        val intent: Intent
        when (v) {
            // when compares v with the looked-up view by equality; taps from any other view match
            // no branch and do nothing.
            mView.findViewById<TextView>(R.id.tv_customer_care_no) -> {
                intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$customerCareNo")
                activity!!.startActivity(intent)
            }
        }
    }


}

/*
 * Fetches a discount table from the server and shows it as a list inside
 * DiscountStructureActivity. A request goes out when the page becomes visible while resumed, or
 * when it resumes while flagged visible. getDiscountStructure builds a JSON body from the stored
 * mobile number, the stored password and the second argument, which is sent as the service type,
 * and then calls execute. onResponseHandler rebuilds the list from the reply's data array, or
 * shows the server message, then toggles the no-data label and binds a new adapter. initialize
 * must run before any request, because ctx, userId and password are lateinit.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorletix.R
import com.lorletix.activity.DiscountStructureActivity
import com.lorletix.adapter.DiscountHistoryAdapter
import com.lorletix.pojo.DiscountStructurePojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [DiscountStructureFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DiscountStructureFragment : BaseFragment() {
    /**
     * The same list is reused across requests and cleared at the start of each parse, so a refresh
     * replaces rows instead of appending to them.
     */
    private val discountStructureList = ArrayList<DiscountStructurePojo>()

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mView: View
    /**
     * Sent with execute and checked in onResponseHandler to route the reply.
     */
    private val GET_DISCOUNT_STRUCTURE_REQUEST_CODE = 1015
    private lateinit var password: String
    private var fragmentOnCreated: Boolean = false
    private var fragmentResume: Boolean = false
    private var fragmentVisible: Boolean = false
    private lateinit var userId: String
    private var serviceTypeId: String? = null
    private var count = 0
    private lateinit var ctx: DiscountStructureActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_discount_structure, container, false)
        // Gives BaseFragment its ProgressBar before any request can start.
        setupProgressBar(mView.findViewById<ProgressBar>(R.id.progressbar))
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    /**
     * A pager calls this when the page changes; if the fragment is already resumed, onResume has
     * passed, so data is loaded here at once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
            count = 0
            getDiscountStructure()
            return
        }

        // Visible but not yet resumed: no request here, because onResume will make it.
        if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
            return
        }

        if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
            return
        }
    }

    override fun onResume() {
        super.onResume()
        // userVisibleHint is true by default, so a fragment whose hint is never set loads data on
        // every resume.
        if (userVisibleHint) {
            count = 0
            getDiscountStructure()
        }

    }

    private fun initialize() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        ctx = activity as DiscountStructureActivity

        // The stored MOBILE value is sent as the user ID.
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)

    }

    /**
     * Each reply builds a new adapter and layout manager over the same list, replacing the ones
     * bound before.
     */
    internal fun setAdapter() {
        val mRecentAdapter = DiscountHistoryAdapter(discountStructureList)
        val mLayoutManager = LinearLayoutManager(activity)

        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).setLayoutManager(mLayoutManager)
        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).setItemAnimator(DefaultItemAnimator())
        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).setAdapter(mRecentAdapter)
    }

    override fun onErrorHandler(err: Throwable) {

    }

    private fun getDiscountStructure()
    {
        // When offline, only a message is shown; showProgress is never reached, so touches stay
        // enabled.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }


        // BaseFragment calls hideProgress again when the reply or the error arrives.
        showProgress()
        var obj = JSONObject()
        try {
            obj.put("MethodName", "GetDiscountStructure")
            obj.put("UserID", userId)
            obj.put("Password", password)
            // param2 is null when no arguments were set; JSONObject.put with a null value removes
            // the key, so ServiceTypeID is then left out of the body.
            obj.put("ServiceTypeID", param2)
        } catch (e: JSONException) {

            e.printStackTrace()
        }
        var postJsonData = obj.toString()

        execute(postJsonData, GET_DISCOUNT_STRUCTURE_REQUEST_CODE)
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_DISCOUNT_STRUCTURE_REQUEST_CODE)
        {
            // Parsing happens outside the try, so a malformed reply throws out of the handler
            // instead of being caught below.
            val jsonobj = JSONObject(response)
            try {
                discountStructureList.clear()
                val status = jsonobj.getString("status")
                // Only the exact string "0" counts as success; any other status takes the message
                // branch.
                if (status == "0") {
                    val dataObject = jsonobj.getJSONArray("data")
                    for (i in 0 until dataObject.length()) {
                        val obj = dataObject.getJSONObject(i)
                        // optString gives an empty string for a missing field, so an incomplete
                        // item still becomes a row.
                        val id = obj.optString("id")
                        val operator = obj.optString("operator")
                        val discount = obj.optString("discount")

                        val discountStructure = DiscountStructurePojo(id, operator, discount)
                        discountStructureList.add(discountStructure)
                    }

                } else {
                    val message = jsonobj.optString("message")
                    ctx.showToast(message)
                }

                // A non-zero status also ends here with an empty list, for example status "1"
                // shows both the toast and the no-data label.
                if (discountStructureList.size == 0) {
                    view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                }

                setAdapter()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DiscountStructureFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DiscountStructureFragment().apply {
                // Arguments are kept in a Bundle so param2, the service type, comes back if the
                // framework recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

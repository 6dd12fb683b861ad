/*
 * Shows the operators for one service type, fetched from a server. The service type ID arrives as
 * a fragment argument in onCreate. onCreateView inflates the layout and calls initialize, which
 * reads the stored mobile number and password from the host activity and sends a GetOperators JSON
 * request through execute. The reply reaches onResponseHandler, which rebuilds prepaidOperatorList
 * and calls setAdapter. For IDs up to 6 it shows a three-column grid, and for larger IDs a
 * searchable single-column list.
 */
package com.prinevel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.activity.OperatorActivity
import com.lorletix.adapter.OperatorAdapter
import com.lorletix.fragments.BaseFragment
import com.lorletix.pojo.OperatorPojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.prinevel.adapter.OperatorAdapter2
import com.google.android.material.snackbar.Snackbar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle key written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"

class OperatorFragment : BaseFragment() {


    private var userId: String? = null
    private var password: String? = null
    private var serviceTypeId: String? = null

    /**
     * Tags the operator request so onResponseHandler handles only this reply.
     */
    private val GET_OPERATOR_REQUEST_CODE = 1004

    lateinit var adapter1: OperatorAdapter
    lateinit var adapter2: OperatorAdapter2

    /**
     * Operator's list of prepaid request
     */
    private var prepaidOperatorList = ArrayList<OperatorPojo>()

    /**
     * View of fragment
     */
    lateinit var mView: View

    /**
     * Hosting operator activity
     */
    private lateinit var ctx: OperatorActivity

    private var fragmentOnCreated: Boolean = false

    private var fragmentResume: Boolean = false

    private var fragmentVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            serviceTypeId = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_mobile, container, false)
        // Find progress bar
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        initialize()

        // The fragment must be created through newInstance, or onCreate leaves the ID null and the
        // view cannot be built.
        if (serviceTypeId == null) throw NullPointerException()

        // The ID must be numeric, or toInt throws NumberFormatException. For example, "7" wires up
        // the search box and "3" hides it, matching the split used in setAdapter.
        if (serviceTypeId!!.toInt() > 6) {
            mView.findViewById<SearchView>(R.id.et_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // adapter2 is assigned only after a response has been parsed, so a query typed
                    // before then is ignored. Returning false leaves the SearchView's default
                    // handling in place.
                    if (::adapter2.isInitialized) adapter2.filter.filter(query)
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    if (::adapter2.isInitialized) adapter2.filter.filter(query)
                    return false
                }

            })
        } else {
            mView.findViewById<SearchView>(R.id.et_search).visibility = View.GONE
        }

        return mView
    }

    /**
     * Function to initialize the value
     */
    private fun initialize() {
        // The host must be an OperatorActivity. Any other activity fails the cast, and a detached
        // fragment throws here.
        ctx = activity as OperatorActivity? ?: throw NullPointerException()
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)
        getOperator()
    }


    /*
       * Prepaid Adapter
       * */
    internal fun setAdapter() {
        // If no operator was accepted, no adapter is attached and the list stays empty.
        if (prepaidOperatorList.isNotEmpty()) {

            if (serviceTypeId == null) throw NullPointerException()

            // For whole numbers this is the same split as the > 6 test in onCreateView, so each ID
            // gets exactly one adapter type.
            if (serviceTypeId!!.toInt() < 7) {

                adapter1 = OperatorAdapter(prepaidOperatorList, serviceTypeId!!)
                val mLayoutManager = GridLayoutManager(activity, 3)
                mView.findViewById<RecyclerView>(R.id.rv_operators).layoutManager = mLayoutManager
                mView.findViewById<RecyclerView>(R.id.rv_operators).itemAnimator = DefaultItemAnimator()
                mView.findViewById<RecyclerView>(R.id.rv_operators).adapter = adapter1
            } else {
                // The search box is shown only when the filterable OperatorAdapter2 is used.
                mView.findViewById<SearchView>(R.id.et_search).visibility = View.VISIBLE
                adapter2 = OperatorAdapter2(prepaidOperatorList, serviceTypeId!!)
                val mLayoutManager = LinearLayoutManager(activity)
                mView.findViewById<RecyclerView>(R.id.rv_operators).layoutManager = mLayoutManager
                mView.findViewById<RecyclerView>(R.id.rv_operators).itemAnimator = DefaultItemAnimator()
                mView.findViewById<RecyclerView>(R.id.rv_operators).adapter = adapter2
            }

        }

    }

    /**
     * Function to hit get Prepaid operator API
     */
    private fun getOperator() {
        // These locals shadow the userId and password fields and are read again from preferences
        // at request time.
        val userId = ctx.getFromPrefs(AppConstant.MOBILE)
        val password = ctx.getFromPrefs(AppConstant.PASSWORD)

        // Without a connection only a message is shown, no request is sent and the progress bar
        // never appears.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "GetOperators")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("ServiceTypeID", serviceTypeId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val params: String = obj.toString()
            // The request code travels with the call so the reply can be matched to it.
            execute(params, GET_OPERATOR_REQUEST_CODE)
        }
    }

    /**
     * success handler
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_OPERATOR_REQUEST_CODE) {
            try {

                val jsonArray = JSONArray(response)

                // The list is emptied first, so a repeated response replaces the entries instead
                // of appending to them.
                prepaidOperatorList.clear()

                for (i in 0 until jsonArray.length()) {

                    val obj = jsonArray.getJSONObject(i)

                    // An entry without "status", "OperatorID" or "SeviceTypeID" throws
                    // JSONException. That abandons the rest of the loop and skips setAdapter.
                    val status = obj.getString("status")

                    // Only entries whose status is "0" become operators; every other entry shows
                    // its own message in a snackbar.
                    if (status == "0") {

                        val message = obj.optString("message")
                        val operatorCode = obj.optString("OperatorCode")
                        val operatorId = obj.getInt("OperatorID")
                        val operatorName = obj.optString("OperatorName")
                        val operatorLogo = obj.optString("Operatorlogo")
                        // This local shadows the fragment's serviceTypeId field and reads the key
                        // spelled "SeviceTypeID" as it stands.
                        val serviceTypeId = obj.getInt("SeviceTypeID")
                        // status is read again as an int, which is 0 on this branch.
                        val status1 = obj.getInt("status")
                        val operatorPojo = OperatorPojo(message, operatorCode, operatorId, operatorName, operatorLogo, serviceTypeId, status1)
                        prepaidOperatorList.add(operatorPojo)


                    } else {

                            val snackBar = Snackbar.make(mView.findViewById<ConstraintLayout>(R.id.rootContainer), obj.optString("message"), Snackbar.LENGTH_LONG)
                            snackBar.show()

                    }

                }
                // Runs even when every entry was rejected; setAdapter then does nothing because
                // the list is empty.
                setAdapter()

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Error handler
     */
    override fun onErrorHandler(err: Throwable) {
    }

    companion object {
        /**
         * Initialise fragment
         */
        @JvmStatic
        fun newInstance(param1: String) =
                OperatorFragment().apply {
                    // Stores the service type ID under ARG_PARAM1 so that onCreate can read it
                    // back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }



}

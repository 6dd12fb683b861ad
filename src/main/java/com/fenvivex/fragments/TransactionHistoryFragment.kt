/*
 * Shows one day's transaction history for a service type in a RecyclerView, and lets the user step
 * a day back or forward or pick a day from a date picker. newInstance stores the arguments,
 * onCreate reads them, and initialize picks the host activity from the "param3" value and reads
 * the credentials from that activity's prefs. Each change of day writes the shared `date` field in
 * "MM/dd/yyyy" form and calls getTransactionHistory, which sends a JSON request through execute.
 * onResponseHandler then refills the shared list and rebuilds the adapter. initialize has to run
 * before any request, because it sets the lateinit activity and credential fields that the request
 * reads.
 */
package com.fenvivex.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorletix.R
import com.lorletix.activity.MainActivity
import com.lorletix.activity.TransactionHistoryActivity
import com.lorletix.adapter.TransactionHistoryAdapter
import com.lorletix.dialog.ComplaintDialog
import com.lorletix.fragments.BaseFragment
import com.lorletix.pojo.TransactionHistoryList
import com.lorletix.pojo.TransactionHistoryPojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [TransactionHistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TransactionHistoryFragment : BaseFragment(), View.OnClickListener {

    private var param1: String? = null
    /**
     * Read from the "param2" argument and sent as ServiceTypeId with every request.
     */
    private var serviceTypeId: String? = null
    /**
     * Only one of ctx and mainActivity is ever assigned, chosen by `from`; reading the other one
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ctx: TransactionHistoryActivity
    private lateinit var mainActivity: MainActivity
    /**
     * Compared case-sensitively with "TransactionHistoryActivity"; any other value, null included,
     * takes the MainActivity path.
     */
    private var from: String? = ""
    private lateinit var mView: View
    /**
     * onResponseHandler checks this code and ignores responses that carry any other code.
     */
    private val GET_TRANSACTION_REQUEST_CODE = 1012

    /**
     * The same list instance is handed to each new adapter; it is cleared and refilled on every
     * response.
     */
    private val transactionHistoryList = ArrayList<TransactionHistoryList>()
    private lateinit var userId: String
    private lateinit var password: String
    /**
     * The selected day; the arrow listeners parse it with the "MM/dd/yyyy" pattern, so the value
     * must stay zero-padded in that form.
     */
    private var date: String = ""
    private var fromDatePickerDialog: DatePickerDialog? = null
    val DATEPICKER_TAG = "datepicker"
    private var fragmentResume = false
    private var fragmentVisible = false
    private var fragmentOnCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            serviceTypeId = it.getString("param2")
            from = it.getString("param3")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_transaction_history, container, false)
        setupProgressBar(mView.findViewById(R.id.progressbar))
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize runs before setListener because the listeners and requests depend on the
        // activity, credentials and date it sets.
        initialize()
        setListener()
    }

    /**
     * This covers a pager page that becomes visible after it has already resumed: onResume will
     * not run again, so this method resets the day to today and loads it. A page that becomes
     * visible before it resumes only sets flags, and onResume then does the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isResumed) {
            //Already resumed, so load today's history here
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
            val c = Calendar.getInstance().time
            val df = SimpleDateFormat("MM/dd/yyyy")
            date = df.format(c)
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        } else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            //Fragment is no longer visible
            fragmentVisible = false
            fragmentResume = false
        }
    }

    override fun onResume() {
        super.onResume()
        // userVisibleHint is true unless a pager cleared it, so every resume resets the day to
        // today and discards a day picked earlier.
        if (userVisibleHint) {
            val c = Calendar.getInstance().time
            val df = SimpleDateFormat("MM/dd/yyyy")
            date = df.format(c)
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        }
    }


    private fun initialize() {
        // The host activity is chosen by `from`, and the activity's type must match that choice,
        // or the cast throws ClassCastException.
        if (from.equals("TransactionHistoryActivity", false)) {
            this.ctx = activity as TransactionHistoryActivity
            userId = ctx.getFromPrefs(AppConstant.MOBILE)
            password = ctx.getFromPrefs(AppConstant.PASSWORD)

        } else {
            this.mainActivity = activity as MainActivity
            userId = mainActivity.getFromPrefs(AppConstant.MOBILE)
            password = mainActivity.getFromPrefs(AppConstant.PASSWORD)
        }
        val calendar = Calendar.getInstance()
        val fromYear = calendar.get(Calendar.YEAR)
        val fromMonth = calendar.get(Calendar.MONTH)
        val fromDay = calendar.get(Calendar.DAY_OF_MONTH)

        // Zero-padded "MM/dd/yyyy", the form onResume and the arrows parse
        val month = (fromMonth + 1).toString()
        val day = fromDay.toString()
        date = (if (month.length == 1) "0$month" else month) + "/" +
                (if (day.length == 1) "0$day" else day) + "/" + fromYear
        // The picker opens on today's date. Its callback also receives a 0-based month, applies
        // the same padding, and then requests the chosen day right away.
        fromDatePickerDialog =
                DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val monthText = (monthOfYear + 1).toString()
                    val dayText = dayOfMonth.toString()
                    val monthfrom = if (monthText.length == 1) "0$monthText" else monthText
                    val dayOfMonthfrom = if (dayText.length == 1) "0$dayText" else dayText
                    date = "$monthfrom/$dayOfMonthfrom/$year"

                    getTransactionHistory()
                }, fromYear, fromMonth, fromDay)

    }

    private fun setListener() {
        mView.findViewById<ImageView>(R.id.iv_previous).setOnClickListener {
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            val c = Calendar.getInstance()
            // The day is parsed back into a Calendar, so adding -1 rolls over months and years;
            // stepping back from the first of a month gives the last day of the month before.
            c.time = sdf.parse(date)
            c.add(Calendar.DATE, -1)
            date = sdf.format(c.time)
            Log.d("TXN history date: ", date)
            Log.d("TXN history datesss : ", "  " + c.time.compareTo(Calendar.getInstance().time))
            // This compares full timestamps, not just the day, and shows the next arrow again
            // after stepping back.
            if (c.time.compareTo(Calendar.getInstance().time) != 0){
                mView.findViewById<ImageView>(R.id.iv_next).visibility =
                        View.VISIBLE
            }

            getTransactionHistory()
        }
        mView.findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            val c = Calendar.getInstance()
            c.time = sdf.parse(date)
            c.add(Calendar.DATE, 1)
            date = sdf.format(c.time)
            Log.d("TXN history date: ", date)
            Log.d("TXN history datesss : ", "  ${c.time.compareTo(Calendar.getInstance().time)}")
            // Only the formatted day strings are compared here, so the next arrow hides as soon as
            // the selected day equals today.
            if (date == sdf.format(Calendar.getInstance().time)){
                mView.findViewById<ImageView>(R.id.iv_next).visibility =
                        View.GONE
            }
            getTransactionHistory()
        }
        // A tap on the date label goes to onClick, which opens the date picker.
        mView.findViewById<TextView>(R.id.tv_date).setOnClickListener(this)
    }

    /**
     * A new adapter over the shared list is built on every response. The context for the layout
     * manager follows the same `from` branch as initialize, so it always uses the field that was
     * assigned.
     */
    internal fun setAdapter() {
        val mAdapter = TransactionHistoryAdapter(
                activity,
                transactionHistoryList
        )
        val mLayoutManager: LinearLayoutManager = if (from.equals("TransactionHistoryActivity", false)) {
            LinearLayoutManager(ctx)
        } else {
            LinearLayoutManager(mainActivity)
        }
        mView.findViewById<RecyclerView>(R.id.rv_trans_history).layoutManager = mLayoutManager
        mView.findViewById<RecyclerView>(R.id.rv_trans_history).itemAnimator =
                DefaultItemAnimator()
        mView.findViewById<RecyclerView>(R.id.rv_trans_history).adapter = mAdapter

    }

    private fun getTransactionHistory() {
        // Connectivity is checked through whichever activity hosts the fragment; when offline, a
        // message is shown and no request is sent.
        val isConnected = if (from.equals("TransactionHistoryActivity", false))
            ConnectionDetector.isConnected(ctx)
        else {
            ConnectionDetector.isConnected(mainActivity)
        }

        if (!isConnected) {
            if (from.equals("TransactionHistoryActivity", false))
                ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            else {
                mainActivity.showValidationMessage(AppConstant.INTERNET_FAILURE)
            }

        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "gettransactionhistory")
                obj.put("UserID", userId)
                obj.put("Password", password)
                // On Android, putting a null value removes the key, so without "param2" the
                // request has no ServiceTypeId.
                obj.put("ServiceTypeId", serviceTypeId)
                obj.put("Date", date)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Log the request without the password
            Log.d("Transaction History : ", JSONObject(obj.toString()).apply { remove("Password") }.toString())

            execute(obj.toString(), GET_TRANSACTION_REQUEST_CODE)
        }
    }

    /**
     * Failures are not handled here: no message is shown and the list keeps its previous rows.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_TRANSACTION_REQUEST_CODE) {
            // This parse sits outside the try, so a body that is not JSON throws out of the
            // handler.
            val obj = JSONObject(response)
            try {
                // This local `date` shadows the field, so the day returned by the server is only
                // shown in tv_date and the selected day is left as it was sent; a missing "Date"
                // shows as empty text.
                val date = obj.optString("Date")
                mView.findViewById<TextView>(R.id.tv_date).text = date
                // The list is cleared before the status check, so a non-"0" status shows an empty
                // list with the no-data text.
                transactionHistoryList.clear()
                // getString throws when "status" is missing; the catch below then skips
                // setAdapter.
                if (obj.getString("status") == "0") {
                    mView.findViewById<TextView>(R.id.tv_no_data).visibility =
                            View.GONE

                    val transactionHistoryPojo = Gson().fromJson(
                            response,
                            TransactionHistoryPojo::class.java
                    )
                    // Gson maps the whole response body onto the pojo, and its data rows are
                    // appended to the cleared list.
                    transactionHistoryList.addAll(transactionHistoryPojo.data)


                } else {
                    mView.findViewById<TextView>(R.id.tv_no_data).visibility =
                            View.VISIBLE


                }
                setAdapter()


            } catch (e: JSONException) {
                e.printStackTrace()
            }


        }
    }

    override fun onClick(v: View?) {
        // A null view throws NullPointerException here.
        when (v!!.id) {

            R.id.tv_complaint -> {
                // The service type and transaction id come from the view's tags keyed by these
                // string resources; a missing tag makes the cast to String throw.
                val serviceType = v.getTag(R.string.complaint) as String
                val txnId = v.getTag(R.string.mobile) as String
                val complaintDialog = ComplaintDialog.newInstance(serviceType, txnId)
                complaintDialog?.show(childFragmentManager)

            }
            else -> {
                // Any other view is compared by identity with the date label.
                when (v) {
                    mView.findViewById<TextView>(R.id.tv_date) -> {
                        if (fromDatePickerDialog != null) {
                            // Showing the dialog while it is already visible would add the same
                            // fragment twice, so a repeated tap returns early.
                            if (fromDatePickerDialog!!.isVisible) {
                                return
                            }
                        }

                        // The picker is shown on the activity's framework fragment manager;
                        // activity!! throws if the fragment is detached.
                        fromDatePickerDialog?.show(activity!!.fragmentManager,DATEPICKER_TAG)
                    }


                }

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
         * @return A new instance of fragment TransactionHistoryFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String, from: String) =
                TransactionHistoryFragment().apply {
                    // These keys must match the ones onCreate reads; `from` decides which activity
                    // type the fragment expects as its host.
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                        putString("param3", from)
                    }
                }
    }
}

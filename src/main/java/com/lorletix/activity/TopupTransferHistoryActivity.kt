/*
 * Shows the signed-in user's topup transfer history for a date range, paging more records in as
 * the list is scrolled to its end. Two date pickers write MM-dd-yyyy text into the from and to
 * labels, and getTopupTransferHistory reads those labels back when it builds each request. The
 * request goes out through execute with code TOPUP_TRANSFER_HISTORY, and onResponseHandler appends
 * the parsed rows to listDetail, the list the adapter displays. The scroll listener and
 * onResponseHandler share isLoading, count and a trailing null placeholder row, so these three
 * must change together. onResume asks for the balance, and its reply is shown in the header.
 */
package com.lorletix.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorletix.R
import com.lorletix.adapter.TopupTransferHistoryAdapter
import com.lorletix.pojo.TopupTransferHistoryDetail
import com.lorletix.pojo.TopupTransferHistoryModel
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupTransferHistoryActivity : BaseActivity() {
    /**
     * Backing list handed to the adapter, which displays it directly; a null entry is the
     * placeholder row appended while the next page is being fetched.
     */
    private var listDetail: ArrayList<TopupTransferHistoryDetail?> = ArrayList()
    /**
     * Request code passed to execute so that onResponseHandler can tell history replies from
     * balance replies.
     */
    private val TOPUP_TRANSFER_HISTORY = 1028
    /**
     * Blocks new scroll-triggered requests while it is true; it is set when a placeholder is added
     * and cleared only by a reply whose data array is non-empty.
     */
    var isLoading = false
    /**
     * Sent as NoOfRecords; it goes up by one for each reply with a non-empty data array and is
     * reset to 0 by a new search.
     */
    private var count = 0
    lateinit var adapter: TopupTransferHistoryAdapter
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    /**
     * Both pickers are shown under this same fragment tag.
     */
    val DATEPICKER_TAG = "datepicker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer_history)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        // Today's date seeds both labels and both pickers, so the first request covers a single
        // day.
        val mcurrentDate = Calendar.getInstance()
        val mYear = mcurrentDate[Calendar.YEAR]
        val mMonth = mcurrentDate[Calendar.MONTH]
        val mDay = mcurrentDate[Calendar.DAY_OF_MONTH]
        // Calendar months are zero-based, so one is added; month and day are then zero-padded to
        // two digits, so month index 0 gives "01" and day 7 gives "07".
        var selectedmonth = mMonth + 1
        var mmonth: String = selectedmonth.toString()
        var selectedday = mDay
        var mday = selectedday.toString()
        if (mmonth.length == 1) {
            mmonth = "0" + mmonth
        }
        if (mday.length == 1) {
            mday = "0" + mday
        }
        var fromDate = mmonth + "-" + mday + "-" + mYear
        findViewById<TextView>(R.id.tv_date_from).text = fromDate
        findViewById<TextView>(R.id.tv_date_to).text = fromDate
        // Formats the picked date the same way as above and writes it only to the from label;
        // nothing is fetched until search is tapped.
        fromDatePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                var selectedmonth = monthOfYear + 1
                var mmonth: String = selectedmonth.toString()
                var selectedday = dayOfMonth
                var mday = selectedday.toString()
                if (mmonth.length == 1) {
                    mmonth = "0" + mmonth
                }
                if (mday.length == 1) {
                    mday = "0" + mday
                }
                var todate = mmonth + "-" + mday + "-" + year
                findViewById<TextView>(R.id.tv_date_from).text = todate

            }

        }, mYear, mMonth, mDay)
        findViewById<TextView>(R.id.tv_date_from).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returning early while the dialog is already showing stops a second tap from
                // adding the same fragment again.
                if (fromDatePickerDialog != null) {
                    if (fromDatePickerDialog!!.isVisible) {
                        return
                    }
                }
                if (fromDatePickerDialog != null) {
                    fromDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
                }
            }
        })

        // Same formatting as the from picker, but the result goes to the to label.
        toDatePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                var selectedmonth = monthOfYear + 1
                var mmonth: String = selectedmonth.toString()
                var selectedday = dayOfMonth
                var mday = selectedday.toString()
                if (mmonth.length == 1) {
                    mmonth = "0" + mmonth
                }
                if (mday.length == 1) {
                    mday = "0" + mday
                }
                var todate = mmonth + "-" + mday + "-" + year
                findViewById<TextView>(R.id.tv_date_to).text = todate
            }

        }, mYear, mMonth, mDay)
        findViewById<TextView>(R.id.tv_date_to).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (toDatePickerDialog != null) {
                    if (toDatePickerDialog!!.isVisible) {
                        return
                    }
                }

                if (toDatePickerDialog != null) {
                    toDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
                }
            }
        })

        findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new search empties the list and resets the page counter, so results start from
                // the beginning of the new range instead of being appended to the old ones.
                listDetail.clear()
                adapter.notifyDataSetChanged()
                count = 0
                getTopupTransferHistory()
            }
        })
        // Runs after the date labels are filled, because the first request reads them; it also
        // creates the adapter that the search listener uses.
        initialize()
    }


    override fun onResume() {
        super.onResume()
        // The balance reply arrives in onResponseHandler under GET_BALANCE_REQUEST_CODE.
        refreshBalance()
    }

    private fun initialize() {
        setHeader("Topup Transfer History")
        adapter = TopupTransferHistoryAdapter(listDetail)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_topup_transfer_history).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_topup_transfer_history).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_topup_transfer_history).adapter = adapter
        // The first page is requested before the scroll listener is attached.
        getTopupTransferHistory()
        initScrollListener()
    }


    fun getTopupTransferHistory() {
        // When offline, only a message is shown and no request is sent.
        val isInternetPresent = ConnectionDetector.isConnected(this)
        val userid = getFromPrefs(AppConstant.MOBILE)
        var password = getFromPrefs(AppConstant.PASSWORD)
        // Dates are taken from the label text, so the server receives the MM-dd-yyyy strings
        // exactly as displayed.
        var fromDate = findViewById<TextView>(R.id.tv_date_from).text
        var toDate = findViewById<TextView>(R.id.tv_date_to).text
        if (!isInternetPresent) {
            showValidationMessage(
                AppConstant.INTERNET_FAILURE
            )
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "topuprequesthistory")
                obj.put("UserID", userid)
                obj.put("Password", password)
                obj.put("ToDate", toDate)
                obj.put("FromDate", fromDate)
                obj.put("NoOfRecords", count)
            } catch (e: JSONException) {
                // A failed put is only logged; the request is still sent with whatever fields were
                // added.
                e.printStackTrace()
            }
            val request: String = obj.toString()
            execute(
                request,
                TOPUP_TRANSFER_HISTORY
            )
        }
    }

    private fun initScrollListener() {
        findViewById<RecyclerView>(R.id.rv_topup_transfer_history).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading) {
                    // Fires when the last row is fully visible; for example, with 10 rows this
                    // means position 9.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listDetail.size - 1) {
                        isLoading = true
                        //bottom of list!
                        listDetail.add(null)
                        adapter.notifyItemInserted(listDetail.size - 1)
                        getTopupTransferHistory()
                    }
                }
            }
        })
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // This branch is outside any try block, so malformed balance JSON throws from here.
            val resArray = JSONArray(response)
            for (i in 0 until resArray.length()) {
                val resObj = resArray.getJSONObject(i)
                val status = resObj.getString("status")
                if (status == "0") {
                    val balance = resObj.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    val message = resObj.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode == TOPUP_TRANSFER_HISTORY) {
            try {
                // Drops the last entry, which after a scroll load is the null placeholder.
                if (listDetail.size != 0) {
                    listDetail.removeAt(listDetail.size - 1)
                    // After the removal the size equals the removed index; for example, size 11
                    // becomes 10, and position 10 is reported.
                    adapter.notifyItemRemoved(listDetail.size)
                }

                val jsonObj = JSONObject(response)
                val status = jsonObj.getString("status")
                if (status == "0") {
                    val jsoData = jsonObj.getJSONArray("data")
                    // Only a non-empty page reopens scroll loading and moves the counter on; an
                    // empty data array leaves isLoading true, so scrolling stops requesting.
                    if (jsoData.length() > 0) {
                        isLoading = false
                        count++
                    }
                    // The same response is parsed a second time with Gson to get typed rows.
                    val res = Gson().fromJson(response, TopupTransferHistoryModel::class.java)
                    listDetail.addAll(res.data)
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_topup_transfer_history).visibility = View.VISIBLE
                } else {
                    // A non-"0" status also stops scroll loading; the no-data view replaces the
                    // list only when nothing is loaded yet.
                    isLoading = true

                    if (listDetail.size == 0) {
                        findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_topup_transfer_history).visibility = View.GONE
                    }
                }
                adapter.notifyDataSetChanged()


            } catch (e: Exception) {
                // Any parse failure is only logged, so the placeholder removal above still stands.
                e.printStackTrace()
            }

        }
    }

    override fun onErrorHandler(err: Throwable) {
    }


}

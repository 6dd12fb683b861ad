/*
 * Shows the top-up menu and sends each tap to its own screen. onCreateView inflates the layout,
 * sets ctx from the hosting activity and attaches one listener per row. It then hides rows for
 * users whose stored user ID starts with "RT". The online-balance row only shows a toast. The
 * other rows start TopUpRequestActivity, BankDetailActivity, TopupTransferActivity or
 * TopupTransferHistoryActivity.
 */
package com.lorletix.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lorletix.R
import com.lorletix.activity.BankDetailActivity
import com.lorletix.activity.BaseActivity
import com.lorletix.activity.MainActivity
import com.lorletix.activity.TopUpRequestActivity
import com.lorletix.activity.TopupTransferActivity
import com.lorletix.activity.TopupTransferHistoryActivity
import com.brarenix.util.AppConstant

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TopUpFragment : Fragment() {


    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_top_up, container, false)
        // The host must be a MainActivity: the cast throws otherwise, and activity!! throws if the
        // fragment is detached. It is set here because the user ID check at the end of this method
        // reads prefs through it.
        ctx = activity!! as MainActivity

        // This row opens no screen; it only shows a "Coming Soon" toast.
        mView.findViewById<TextView>(R.id.tv_online_balance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as BaseActivity?)?.showToast("Coming Soon")
            }

        })
        // User IDs starting with "RT" do not get the transfer history row.
        if ((activity as MainActivity).getFromPrefs(AppConstant.USER_ID).startsWith("RT")) {
            mView.findViewById<View>(R.id.topup_transfer_history_view).visibility = View.GONE


        }
        mView.findViewById<TextView>(R.id.tv_request_topup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each row starts its screen with a plain Intent that carries no extras.
                startActivity(Intent(activity, TopUpRequestActivity::class.java))
            }

        })

        mView.findViewById<TextView>(R.id.tv_bank_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, BankDetailActivity::class.java))

            }

        })

        mView.findViewById<TextView>(R.id.tv_topup_transfer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, TopupTransferActivity::class.java))

            }

        })

        mView.findViewById<TextView>(R.id.tv_topup_transfer_history).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, TopupTransferHistoryActivity::class.java))

            }

        })

        // For the same "RT" users the transfer button is hidden as well, so they see neither
        // transfer entry.
        if (ctx.getFromPrefs(AppConstant.USER_ID).startsWith("RT")) {
            mView.findViewById<TextView>(R.id.tv_topup_transfer).visibility = View.GONE


        }
        return mView
    }

    /**
     * lateinit: reading it before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ctx: MainActivity

    companion object {

        /**
         * Packs the two strings into the arguments Bundle. onCreate reads them back into param1
         * and param2, so the values survive the system recreating the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                TopUpFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

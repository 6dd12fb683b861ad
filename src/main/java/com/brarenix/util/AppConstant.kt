/*
 * Holds the values the screens share: preference keys under which LoginActivity saves the
 * signed-in account and the other screens read it back, intent extra keys, and the validation
 * messages shown before a request is sent. It also holds the image base urls and the service-type
 * maps for the home tiles. circleList is the only mutable state here; MobileRechargeActivity binds
 * its circle spinner to it and looks circles up by spinner position, so its order must stay as
 * filled.
 */
package com.brarenix.util

import com.lorletix.R
import com.lorletix.pojo.CirclePojo
import com.lorletix.util.network.ApiEndPoint

/**
 * Pref keys, intent extra keys, messages and the service maps shared by the screens.
 */
object AppConstant
{
    /** Prefs of the signed-in account; sign-out clears them all. */
    const val PREF_NAME = "LoginPrefs"
    // A non-empty value makes LoginActivity skip the form. The registration and cashout summary
    // requests send it as UserID, while balance, earnings and offers send MOBILE instead.
    const val USER_ID = "USER_ID"
    const val MOBILE = "MOBILE"
    // Holds the password as typed at sign-in, trimmed; every request reads it back from here.
    const val PASSWORD = "PASSWORD"
    const val PACKAGE_ID = "PACKAGE_ID"
    const val NAME = "NAME"
    const val First_Name = "First_Name"
    const val Last_Name = "Last_Name"
    const val EMAIL = "EMAIL"
    const val ADDRESS = "ADDRESS"
    const val LOGO = "LOGO"
    // LoginActivity saves Settings.Secure.ANDROID_ID under this key, and the recharge dialog
    // receives it.
    const val IMEIid = "IMEIid"
    // Comes from the sign-in reply and is passed on to the recharge dialog.
    const val IPADDRESS = "IPADDRESS"
    const val SUPPORT_MAIL = "SUPPORT_MAIL"
    const val SUPPORT_NUMBER = "SUPPORT_NUMBER"
    const val CUSTOMER_CARE_NUMBER = "CUSTOMER_CARE_NUMBER"

    /** Intent extras of the plans and DTH info screens. */
    const val OPERATORID = "OPERATORID"
    // Sent to PlansActivity only for non-DTH operators, once a real circle is selected.
    const val CIRCLEID = "CIRCLEID"
    // Set to "DTH" when plans are opened for service type 5, in place of a circle.
    const val REDIRECTFROM = "REDIRECTFROM"
    // Carries the typed number from the DTH info link to BrowsePlanActivity.
    const val SUBSCRIBER_ID = "SUBSCRIBER_ID"

    // Shown when ConnectionDetector reports no connection; no request is sent then.
    const val INTERNET_FAILURE = "Please check your internet connection"
    const val EMPTY_MOBILE_ERROR = "Please enter mobile number"
    // Shown when the trimmed number has fewer than 10 characters; longer numbers are not rejected.
    const val INVALID_MOBILE_ERROR = "Please enter a valid 10 digit mobile number"
    const val EMPTY_PASSWORD_ERROR = "Please enter password"
    const val EMPTY_AMOUNT_ERROR = "Please enter amount"
    // Shown only when the amount text is exactly "0".
    const val AMOUNT_ZERO_ERROR = "Amount should be more than zero"
    // Shown when the circle spinner is at position 0, the placeholder, or has no selection.
    const val CIRCLE_ERROR = "Please select circle"
    const val CA_NUMBER_CAN_NOT_BE_EMPTY = "Consumer number can not be empty"
    const val INVALID_CONSUMER_NUMBER_ERROR = "Please enter consumer number"
    const val INVALID_ACCOUNT_ERROR = "Please enter a valid account number"
    const val EMPTY_OLD_PASSWORD_ERROR = "Please enter old password"
    const val EMPTY_NEW_PASSWORD_ERROR = "Please enter new password"
    const val EMPTY_CONFIRM_PASSWORD_ERROR = "Please enter confirm password"
    const val NO_MATCH_PASSWORD_ERROR = "New password and confirm password do not match"
    const val EMPTY_NAME_ERROR = "Please enter name"
    const val EMPTY_FIRST_NAME_ERROR = "Please enter first name"
    const val EMPTY_SURNAME_ERROR = "Please enter surname"
    const val EMPTY_EMAIL_ERROR_MESSAGE = "Please enter email"
    const val EMPTY_ADDRESS_ERROR_MESSAGE = "Please enter address"
    const val EMPTY_PINCODE_ERROR = "Please enter pincode"
    const val EMPTY_ACCOUNT_NO_ERROR_MESSAGE = "Please enter account number"
    const val EMPTY_BANK_ERROR_MESSAGE = "Please select bank"
    const val EMPTY_IFSC_ERROR_MESSAGE = "Please enter IFSC code"
    const val EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE = "Please enter beneficiary name"
    const val EMPTY_CONFIRM_AMOUNT_ERROR = "Please enter confirm amount"
    const val NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR = "Amount and confirm amount do not match"
    const val EMPTY_TOTAL_PAY_AMOUNT_ERROR = "Total pay amount is not available"
    const val EMPTY_TRANSACTION_ID_ERROR = "Please enter transaction id"
    const val EMPTY_REMARK_ERROR = "Please enter remark"
    const val EMPTY_REFERENCE_ERROR = "Please enter reference number"

    /** Circles of GetCircles, after the "Select Circle" entry that MainActivity puts first. */
    val circleList = ArrayList<CirclePojo>()

    // An operator's image file name is appended to this, e.g. an OPERATOR_IMAGE extra of op.png
    // loads this base followed by op.png.
    val image_url = ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + "images/operator/"
    val companyimage_url = ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + "images/company/"

    /**
     * Home tile names keyed by service type id; service types without a key get no tile.
     */
    fun serviceName(): Map<String, String> = linkedMapOf(
            "1" to "Mobile",
            "3" to "Datacard",
            "5" to "DTH",
            "6" to "Landline",
            "7" to "Electricity",
            "8" to "Gas",
            "9" to "Insurance",
            "10" to "Money Transfer")

    /**
     * Home tile icons keyed by service type id, the same keys as serviceName.
     */
    fun serviceIcon(): Map<String, Int> = mapOf(
            "1" to R.drawable.ic_mobile,
            "3" to R.drawable.ic_datacard,
            "5" to R.drawable.ic_dth,
            "6" to R.drawable.ic_landline,
            "7" to R.drawable.ic_electricity,
            "8" to R.drawable.ic_gas,
            "9" to R.drawable.ic_insurance,
            "10" to R.drawable.ic_money_transfer)
}

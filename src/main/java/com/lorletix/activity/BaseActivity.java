package com.lorletix.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brarenix.util.AppConstant;
import com.lorletix.R;
import com.lorletix.util.network.ApiClient;
import com.lorletix.util.network.RequestInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the screens: prefs of the signed-in account, the progress bar, messages, the shared header
 * and server requests. A request goes out through execute with a request code, and its reply comes back
 * to onResponseHandler under that same code.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Request code of refreshBalance; no screen uses it for another request. */
    protected final int GET_BALANCE_REQUEST_CODE = 2001;
    protected final RequestInterface requestInterface = ApiClient.INSTANCE.getClient().create(RequestInterface.class);
    private final String TAG = getClass().getSimpleName();
    private ProgressBar progressBar;

    public abstract void onResponseHandler(String response, int requestCode) throws JSONException;

    public abstract void onErrorHandler(Throwable err);

    public void setupProgressBar(ProgressBar pb) {
        progressBar = pb;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        hideProgress();
        progressBar.setVisibility(View.VISIBLE);
        // Block touches while a request is running
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showValidationMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * @return the saved value, or "" when nothing is saved under the key
     */
    public String getFromPrefs(String key) {
        return getSharedPreferences(AppConstant.PREF_NAME, MODE_PRIVATE).getString(key, "");
    }

    public void saveIntoPrefs(String key, String value) {
        getSharedPreferences(AppConstant.PREF_NAME, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void execute(String params, int requestCode) {
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(requestInterface.performServerRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    hideProgress();
                    String res = value.string();
                    onResponseHandler(res, requestCode);
                    Log.d(TAG, "Response received for request " + requestCode + " (" + res.length() + " chars)");
                }, value -> {
                    hideProgress();
                    Log.e(TAG, "Request " + requestCode + " failed", value);
                    onErrorHandler(value);
                }));
    }

    /**
     * Fills the shared header: back closes the screen, the refresh icon asks for the balance and the
     * top-up icon opens the top-up request.
     */
    public void setHeader(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_refresh_balance).setOnClickListener(v -> refreshBalance());
        findViewById(R.id.iv_top_up).setOnClickListener(v ->
                startActivity(new Intent(this, TopUpRequestActivity.class)));
    }

    /**
     * Shows the selected dashboard tab's name in the toolbar.
     */
    public void setDashboardHeader(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Asks for the balance; the reply, a JSON array of {status, Balance}, comes back to
     * onResponseHandler under GET_BALANCE_REQUEST_CODE.
     */
    public void refreshBalance() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MethodName", "GetBalance");
            jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE));
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(jsonObject.toString(), GET_BALANCE_REQUEST_CODE);
    }

    /**
     * Shows a balance reply in the header, or the message of an entry whose status is not "0".
     */
    public void showBalance(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString("status").equals("0")) {
                ((TextView) findViewById(R.id.tv_balance)).setText(getString(R.string.Rs) + jsonObject.optString("Balance"));
            } else {
                showToast(jsonObject.getString("message"));
            }
        }
    }

    /**
     * Clears the saved account and opens the sign-in screen on a fresh task, so Back cannot return to
     * signed-in screens.
     */
    public void appLogout() {
        getSharedPreferences(AppConstant.PREF_NAME, MODE_PRIVATE).edit().clear().commit();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

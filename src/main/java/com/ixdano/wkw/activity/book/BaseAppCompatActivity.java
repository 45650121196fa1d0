/*
 * Base activity for the book screens. In onCreate it tints the status and navigation bars and
 * turns on the action bar's up button. It holds one progress dialog, created on first use and
 * shared by showProgress, setProgress, dismissProgress and dismissProgressAndClose, and
 * setHttpRequest ties a pending Request to that dialog so cancelling the dialog cancels the
 * request. destroyFlag, set at the start of onDestroy, makes showProgress and showToast do nothing
 * afterwards.
 */
package com.ixdano.wkw.activity.book;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixdano.wkw.R;
import com.ixdano.wkw.model.Book;
import com.ixdano.wkw.net.Request;
import com.ixdano.wkw.utils.Asserts;
import com.ixdano.wkw.utils.ProgressDialog;
import com.ixdano.wkw.utils.activitymanager.ScreenManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Stays null until the first showProgress call; until then setHttpRequest, setProgress and
     * dismissProgressAndClose do nothing.
     */
    public ProgressDialog mProgressDlg;
    public ScreenManager screenManager = ScreenManager.getScreenManager();
    public boolean destroyFlag = false;
    public Request request = null;
    /**
     * Set once dismissProgressAndClose has run, so later calls neither dismiss nor finish again.
     */
    private boolean isDestroy = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDlg = null;
        // enable status bar tint
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // set a custom tint color for all system bars
        tintManager.setTintColor(getResources().getColor(R.color.primaryColorDark));
        tintManager.setNavigationBarTintColor(getResources().getColor(R.color.primaryColor));

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0f);
        }
    }

    /**
     * 是否显示进度框.
     */
    public boolean isProgressShowing() {
        return mProgressDlg != null ? mProgressDlg.isShowing() : false;
    }

    /**
     * 设置http请求对象，当[返回键]强制关闭进度框时将取消http请求
     * @param req Http request
     */
    public void setHttpRequest(Request req) {
        // Registers only when a dialog exists, so showProgress must be called first; otherwise req
        // is not kept and cannot be cancelled.
        if (mProgressDlg != null) {
            request = req;
            mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The listener detaches itself after one cancel and clears request, so nothing
                    // is left to cancel afterwards.
                    if (request != null) {
                        request.cancel();
                    }
                    request = null;
                    mProgressDlg.setOnCancelListener(null);
                }
            });

        }
    }

    public void showProgress() {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this, getString(R.string.loading));
        }
        // Skips showing once the activity is finishing or destroyFlag is set, though the dialog
        // object is still created; a dialog that is already visible is not shown again.
        if (!this.isFinishing() && !destroyFlag) {
            if (!mProgressDlg.isShowing())
                mProgressDlg.show();
        }
    }
    public void setProgress(String progress){
        if (mProgressDlg != null && !this.isFinishing() && mProgressDlg.isShowing()){
            mProgressDlg.setTitle(progress);
        }

    }
    public void dismissProgress() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
            // request is cleared only when a visible dialog is dismissed; if the dialog was never
            // shown, a stored request is kept.
            request = null;
        }
    }

    @Override
    protected void onDestroy() {

        // Set before super.onDestroy so any showProgress or showToast reached during or after
        // teardown is skipped; the activity is then removed from ScreenManager.
        destroyFlag = true;
        super.onDestroy();
        screenManager.popActivity(this);
    }

    public void setInsets(View view){
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Applies only on API 19 and above. It pads by the system bar insets plus 10 extra
            // pixels at the top, replaces any existing padding, and always sets left padding to 0.
            view.setPadding(0, config.getPixelInsetTop(true)+10, config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }
    public void getBookInfoFromJSONObject(Book book, JSONObject jsonObjec){

        // Only otype 1 objects are read; any other otype leaves book untouched. Author names each
        // get a leading space, so ["A", "B"] gives " A B". Image, title and isbn come from the
        // nested "book" object.
        if (jsonObjec.optInt("otype")==1) {
            book.setId(jsonObjec.optString("oid"));
            String authorsString = "";
            JSONArray authors = jsonObjec.optJSONArray("authors");

            if (authors != null) {
                for (int i = 0; i<authors.length(); i++)
                {
                    authorsString += " "+authors.optString(i);
                }
            }

            JSONObject bookModel = jsonObjec.optJSONObject("book");

            book.setAuthor(authorsString);
            book.setBitmap(bookModel.optString("large_image"));
            book.setTitle(bookModel.optString("title"));
            book.setISBN(bookModel.optString("isbn"));
            book.setType(0);
        }
    }
    public void getNewBookInfoFromJSONObject(Book book, JSONObject jsonObjec){
        // Reads a flat object whose id is bid_str. The opt getters do not throw on missing keys,
        // and a missing authors array gives an empty author string.
        book.setId(jsonObjec.optString("bid_str"));
        String authorsString = "";
        JSONArray authors = jsonObjec.optJSONArray("authors");

        if (authors != null) {
            for (int i = 0; i<authors.length(); i++)
            {
                authorsString += " "+authors.optString(i);
            }
        }
        book.setAuthor(authorsString);
        book.setAuthorInfo(jsonObjec.optString("author_intro"));
        book.setBitmap(jsonObjec.optString("large_image"));
        book.setTitle(jsonObjec.optString("title"));
        book.setPublisher(jsonObjec.optString("publisher"));
        book.setPublishDate(jsonObjec.optString("publish_date"));
        book.setISBN(jsonObjec.optString("isbn"));
        book.setSummary(jsonObjec.optString("summary"));
        book.setPage(jsonObjec.optString("page"));
        book.setPrice(jsonObjec.optString("price"));
        book.setType(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home finishes the activity on every screen except BookMainActivity, where the event
        // falls through to the default handling.
        if (item.getItemId() == android.R.id.home && getClass() != BookMainActivity.class) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 关闭进度框并关闭界面
     */
    public void dismissProgressAndClose() {
        // Needs a created dialog; once it has one, it finishes the activity even if the dialog was
        // not showing.
        if (mProgressDlg!=null && !isDestroy) {
            isDestroy = true;
            mProgressDlg.dismiss();
            finish();
            request = null;
        }
    }
    public void getStatusBars() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public boolean isActivityDestroyed() {
        return destroyFlag;
    }

    public BaseAppCompatActivity getMyActivity(){
        return this;
    }

    /**
     * 统一toast处理类 之后可以扩展
     * @param context
     * @param text
     * @param l
     */
    public void showToast(Context context, String text, int l){
        if(!isActivityDestroyed())
            Toast.makeText(context, text, l).show();
    }
    /**
     * 在新的线程运行一段代码
     *
     * @param runnable
     */
    protected void runOnNewThread(Runnable runnable) {
        // Passes runnable to Asserts.checkNotNull, then starts a fresh Thread on each call; the
        // runnable does not run on the UI thread.
        Asserts.checkNotNull(runnable);
        new Thread(runnable).start();
    }
}

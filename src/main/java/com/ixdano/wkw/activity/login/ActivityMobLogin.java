/*
 * Phone-number login screen: the user asks for an SMS code, and once the server accepts the
 * request a 60-second CountDown timer shows the remaining seconds and blocks further taps on the
 * code label. The login button checks that both fields are filled and that the number is well
 * formed, then passes the number and code to ActivityMobResetPass. A second, handler-based
 * countdown guarded by the volatile isCountdowning flag can also relabel the same view;
 * requestMobileCode consults that flag before sending.
 */
package com.ixdano.wkw.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.StringUtil;

/**
 * 手机号登录
 */

public class ActivityMobLogin extends BaseActivity implements View.OnClickListener {
    ActionBar actionBar;

    Context context;
    private TextView tvCode;
    private MaterialEditText etMob;
    private MaterialEditText etCode;
    private View btnNext;
    private CountDown countDown;


    /**
     * Volatile because it is cleared in onDestroy and read by the posted countdown runnables; it
     * stops a second countdown chain from starting.
     */
    private volatile boolean isCountdowning = false;


    /**
     * Set back to true whenever the handler countdown reaches its end.
     */
    private boolean codeFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moblogin);
        screenManager.pushActivity(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(false);
        }
        init();

    }

    private void init() {
        // 60 000 ms total with a 1 000 ms tick. onTick divides by 1000 with integer division, so
        // 59 999 ms left shows as 59.
        countDown = new CountDown(60 * 1000, 1000);
        etMob = (MaterialEditText) findViewById(R.id.et_mob_login_mob);
        etCode = (MaterialEditText) findViewById(R.id.et_mob_login_code);
        tvCode = (TextView) findViewById(R.id.tv_mob_login_code);
        btnNext = findViewById(R.id.btn_moblogin_login);
        tvCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moblogin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_mob_login_code:
                requestMobileCode();
                break;
            case R.id.btn_moblogin_login:

                // Both fields are trimmed. An empty field is reported before the number format is
                // checked, and the code itself is not verified here.
                if ("".equals(etMob.getText().toString().trim()) || "".equals(etCode.getText().toString().trim())) {
                    DialogUtil.notice(this, "手机号码或验证码不能为空");

                } else {
                    if (StringUtil.checkMobile(etMob.getText().toString().trim())) {
                        Intent intent = new Intent(ActivityMobLogin.this, ActivityMobResetPass.class);
                        intent.putExtra("mob", etMob.getText().toString().trim());
                        intent.putExtra("code", etCode.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        DialogUtil.notice(this, "手机号码格式错误");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts only when no countdown is running and second is positive, so repeated calls cannot
     * schedule parallel chains.
     */
    private void startCountdown(int second) {
        if (!isCountdowning && second > 0) {
            isCountdowning = true;
            countdown(second);
        }
    }

    /**
     * Trace for countdown(2): it shows "2" and posts countdown(1) after one second, which shows
     * "1" and posts countdown(0); there nextSecond is -1, so the label resets and both flags are
     * restored.
     */
    private void countdown(final int second) {
        final int nextSecond = second - 1;
        if (isCountdowning && nextSecond >= 0) {
            tvCode.setText(second + "秒后重发");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdown(nextSecond);
                }
            }, 1000);
        } else {
            tvCode.setText("获取动态码");
            codeFlag = true;
            isCountdowning = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next posted runnable take the reset branch, which ends the
        // handler countdown after this activity is destroyed.
        isCountdowning = false;
    }


    /**
     * Guarded only by isCountdowning; during the CountDown timer the label is unclickable, which
     * blocks repeat requests. The number format is checked before any network call.
     */
    private void requestMobileCode() {
        if (!isCountdowning) {
            String mobile = etMob.getText().toString().trim();
            if (!StringUtil.checkMobile(mobile)) {
                DialogUtil.notice(this, "手机号码填写错误");
                return;
            }
            Server.requestMobileCode(theActivity, mobile,
                    new ResultListener<Server.MobileCodeResult>(theActivity) {
                        @Override
                        public void onSucc(Server.MobileCodeResult result) {
                            // The timer starts only on success, so after a failed send the label
                            // stays clickable for another try.
                            countDown.start();
                            DialogUtil
                                    .notice(
                                            ActivityMobLogin.this,
                                            "验证码发送成功！接受短信需要约1分钟，请耐心等待");
                        }

                        @Override
                        public void onFail(int code) {
                            DialogUtil.error(ActivityMobLogin.this,
                                    "发送失败，请稍后重试");
                        }
                    });
        }
    }

    /**
     * The first tick disables clicks on the code label and onFinish enables them again, which
     * limits code requests to one per 60 seconds.
     */
    private class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvCode.setClickable(true);
            tvCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setText(millisUntilFinished / 1000 + "秒后重发");
            tvCode.setClickable(false);
        }
    }
}

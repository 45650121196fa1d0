/*
 * Asks for an invite code and checks it with the server before registration can begin. The Next
 * button rejects an empty field, and checkRegCode sends the trimmed code. When the reply's "use"
 * value is 1, ActivityRegister opens with the code in the "data" extra; when it is 0, an
 * invalid-code error is shown.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.DialogUtil;
import com.ixdano.wkw.utils.util.Debug;

import org.json.JSONObject;

public class ActivityRegisterCode extends BaseActivity{

    ActionBar actionBar;

    private MaterialEditText etCode;
    private View btnNext;
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        screenManager.pushActivity(this);
        init();
        setInsets(root);
    }
    /**
     * Finds the views, shows the action bar and wires the Next button. It assigns root, so
     * onCreate calls it before setInsets.
     */
    private void init(){
        etCode=(MaterialEditText)findViewById(R.id.et_register_code);
        btnNext=findViewById(R.id.btn_register_code_next);
        screenManager.pushActivity(this);
        root=findViewById(R.id.root);
        actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(false);
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected here; checkRegCode trims the text
                // before sending it.
                if (!"".equals(etCode.getText().toString())) {
                    checkRegCode();
                } else {
                    DialogUtil.notice(ActivityRegisterCode.this, "邀请码不能为空");
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkRegCode() {
        showProgress();
        Server.checkRegCode(theActivity, etCode.getText().toString().trim(), new ResultListener<JSONObject>(theActivity) {
            @Override
            public void onSucc(JSONObject result) {
                Debug.print("check reg code success:" + result);
                try {
                    // getInt throws if "use" is missing or not a number. The exception is printed,
                    // and progress is still dismissed below.
                    final int code = result.getInt("use");
                    // A "use" value other than 1 or 0 does nothing.
                    if (code == 1) {
                        Intent intent = new Intent(ActivityRegisterCode.this, ActivityRegister.class);
                        intent.putExtra("data", etCode.getText().toString().trim());
                        // This screen is not finished, so it stays below ActivityRegister in the
                        // back stack.
                        startActivity(intent);
                    } else if (code == 0) {
                        DialogUtil.error(ActivityRegisterCode.this, "邀请码失效");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dismissProgress();
            }

            @Override
            public void onFail(int code) {
                // On failure this listener only dismisses the progress dialog and logs the code.
                dismissProgress();
                Debug.print("check reg code fail:" + code);
            }
        });
    }
}

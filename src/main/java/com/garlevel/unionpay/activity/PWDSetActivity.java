/*
 * Runs a two-step screen for setting a payment password, where a completed code is read from a
 * PhoneMessageView entry widget. Each completed entry goes through isStrongPassword; the first
 * accepted entry is kept in firstPassword, and a matching second entry shows a progress dialog and
 * passes password, serial and jumpType to CodePresenter.setPwd. The presenter answers through
 * onPwdSet, where a success with jump type "PAY_PWD" posts a result JSON to the GlobalInfo handler
 * before finishing. A weak or mismatched entry clears firstPassword and returns to the first step.
 * The presenter is attached in onCreate and detached in onDestroy.
 */
package com.garlevel.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.view.CodeView;
import com.garlevel.unionpay.activity.view.PhoneMessageView;
import com.garlevel.unionpay.presenter.CodePresenter;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.unionpay.utils.ToolbarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PWDSetActivity extends AppCompatActivity implements View.OnClickListener, CodeView {
    private Toolbar toolbar;
    private TextView titleView;
    PhoneMessageView phoneMessageView;
    ProgressDialog progressDialog;
    CodePresenter presenter;
    String jumpType = "PAY_PWD";
    TextView descView;
    /**
     * An empty value marks the first entry step; a non-empty value holds the entry awaiting
     * confirmation.
     */
    String firstPassword = "";


    String serial = "";

    /**
     * The "SERIAL" and "JUMPTYPE" extras written here are the keys onCreate reads back.
     */
    public static void start(Activity context, String serial, String jumpType) {
        Intent intent = new Intent();
        intent.setClass(context, PWDSetActivity.class);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("JUMPTYPE", jumpType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * Rejects an entry that is six identical digits or whose neighbouring digits all differ by
     * exactly one in either direction. For example, "111111" fails the regex, "123456" and
     * "121212" keep flag true, and "135790" passes because 3 minus 1 is 2.
     */
    public static boolean isStrongPassword(String password) {
        // Because matches() needs the whole string, this catches exactly six repeats of one digit
        // and nothing longer or shorter.
        Pattern pattern = Pattern.compile("([0-9])\\1{5}");
        Matcher matcher = pattern.matcher(password);
        boolean result = false;
        boolean flag = true;
        for (int index = 0; index < password.length(); index++) {
            if (index > 0) {
                // Each character is parsed as a digit, so any non-digit character throws
                // NumberFormatException.
                if (Integer.parseInt("" + password.charAt(index)) - Integer.parseInt("" + password.charAt(index - 1)) != 1 &&
                        Integer.parseInt("" + password.charAt(index)) - Integer.parseInt("" + password.charAt(index - 1)) != -1) {
                    flag = false;
                }
            }
        }
        // An empty or one-character input never clears flag, so it is judged weak.
        if (matcher.matches() || flag) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while digits are
        // typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        toolbar = ToolbarUtils.setupToolbar(this);
        titleView = ToolbarUtils.getTitleView(this);
        titleView.setText("设置支付密码");
        ToolbarUtils.setBackIcon(this, R.drawable.e10_back_btn);
        if (getIntent() != null) {
            serial = getIntent().getStringExtra("SERIAL");
            // A missing extra yields null here, which replaces the "PAY_PWD" default, so onPwdSet
            // then takes the plain finish branch.
            jumpType = getIntent().getStringExtra("JUMPTYPE");
        }
        // The null check keeps a single presenter attached to this view.
        if (presenter == null) {
            presenter = new CodePresenter();
            presenter.attach(this);
        }
        descView = findViewById(R.id.desc_tv);
        phoneMessageView = findViewById(R.id.phont_message_view);
        phoneMessageView.setOnInputListener(new PhoneMessageView.OnInputListener() {
            @Override
            public void onInput(String password) {
                //校验强度
                if (!isStrongPassword(password)) {
                    // A weak entry always restarts from the first step, even if it was the
                    // confirmation entry.
                    firstPassword = "";
                    descView.setText("请设置新支付密码，用于支付验证");
                    phoneMessageView.clearCodes();
                    Toast.makeText(PWDSetActivity.this, "密码不能为相同或连续数字，请重新设置！", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty firstPassword means this is the first entry, so it is stored and
                    // the widget is cleared for the confirmation.
                    if (TextUtils.isEmpty(firstPassword)) {
                        firstPassword = password;
                        descView.setText("请再次输入以确认");
                        phoneMessageView.clearCodes();
                    } else {
                        if (firstPassword.equals(password)) {
                            // The dialog stays up until onPwdSet reports an error or the screen
                            // finishes.
                            progressDialog = new ProgressDialog(PWDSetActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            progressDialog.setMessage("加载中");
                            progressDialog.show();
                            presenter.setPwd(password, serial, jumpType);
                        } else {
                            // A mismatch discards the stored first entry, so both codes must be
                            // typed again.
                            firstPassword = "";
                            descView.setText("请设置新支付密码，用于支付验证");
                            phoneMessageView.clearCodes();
                            Toast.makeText(PWDSetActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach call in onCreate.
        presenter.detach();
    }

    @Override
    public final void onPwdSet(String errorMessage) {
        if (errorMessage == null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            // Only the "PAY_PWD" flow reports back through the shared handler; every other jump
            // type just closes the screen.
            if ("PAY_PWD".equals(jumpType)) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret_code", "0000");
                    result.put("ret_msg", "支付密码设置成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The result is sent as message what 1 with ret_code "0000", and nothing is sent
                // when no handler is registered.
                if (GlobalInfo.getHandler() != null) {
                    Message msg = GlobalInfo.getHandler().obtainMessage();
                    msg.what = 1;
                    msg.obj = result;
                    GlobalInfo.getHandler().sendMessage(msg);
                }
                finish();
            } else {
                finish();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, errorMessage + "", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the first one after onCreate.
        phoneMessageView.show();
    }
}

/*
 * Verifies the user's identity by SMS before binding a device or setting a pay password. onCreate
 * shows a progress dialog and posts an open-prepay action carrying the SDK token. onOpenPrepay
 * stores any returned token and requests user info, and onUserInfo fills the read-only name and
 * masked phone and, the first time, sends a code automatically. Confirm checks the typed code
 * against the phone and captcha id saved by onSmsSent. onSmsChecked then either hands the serial
 * to PWDSetActivity or calls setPwd itself, ending in onPwdSet, and jumpType from the launching
 * intent picks both the SMS scene and this final branch.
 */
package com.garlevel.unionpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.view.UserInfoView;
import com.garlevel.unionpay.actions.WalletStore.OpenPrepayAction;
import com.garlevel.unionpay.presenter.UserInfoPresenter;
import com.garlevel.unionpay.service.response.UserInfoResponse;
import com.garlevel.unionpay.utils.CaptchaCountdown;
import com.garlevel.unionpay.utils.ClickUtils;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.unionpay.utils.ToolbarUtils;
import com.garlevel.walletcore.common.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * attach(this) in onCreate gives this view to the presenter; each callback below treats a null
 * error string as success and toasts the message otherwise.
 */
public class BindUserActivity extends AppCompatActivity implements View.OnClickListener, UserInfoView {

  private Toolbar toolbar;
  private TextView titleView;
  private EditText nameEdit;
  EditText phoneEdit;
  private EditText codeEdit;

  private TextView sendCodeView;
  private Button sureButton;

  private UserInfoPresenter presenter;
  private boolean codeSent = false;
  /**
   * Phone text captured when a send succeeds and cleared when one fails; checkSms receives this
   * value, and the phone watcher compares the field against it.
   */
  String sentPhone = "";
  private String captchaId = "";
  private String phoneNum;
  private String verifyCode;
  private String title = "";
  /**
   * Read from the JUMPTYPE extra; null or unknown values fall into the SET_PAY_PWD scene and the
   * direct setPwd path.
   */
  private String jumpType = "";
  /**
   * Makes the automatic code send happen on the first successful user-info result only.
   */
  private boolean firstLoad = true;


  /**
   * Holds only the most recent dialog, because showProgress replaces the reference on every call.
   */
  private ProgressDialog progressDialog;

  /**
   * The title and jump type travel as extras; CLEAR_TOP with SINGLE_TOP reuses an existing
   * instance and removes activities above it instead of stacking a second copy.
   */
  public static void start(Activity activity, String title, String jumpType) {
    Intent intent = new Intent();
    intent.setClass(activity, BindUserActivity.class);
    intent.putExtra("", title);
    intent.putExtra("JUMPTYPE", jumpType);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }

  /**
   * Each call builds a fresh dialog, so every show must be followed by a callback that reaches
   * dismissProgress.
   */
  private void showProgress() {
    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    progressDialog.setMessage("加载中");
    progressDialog.show();
  }

  /**
   * Does nothing when no dialog exists or it is already hidden, so callbacks can call it without
   * tracking whether one was shown.
   */
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * The keyboard is hidden only when the service exists, the window isn't already set to hide it,
   * and some view has focus to supply the window token.
   */
  private void closeInputMethodManager() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null && getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  public void onUserInfo(String error, UserInfoResponse data) {
    dismissProgress();
    if (error == null) {
      phoneEdit.setText(data.mobile_mask);
      nameEdit.setText(data.employee_name);
      // Later results only refresh the fields; the automatic send uses BIND_DEVICE for that jump
      // type and SET_PAY_PWD for any other, matching the scene confirm later checks against.
      if (firstLoad) {
        firstLoad = false;
        if ("BIND_DEVICE".equals(jumpType)) {
          presenter.sendSms("BIND_DEVICE");
        } else {
          presenter.sendSms("SET_PAY_PWD");
        }
      }
    } else {
      Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onSmsSent(String errorMsg, String captchaId) {
    dismissProgress();
    String msg = null;
    if (errorMsg == null) {
      this.captchaId = captchaId;
      msg = "短信发送成功";
      sentPhone = phoneEdit.getText().toString();
      codeSent = true;
      CaptchaCountdown.startCountdown(sendCodeView);
    } else {
      sentPhone = "";
      msg = errorMsg + "";
    }
    Toast.makeText(BindUserActivity.this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSmsChecked(String errorMsg, String serial) {
    dismissProgress();
    if (errorMsg == null) {
      if ("PAY_PWD".equals(jumpType)) {
        PWDSetActivity.start(this, serial, jumpType);
        finish();
      } else if ("PAY_PWD_AND_DEVICE".equals(jumpType)) {
        PWDSetActivity.start(this, serial, jumpType);
        finish();
      } else {
        // The progress dialog stays up through setPwd, fetchUserInfo and onPwdSet, which
        // dismisses it.
        showProgress();
        presenter.setPwd("", serial, jumpType);
      }
    } else {
      Toast.makeText(this, errorMsg + "", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onOpenPrepay(String errorMsg, String token) {
    if (errorMsg == null) {
      if (!TextUtils.isEmpty(token)) {
        GlobalInfo.setToken(this, token);
      }
      // 然后获取信息
      presenter.fetchUserInfo();

    } else {
      dismissProgress();
      Toast.makeText(this, errorMsg + "", Toast.LENGTH_SHORT).show();
      // On failure, a message with what 1 carrying ret_code LE1004 and the error text goes to the
      // global handler when one is set, and the screen closes either way.
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("ret_code", "LE1004");
        jsonObject.put("ret_msg", errorMsg);

      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (GlobalInfo.getHandler() != null) {
        Message msg = GlobalInfo.getHandler().obtainMessage();
        msg.what = 1;
        msg.obj = jsonObject;
        GlobalInfo.getHandler().sendMessage(msg);
      }
      finish();
    }
  }

  @Override
  public void onPwdSet(String errorMsg) {
    dismissProgress();
    if (errorMsg == null) {
      Toast.makeText(this, "设备绑定成功", Toast.LENGTH_SHORT).show();
      finish();
    } else {
      Toast.makeText(this, errorMsg + "", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.sure_btn) {
      closeInputMethodManager();
      if (ClickUtils.isFastDoubleClick()) {
        return;
      }

      // The phone field is filled only by onUserInfo, so this fails when user info never arrived.
      if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        return;
      }

      // captchaId is only set by a successful onSmsSent, so this requires a code to have been
      // requested.
      if (TextUtils.isEmpty(captchaId)) {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
        return;
      }

      if (CommonUtils.isEmpty(codeEdit.getText().toString())) {
        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        return;
      }

      // checkSms receives sentPhone, the phone captured at send time, not the current field text.
      phoneNum = phoneEdit.getText().toString();
      verifyCode = codeEdit.getText().toString();
      showProgress();
      // The scene mirrors the one used for sending, so a code sent for SET_PAY_PWD is checked as
      // SET_PAY_PWD.
      if (!"BIND_DEVICE".equals(jumpType)) {
        presenter.checkSms(sentPhone, captchaId, verifyCode, "SET_PAY_PWD");
      } else {
        presenter.checkSms(sentPhone, captchaId, verifyCode, jumpType);
      }
    } else if (v.getId() == R.id.phone_code_tv) {
      if (ClickUtils.isFastDoubleClick()) {
        return;
      }
      // Resend is refused until user info has filled the phone field.
      if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
        showProgress();
        if (!"BIND_DEVICE".equals(jumpType)) {
          presenter.sendSms("SET_PAY_PWD");
        } else {
          presenter.sendSms("BIND_DEVICE");
        }
      } else {
        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bind_user);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    // FLAG_SECURE keeps the window out of screenshots and screen recordings.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    toolbar = ToolbarUtils.setupToolbar(this);
    titleView = ToolbarUtils.getTitleView(this);
    titleView.setText("本人身份验证");
    ToolbarUtils.setBackIcon(this, R.drawable.e10_back_btn);
    // The presenter is created and attached once per instance and released in onDestroy.
    if (presenter == null) {
      presenter = new UserInfoPresenter();
      presenter.attach(this);
    }
    sendCodeView = findViewById(R.id.phone_code_tv);
    phoneEdit = findViewById(R.id.phone_num_et);
    codeEdit = findViewById(R.id.phone_code_et);
    sureButton = findViewById(R.id.sure_btn);
    sendCodeView.setOnClickListener(this);
    sureButton.setOnClickListener(this);
    nameEdit = findViewById(R.id.name_et);

    // Name and phone are display-only and come from the server rather than user input.
    phoneEdit.setClickable(false);
    phoneEdit.setEnabled(false);
    phoneEdit.setFocusable(false);
    phoneEdit.setFocusableInTouchMode(false);
    nameEdit.setClickable(false);
    nameEdit.setEnabled(false);
    nameEdit.setFocusable(false);
    nameEdit.setFocusableInTouchMode(false);
    phoneEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Resets the countdown when the phone changes to a different value of the same length,
        // e.g. an 11-character mask replaced by another 11-character mask.
        if (!TextUtils.isEmpty(sentPhone) && sentPhone.length() == phoneEdit.getText().toString().length() && !sentPhone.equals(phoneEdit.getText().toString())) {
          CaptchaCountdown.resetCountdown();
        }
      }
    });
    if (getIntent() != null) {
      title = getIntent().getStringExtra("");
      if (!TextUtils.isEmpty(title)) {
        titleView.setText(title);
      }
      // jumpType is read before the post below, so it is set by the time any callback branches on
      // it.
      jumpType = getIntent().getStringExtra("JUMPTYPE");
    }
    showProgress();
    // request the user info with the SDK token
    String sdkToken = GlobalInfo.getSDKToken(this);
    // The dialog shown just above stays up until onUserInfo, or the failure branch of
    // onOpenPrepay, dismisses it.
    presenter.getDispatcher().post(presenter.store, OpenPrepayAction.class, sdkToken);

  }

  @Override
  protected void onDestroy() {
    // Detaching, dismissing the dialog and stopping the countdown keep nothing tied to the
    // destroyed window.
    super.onDestroy();
    presenter.detach();
    dismissProgress();
    CaptchaCountdown.stopCountdown();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow closes the screen.
      case android.R.id.home:
        finish();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A code must be retyped after every return to this screen.
    codeEdit.setText("");
  }
}

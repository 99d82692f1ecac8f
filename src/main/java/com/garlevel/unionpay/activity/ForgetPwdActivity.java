/*
 * Resets the pay password after SMS verification. onCreate wires the fields and asks the presenter
 * for user info, and onUserInfo fills the read-only masked phone. The send button requests a
 * SET_PAY_PWD code; onSmsSent keeps the captcha id and the phone shown then and starts the
 * countdown. Confirm validates the code and both password fields, shows a progress dialog and
 * calls checkSms. onSmsChecked hands the new password and serial to setPwd, and onPwdSet closes
 * the dialog and, on success, the screen.
 */
package com.garlevel.unionpay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlevel.unionpay.R;
import com.garlevel.unionpay.activity.view.UserInfoView;
import com.garlevel.unionpay.presenter.UserInfoPresenter;
import com.garlevel.unionpay.service.response.UserInfoResponse;
import com.garlevel.unionpay.utils.CaptchaCountdown;
import com.garlevel.unionpay.utils.ClickUtils;
import com.garlevel.unionpay.utils.ToolbarUtils;
import com.garlevel.walletcore.common.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener, UserInfoView {

  private Toolbar toolbar;
  private TextView titleView;
  /**
   * New password; its watcher strips spaces as they are typed, and its content is read again in
   * onSmsChecked.
   */
  EditText passwordEdit;
  EditText phoneEdit;
  private EditText codeEdit;
  private ImageView passwordIcon;
  /**
   * Repeat of the new password; it must equal passwordEdit exactly before confirm proceeds.
   */
  EditText passwordCheckEdit;
  private ImageView passwordCheckIcon;
  private TextView sendCodeView;
  private Button sureButton;

  private UserInfoPresenter presenter;
  private boolean codeSent = false;
  /**
   * Phone captured at the last successful send and cleared on a failed one; checkSms uses it and
   * the phone watcher compares against it.
   */
  String sentPhone = "";
  /**
   * Stays empty until a send succeeds, which blocks confirm.
   */
  private String captchaId = "";
  private String phoneNum;
  private String verifyCode;

  private ProgressDialog progressDialog;

  /**
   * Each call creates a new dialog and replaces the stored reference.
   */
  private void showProgress() {
    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    progressDialog.setMessage("加载中");
    progressDialog.show();
  }

  /**
   * Also called when no dialog was shown, e.g. after the fetchUserInfo in onCreate, and then does
   * nothing.
   */
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Hides the keyboard only when a focused view can supply a window token and the window isn't
   * already set to hide it.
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
    Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSmsChecked(String errorMsg, String serial) {

    if (errorMsg == null) {
      // The new password goes to setPwd as PAY_PWD; the dialog stays up until onPwdSet reports
      // the final result.
      presenter.setPwd(passwordEdit.getText().toString(), serial, "PAY_PWD");
    } else {
      dismissProgress();
      Toast.makeText(this, errorMsg + "", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onOpenPrepay(String errorMsg, String token) {
  }

  @Override
  public void onPwdSet(String errorMsg) {
    dismissProgress();
    if (errorMsg == null) {
      Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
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

      // Checks run in order and stop at the first failure with one toast, so a form with several
      // problems reports only the earliest.
      if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        return;
      }

      if (TextUtils.isEmpty(captchaId)) {
        Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
        return;
      }

      if (CommonUtils.isEmpty(codeEdit.getText().toString())) {
        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        return;
      }

      if (CommonUtils.isEmpty(this.passwordEdit.getText().toString())) {
        Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        return;
      }

      if (CommonUtils.isEmpty(this.passwordCheckEdit.getText().toString())) {
        Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        return;
      }
      // Rejects fewer than 8 characters, e.g. a 7-character entry.
      if (this.passwordEdit.getText().toString().length() < 8) {
        Toast.makeText(this, "密码必须大于等于8位,小于等于16位", Toast.LENGTH_SHORT).show();
        return;
      }

      // With find, any single digit passes: abc12345 passes, abcdefgh fails.
      String regExOnlyDigits = "[0-9]+";
      Pattern digitPattern = Pattern.compile(regExOnlyDigits);
      String digitCheckText = this.passwordEdit.getText().toString();

      Matcher ma = digitPattern.matcher(digitCheckText);

      if (!ma.find()) {
        Toast.makeText(this, "密码必须包含数字和字母", Toast.LENGTH_SHORT).show();
        return;
      }
      // With matches, the whole text must match, which the surrounding .* allows whenever one
      // ASCII letter appears: 12345678 fails, 1234567a passes.
      String regExOnlyLetters = ".*[a-zA-Z]+.*";
      Pattern p = Pattern.compile(regExOnlyLetters);
      String letterCheckText = this.passwordEdit.getText().toString();

      Matcher m = p.matcher(letterCheckText);
      if (!m.matches()) {
        Toast.makeText(this, "密码必须包含数字和字母", Toast.LENGTH_SHORT).show();
        return;
      }

      // Compared after the digit and letter checks, so a mismatch is reported only for an
      // otherwise valid password.
      if (!this.passwordEdit.getText().toString().equals(this.passwordCheckEdit.getText().toString())) {
        Toast.makeText(this, "两次输密不一致", Toast.LENGTH_SHORT).show();
        return;

      }

      // checkSms gets sentPhone rather than the current field text.
      phoneNum = phoneEdit.getText().toString();
      verifyCode = codeEdit.getText().toString();
      showProgress();
      // Sent with SET_PAY_PWD; onSmsChecked then runs the password verification.
      presenter.checkSms(sentPhone, captchaId,
          verifyCode, "SET_PAY_PWD");

    } else if (v.getId() == R.id.phone_code_tv) {
      if (ClickUtils.isFastDoubleClick()) {
        return;
      }
      // The phone comes from user info, so sending waits until onUserInfo has filled it.
      if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
        showProgress();
        presenter.sendSms("SET_PAY_PWD");
      } else {
        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
      }
    } else if (v.getId() == R.id.password_iv) {
      // The icon's current background tells the state: the can_see image means the text is
      // visible, so the tap masks it; any other image unmasks it.
      if (passwordIcon.getBackground().getConstantState().equals(getDrawable(R.drawable.can_see).getConstantState())) {
        passwordIcon.setBackgroundResource(R.drawable.cant_see);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      } else {
        passwordIcon.setBackgroundResource(R.drawable.can_see);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      }
      // Puts the cursor at the end of the text after the display mode changes.
      passwordEdit.setSelection(passwordEdit.getText().length());
    } else if (v.getId() == R.id.password_check_iv) {
      if (passwordCheckIcon.getBackground().getConstantState().equals(getDrawable(R.drawable.can_see).getConstantState())) {
        passwordCheckIcon.setBackgroundResource(R.drawable.cant_see);
        passwordCheckEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      } else {
        passwordCheckIcon.setBackgroundResource(R.drawable.can_see);
        passwordCheckEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      }
      passwordCheckEdit.setSelection(passwordCheckEdit.getText().length());
    }


  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forget_pwd);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // FLAG_SECURE keeps the password screen out of screenshots and screen recordings.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    toolbar = ToolbarUtils.setupToolbar(this);
    titleView = ToolbarUtils.getTitleView(this);
    titleView.setText("忘记支付密码");
    // Created and attached once per instance and detached in onDestroy.
    if (presenter == null) {
      presenter = new UserInfoPresenter();
      presenter.attach(this);
    }
    passwordIcon = findViewById(R.id.password_iv);
    passwordCheckIcon = findViewById(R.id.password_check_iv);
    passwordCheckEdit = findViewById(R.id.password_check_et);
    passwordEdit = findViewById(R.id.password_et);
    sendCodeView = findViewById(R.id.phone_code_tv);
    phoneEdit = findViewById(R.id.phone_num_et);
    codeEdit = findViewById(R.id.phone_code_et);
    sureButton = findViewById(R.id.sure_btn);
    passwordIcon.setOnClickListener(this);
    passwordCheckIcon.setOnClickListener(this);
    sendCodeView.setOnClickListener(this);
    sureButton.setOnClickListener(this);

    // Only the phone is read-only; both password fields and the code field stay editable.
    phoneEdit.setClickable(false);
    phoneEdit.setEnabled(false);
    phoneEdit.setFocusable(false);
    phoneEdit.setFocusableInTouchMode(false);

    passwordCheckEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes every space and puts the cursor where the change began, e.g. typing a space
        // after abc yields abc with the cursor at 3; the setText fires the watcher again, but with
        // no space left it stops there.
        if (s.toString().contains(" ")) {
          String[] parts = s.toString().split(" ");
          String joined = "";
          for (int i = 0; i < parts.length; i++) {
            joined += parts[i];
          }
          passwordCheckEdit.setText(joined);
          passwordCheckEdit.setSelection(start);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same space stripping as the repeat field, so the two values compare without spaces.
        if (s.toString().contains(" ")) {
          String[] parts = s.toString().split(" ");
          String joined = "";
          for (int i = 0; i < parts.length; i++) {
            joined += parts[i];
          }
          passwordEdit.setText(joined);
          passwordEdit.setSelection(start);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    phoneEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Resets the countdown when the phone changes to a different value of the same length as
        // the one a code was sent to.
        if (!TextUtils.isEmpty(sentPhone) && sentPhone.length() == phoneEdit.getText().toString().length() && !sentPhone.equals(phoneEdit.getText().toString())) {
          CaptchaCountdown.resetCountdown();
        }
      }
    });

    // Fetched without a progress dialog, so onUserInfo's dismissProgress finds none.
    presenter.fetchUserInfo();

  }

  @Override
  protected void onDestroy() {
    // Detaches the presenter and stops the countdown started by onSmsSent.
    super.onDestroy();
    presenter.detach();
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

  /**
   * Every entry field is cleared on each resume; the read-only phone keeps the mask from user info.
   */
  @Override
  protected void onResume() {
    super.onResume();
    passwordCheckEdit.setText("");
    passwordEdit.setText("");
    codeEdit.setText("");

  }
}

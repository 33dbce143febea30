/*
 * Runs the phone-number login screen. The user types a number, requests an SMS code, and submits
 * number plus code through AccountManager, whose results come back as messages on this activity's
 * main-looper handler. While the user types, HistoryStore is queried on a worker thread for
 * numbers entered before, and matches appear in a card list; sending a login request saves the
 * number there. VerifyCodeButton counts down after each code is sent, and once a countdown expires
 * the next request asks for a voice code instead. An incoming SMS that carries the required marker
 * fills the code field, and a fetched AppInfo supplies the logo and the agreement links.
 */
package com.quavafen.account;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.b.HistoryStore;
import com.gardetor.xiongxionghua.tracking.ProgressDialogUtil;
import com.gardetor.xiongxionghua.tracking.StatusBarUtil;
import com.gardetor.xiongxionghua.widget.ThemeButton;
import com.gardetor.xiongxionghua.widget.ThemeButtonLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.AppConfigApi;
import com.quavafen.AppInfo;
import com.quavafen.account.adapter.PhoneListAdapter;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.activity.SmsReceiveActivity;
import com.quavafen.base.net.BusinessJsonRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.res.KeyboardUtils;
import com.quavafen.res.PhoneValidator;
import com.quavafen.statistics.StatisticsReporter;
import com.common.log.Logger;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 登录页面
 *
 */
public class LoginActivity extends SmsReceiveActivity implements View.OnClickListener {

    /* 号码建议查询结果消息 */
    public static final int MSG_SUGGESTIONS = 1118481;

    private EditText phoneInput; // 手机号码输入框
    private EditText verifyInput; // 验证码输入框
    private ThemeButton loginButton; // 登录/注册按钮
    private ThemeButtonLayout loginButtonLayout;
    private TextView voiceTips;
    private ImageView logoView;

    private VerifyCodeButton verifyCodeButton;

    /**
     * Built in setupHandler on the main looper and registered with AccountManager. onDestroy
     * unregisters it and sets it to null, and the worker tasks read that null as the signal to
     * drop their result.
     */
    private Handler handler; // 异步消息处理器

    /**
     * Set by the phone TextWatcher when the field is empty or has 11 or more characters.
     * showSuggestions reads it and keeps the card hidden while it is true.
     */
    private boolean phoneNumberReady; // 为true时不显示号码建议

    private ImageView clearPhoneButton;
    /**
     * Only the countdown timeout listener sets this, and nothing here resets it. After the first
     * expired countdown, every later code request sends type 3 and the button shows the timed-out
     * label for the rest of this activity.
     */
    private boolean codeTimedOut = false;

    private RecyclerView recyclerView;
    private PhoneListAdapter suggestionAdapter;
    private CardView suggestionCard;
    private PhoneSelectListener suggestionListener;

    private TextView protocolText;
    private AppInfo protocolInfo;
    /**
     * Both worker tasks read this field. savePhoneIfNew sets it to null after its save, so
     * loadSuggestions does nothing from then on.
     */
    private HistoryStore phoneStore;

    public interface PhoneSelectListener {
        void onPhoneSelected(String phoneNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);
        initViews();
        setupHandler();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.phone);
        verifyInput = (EditText) findViewById(R.id.verify);
        loginButton = (ThemeButton) findViewById(R.id.login);
        loginButtonLayout = (ThemeButtonLayout) findViewById(R.id.tl_login);
        voiceTips = (TextView) findViewById(R.id.voice_tips);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_delete);
        suggestionCard = (CardView) findViewById(R.id.card_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        verifyCodeButton = (VerifyCodeButton) findViewById(R.id.get_verify);
        // When a countdown runs out, the flag is recorded for requestVerifyCode and
        // getVerifyButtonText, and the voice-code hint is shown.
        verifyCodeButton.setTimeListener(new VerifyCodeButton.TimeoutListener() {
            @Override
            public void onTimeout() {
                codeTimedOut = true;
                if (voiceTips != null) {
                    voiceTips.setVisibility(View.VISIBLE);
                }
            }
        });

        phoneStore = new HistoryStore(getApplicationContext());


        findViewById(R.id.iv_close).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The button and the layout that wraps it both lead to the same login branch in onClick.
        loginButtonLayout.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        setupKeyboardListener();
        setupPhoneInput();
        loadProtocol();

        StatisticsReporter.getInstance().reportEvent("Login", "view", "login_page", -1, "");
        StatusBarUtil.setStatusBarColor(getWindow(), 0xFFFFFFFF);
    }

    private void setupPhoneInput() {
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneNumber = s.toString();
                // Example: "138" has 3 characters, so the list stays eligible and the clear button
                // shows. An empty field or 11 characters hides both. The query still runs in every
                // case, and showSuggestions keeps the card hidden while phoneNumberReady is true.
                if (phoneNumber.length() >= 11 || phoneNumber.length() == 0) {
                    // 号码为空或已输满，隐藏建议列表
                    suggestionCard.setVisibility(View.GONE);
                    clearPhoneButton.setVisibility(View.GONE);
                    phoneNumberReady = true;
                } else {
                    // 号码未输完整
                    phoneNumberReady = false;
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
                loadSuggestions(phoneNumber.trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each new PhoneListAdapter gets this listener. Picking a number fills the field and puts
        // the cursor at its end, which fires the TextWatcher again with the full number.
        suggestionListener = new PhoneSelectListener() {
            @Override
            public void onPhoneSelected(String phoneNum) {
                phoneInput.setText(phoneNum);
                phoneInput.setSelection(phoneNum.length());
            }
        };
    }

    /**
     * Queries earlier numbers on a new worker thread and hands the list to the handler as
     * MSG_SUGGESTIONS.
     */
    private void loadSuggestions(final String phone) {
        if (phoneStore != null) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // handler is null after onDestroy, so late queries are dropped instead of
                    // delivered. phoneStore is read once, since a save worker may null it.
                    Handler target = handler;
                    HistoryStore store = phoneStore;
                    if (store != null && target != null) {
                        Message msg = target.obtainMessage();
                        msg.what = MSG_SUGGESTIONS;
                        msg.obj = store.queryPhones(phone);
                        if (handler != null) {
                            // dispatchMessage runs handleMessage right here on the worker thread
                            // instead of queuing it. That is why showSuggestions moves to the UI
                            // thread itself.
                            target.dispatchMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called after a login request is sent. It inserts the number only when HistoryStore does not
     * already hold it, so repeated logins with the same number add just one row.
     */
    private void savePhoneIfNew(final String phone) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HistoryStore store = phoneStore;
                if (store != null) {
                    boolean has = store.hasPhone(phone);
                    Logger.debug(has);

                    if (!has) {
                        ContentValues values = new ContentValues();
                        values.put("phone", phone);
                        store.insert(values);
                    }

                    // Once this field is null, suggestion lookups end for the rest of this
                    // activity, because loadSuggestions and later saves both skip a null store.
                    phoneStore = null;
                }
            }
        });
    }

    /**
     * Shows or hides the logo based on the gap between the root view height and the visible frame,
     * checked again on every global layout pass.
     */
    private void setupKeyboardListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                final int screenHeight = decorView.getRootView().getHeight();
                // Example: a 1920 px root with a visible frame ending at 1180 gives 740. If that
                // exceeds the KeyboardUtils threshold, the keyboard counts as open and the logo is
                // hidden.
                int keyboardHeight = screenHeight - rect.bottom;
                if (keyboardHeight <= KeyboardUtils.getKeyboardHeight(LoginActivity.this)) {
                    // 软键盘收起，显示logo
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    // 软键盘弹出，隐藏logo
                    logoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches AppInfo asynchronously. Until it arrives, the protocol line keeps its layout state,
     * and if the fetch fails the line is hidden.
     */
    private void loadProtocol() {
        protocolText = (TextView) findViewById(R.id.protocol);
        AppConfigApi.getInstance().fetchAppInfo(new AppConfigApi.AppInfoListener() {
            @Override
            public void onSuccess(AppInfo info) {
                protocolInfo = info;
                if (protocolInfo != null) {
                    final String allText = getString(R.string.ai, protocolInfo.getAppName());
                    // The fetched logo URL replaces whatever logoView showed from the layout.
                    ImageLoader.getInstance().displayImage(protocolInfo.getLogoUrl(), logoView);
                    // With neither URL present there is nothing to link, so the whole line is
                    // hidden. If either URL is present, both spans are built.
                    if (TextUtils.isEmpty(protocolInfo.getPrivacyUrl())
                            && TextUtils.isEmpty(protocolInfo.getUserAgreementUrl())) {
                        protocolText.setVisibility(View.GONE);
                    } else {
                        protocolText.setVisibility(View.VISIBLE);

                        final String protocolStr = getResources().getString(R.string.ah);
                        final String privacyStr = getResources().getString(R.string.ag);

                        // The span positions come from finding the two link labels inside the
                        // formatted sentence, so the R.string.ai text must contain the R.string.ah
                        // and R.string.ag texts. Each label gets a link span and a colour span
                        // over the same range.
                        final int start = allText.indexOf(protocolStr);
                        final int end = allText.indexOf(privacyStr);
                        SpannableString ss = new SpannableString(allText);
                        ss.setSpan(
                                new URLSpan(protocolInfo.getUserAgreementUrl(), protocolStr),
                                start, start + protocolStr.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE); // protocol

                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bk)),
                                start, start + protocolStr.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 颜色

                        ss.setSpan(
                                new URLSpan(protocolInfo.getPrivacyUrl(), privacyStr),
                                end, end + privacyStr.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE); // privacy
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bk)),
                                end, end + privacyStr.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 颜色

                        protocolText.setText(ss); // 设置内容
                        // Without LinkMovementMethod the spans would still draw, but taps would
                        // not reach them.
                        protocolText.setMovementMethod(LinkMovementMethod.getInstance()); // 设置可点击连接
                    }
                }
            }

            @Override
            public void onError(String msg) {
                protocolText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the code field from an SMS whose sender is non-blank and whose body holds the marker.
     * The first run of digits in the body becomes the code, and the cursor goes to its end.
     */
    @Override
    protected void onSmsReceived(String number, String body) {
        if (LoginValidator.hasRequiredMarker(number, body)) {
            final String validateCode = LoginValidator.extractDigits(body);
            if (validateCode != null && !TextUtils.isEmpty(validateCode.trim())
                    && verifyInput != null) {
                verifyInput.setText(validateCode);
                verifyInput.setSelection(validateCode.length());
            }
        }
    }

    /**
     * 配置{@link #handler}并注册到AccountManager.
     */
    private void setupHandler() {
        // Runs on the main looper for messages that AccountManager sends. MSG_SUGGESTIONS instead
        // arrives through dispatchMessage on a worker thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final Context applicationContext = getApplicationContext();

                switch (msg.what) {
                    // Login result: arg1 0 means success and 1 means failure. Any other arg1 value
                    // only restores the button.
                    case 11001:
                        loginButtonLayout.setProgressBarVisible(false);
                        loginButtonLayout.setEnabled(true);
                        if (msg.arg1 == 0) {
                            // 登录成功
                            Toast.makeText(applicationContext, R.string.ab, Toast.LENGTH_SHORT).show();
                            final Object result = msg.obj;

                            // A non-empty String in obj is opened as a jump URL before the
                            // activity finishes.
                            if (result instanceof String && !TextUtils.isEmpty((String) result)) {
                                JumpLauncher.launchUrlWithoutCallback(LoginActivity.this, (String) result);
                            }

                            StatisticsReporter.getInstance().reportEvent("Login", "State", "loginSuccess", -1, "");
                            finish();
                        } else if (msg.arg1 == 1) {
                            // 登录失败
                            Toast.makeText(applicationContext, R.string.a_, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // 11005 repeats the button reset that 11002 does, then falls through to show
                    // the same network error.
                    case 11005:
                        loginButtonLayout.setProgressBarVisible(false);
                        loginButtonLayout.setEnabled(true);
                        // 继续执行下一分支
                    case 11002:
                        loginButtonLayout.setProgressBarVisible(false);
                        loginButtonLayout.setEnabled(true);
                        NetErrorHandler.showError(getApplicationContext(), msg.obj,
                                getString(R.string.a9));
                        break;
                    case 11006:
                        ProgressDialogUtil.dismissProgress(LoginActivity.this);
                        break;
                    // Code-send result: the button is always stopped and re-enabled first, and
                    // only STATUS_OK restarts the countdown. After a failure the button is ready
                    // for another try.
                    case 11026:
                        ProgressDialogUtil.dismissProgress(LoginActivity.this);

                        final int sendStatus = msg.arg1;
                        if (verifyCodeButton != null) {
                            verifyCodeButton.stopWithText(getVerifyButtonText());
                        }
                        // 区分以下情况成功发送了没
                        switch (sendStatus) {
                            case BusinessJsonRequest.STATUS_OK:
                                // arg2 3 equals the type that requestVerifyCode sends after an
                                // expired countdown. In that case obj holds the number shown in
                                // the voice-code dialog, and no toast appears.
                                if (msg.arg2 == 3) {
                                    final String voiceDialogPhoneNum = msg.obj == null ? null
                                            : String.valueOf(msg.obj);
                                    showVoiceCodeDialog(voiceDialogPhoneNum);
                                    StatisticsReporter.getInstance().reportEvent("Login",
                                            "click", "GetVoiceCode", -1, "");
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.al,
                                            Toast.LENGTH_SHORT).show();
                                }

                                if (verifyCodeButton != null) {
                                    verifyCodeButton.startCountdown();
                                }
                                break;
                            case BusinessJsonRequest.STATUS_TOKEN_INVALID:
                            case BusinessJsonRequest.STATUS_TOKEN_EXPIRED:
                            case BusinessJsonRequest.STATUS_INVALID_PARAM:
                            case BusinessJsonRequest.STATUS_FAILED:
                                Toast.makeText(getApplicationContext(), R.string.ak,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), R.string.ac,
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    // Network failure while sending a code: the error is shown and the button is
                    // re-enabled without a countdown.
                    case 11027:
                        ProgressDialogUtil.dismissProgress(LoginActivity.this);
                        NetErrorHandler.showError(getApplicationContext(), msg.obj);
                        if (verifyCodeButton != null) {
                            verifyCodeButton.stopWithText(getVerifyButtonText());
                        }
                        break;
                    case MSG_SUGGESTIONS:
                        showSuggestions((List<String>) msg.obj);
                        break;
                }
            }
        };

        // 注册接收账号事件的Handler
        AccountManager manager = AccountManager.getInstance();
        // The same handler is registered under keys 1, 2 and 10, and onDestroy removes it with a
        // single unregisterHandler call.
        manager.registerHandler(1, handler);
        manager.registerHandler(2, handler);
        manager.registerHandler(10, handler);
    }

    /**
     * 显示号码建议
     */
    private void showSuggestions(final List<String> mobilePhones) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is installed for each query result, even when the card stays
                // hidden, so the list always matches the latest text.
                if (mobilePhones.size() > 0 && !phoneNumberReady) {
                    suggestionCard.setVisibility(View.VISIBLE);
                } else {
                    suggestionCard.setVisibility(View.GONE);
                }
                suggestionAdapter = new PhoneListAdapter(mobilePhones, suggestionListener);
                recyclerView.setAdapter(suggestionAdapter);
            }
        });
    }

    /**
     * Builds the message from R.string.ap. When a number was given, it inserts R.string.aq filled
     * with that number; otherwise it inserts an empty string.
     */
    private void showVoiceCodeDialog(String voiceDialogPhoneNum) {
        String description = "";
        if (voiceDialogPhoneNum != null && !TextUtils.isEmpty(voiceDialogPhoneNum)) {
            description = String.format(getString(R.string.aq), voiceDialogPhoneNum);
        }
        final String tips = String.format(getString(R.string.ap), description);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ar);
        builder.setMessage(tips);
        builder.setNegativeButton(R.string.ao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取验证码按钮文字
     */
    private String getVerifyButtonText() {
        return codeTimedOut ? getString(R.string.ad) : getString(R.string.af);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is unregistered before the field is cleared, so AccountManager stops sending
        // here and worker tasks that read handler find it null.
        AccountManager.getInstance().unregisterHandler(handler);
        handler = null;

        if (verifyCodeButton != null) {
            // release ends the countdown loop after its current sleep and drops the button's
            // handler and listener, so the thread stops posting to this screen.
            verifyCodeButton.release();
            verifyCodeButton = null;
        }
    }

    @Override
    public void onClick(View v) {
        final Context applicationContext = getApplicationContext();
        switch (v.getId()) {
            case R.id.iv_close:
                StatisticsReporter.getInstance().reportEvent("Login", "click",
                        "LoginPage_Close", -1, "");
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the field fires the TextWatcher with an empty string, which hides the
                // clear button and the suggestions.
                phoneInput.setText(null);
                break;
            case R.id.get_verify:
                // 获取验证码
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                requestVerifyCode();
                StatisticsReporter.getInstance()
                        .reportEvent("Login", "click", "GetCode", -1,
                                "");
                break;
            case R.id.login:
            case R.id.tl_login:
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                if (phoneInput != null && verifyInput != null) {
                    final String pwd;
                    final String msisdn;

                    final Editable editablePhone = phoneInput.getEditableText();
                    msisdn = editablePhone == null ? null : editablePhone.toString();
                    final Editable editablePwd = verifyInput.getText();
                    pwd = editablePwd == null ? null : editablePwd.toString();

                    // The phone text is passed as both the number and its confirmation, and no
                    // code confirmation is requested. So the only checks that can fail are the
                    // empty and format checks on the number and the empty check on the code.
                    if (LoginValidator.validateLogin(applicationContext, true,
                                pwd, false, true, msisdn, msisdn)) {
                            // 验证码登录
                            AccountManager.getInstance().loginWithCode(msisdn, pwd);
                            AccountManager.getInstance().setMode(AccountManager.TYPE_LOGIN);
                            // 记录登录过的号码
                            savePhoneIfNew(msisdn);

                            // The button stays disabled with its progress bar showing until the
                            // handler receives 11001, 11002 or 11005.
                            loginButtonLayout.setProgressBarVisible(true);
                            loginButtonLayout.setEnabled(false);
                        }
                    // This event is reported on every tap that reaches here, whether or not
                    // validation passed.
                    StatisticsReporter.getInstance().reportEvent("Login", "click", "LoginPage_Login", -1, "");
                }
                break;
        }
    }

    /**
     * 请求发验证码
     */
    private void requestVerifyCode() {
        final String phone = phoneInput.getText().toString();

        if (TextUtils.isEmpty(phone.trim())) {
            LoginValidator.showEmptyPhoneToast(LoginActivity.this);
        } else {
            if (PhoneValidator.isValidPhone(phone)) {
                // 获取验证码,增加dialog
                ProgressDialogUtil.showProgress(LoginActivity.this);
                verifyCodeButton.setEnabled(false);
                // The button stays disabled until 11026 or 11027 arrives. Type 3 is sent once any
                // countdown has expired, and 1 otherwise.
                AccountManager.getInstance().sendVerificationCode(phone, codeTimedOut ? 3 : 1);
            } else {
                // 手机号格式错误
                LoginValidator.showInvalidPhoneToast(getApplicationContext());
            }
        }
    }
}

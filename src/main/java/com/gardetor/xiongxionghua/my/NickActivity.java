/*
 * Screen for editing the nickname. It prefills the current nickname from AccountManager and
 * returns the trimmed new one to the caller as the EXTRA_NICK extra with RESULT_OK. It does not
 * save the nickname itself, and back returns RESULT_CANCELED.
 */
package com.gardetor.xiongxionghua.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.service.AccountManager;

/**
 * 修改昵称：保存时以String extra "nick"返回RESULT_OK
 */
public class NickActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_NICK = "nick";

    /** 与对话框修改一致，昵称最多16个字 */
    static final int MAX_LENGTH = 16;

    private EditText nickInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_nick);
        nickInput = (EditText) findViewById(R.id.et_nick);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // With no user info, or an empty nickname, the field starts empty.
        String nick = userInfo != null ? userInfo.getNickName() : null;
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
            // Puts the cursor at the end, capped at 16: for a 20-character nickname the cursor
            // goes to 16.
            nickInput.setSelection(Math.min(nick.length(), MAX_LENGTH));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_save:
                Editable editable = nickInput.getText();
                // Trimming means a nickname of only spaces counts as empty.
                String nick = editable == null ? "" : editable.toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    // An empty nickname shows a toast and keeps the screen open, with no result
                    // set.
                    Toast.makeText(getApplicationContext(), R.string.d9, Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_NICK, nick);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}

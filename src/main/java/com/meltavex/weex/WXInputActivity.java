/*
 * Full-screen text editor started from a script. createIntent stores the result callback in a
 * static field and passes the initial text and hint as extras. onCreate fills the editor and keeps
 * the send button enabled only while the text is non-empty. Send reports confirm, a tap on the
 * blank frame reports dismiss, and onDestroy reports dismiss for any other finish. Each path
 * clears the static callback, so at most one report is made per opening.
 */
package com.meltavex.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.weex.R;

/**
 * Native text input screen; the entered text is reported through
 * {@link InputResultCallback} on send or on dismiss.
 */
public class WXInputActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_HINT_TEXT = "hint_text";

    public static Intent createIntent(Context context, String hint, String text, InputResultCallback inputResultCallback) {
        // Static, so only one callback can be pending. Creating a second intent before the first
        // screen reports replaces it.
        WXInputActivity.callback = inputResultCallback;
        Intent intent = new Intent(context, WXInputActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_HINT_TEXT, hint);
        // Needed because callers start this screen from a plain Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private EditText editText;
    private ImageView sendButton;

    @Override
    public void onClick(View view) {
        // The callback is cleared after reporting, so onDestroy does not also report a dismissal.
        if (view.getId() == R.id.send) {
            String content = editText.getText().toString();
            if (callback != null) {
                callback.onConfirm(content);
                callback = null;
            }
            finish();
        } else if (view.getId() == R.id.editor) {
            editText.requestFocus();
        } else if (view.getId() == R.id.frame_blank) {
            String content = editText.getText().toString();
            if (callback != null) {
                callback.onDismiss(content);
                callback = null;
            }
            finish();
        }
    }

    public interface InputResultCallback {
        void onConfirm(String textContent);
        void onDismiss(String textContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        this.sendButton = findViewById(R.id.send);
        this.editText = findViewById(R.id.editor);

        sendButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        findViewById(R.id.frame_blank).setOnClickListener(this);

        // from intent
        Intent intent = getIntent();
        String hintText = null;
        String text = null;
        if(intent!=null){
            text = intent.getStringExtra(EXTRA_TEXT);
            hintText = intent.getStringExtra(EXTRA_HINT_TEXT);
        }
        if(!TextUtils.isEmpty(hintText)){
            editText.setHint(hintText);
        }
        // An empty initial text starts with send disabled, so an empty confirm cannot be sent
        // until text is typed.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        } else {
            sendButton.setEnabled(false);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluated on every edit: clearing the field disables send again.
                String txt = charSequence.toString();
                if(!TextUtils.isEmpty(txt)){
                    sendButton.setEnabled(true);
                }else{
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText.requestFocus();
    }

    /**
     * Shared by all instances of this screen and set only in createIntent.
     */
    private static InputResultCallback callback;

    @Override
    protected void onDestroy(){
        // Back press or a system finish arrives here with callback still set and is reported as a
        // dismissal. A configuration change keeps it for the recreated screen.
        String content = editText.getText().toString();
        if (callback != null && isFinishing()) {
            callback.onDismiss(content);
            callback = null;
        }

        // Hides the soft keyboard so it does not stay open after the screen closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }
}

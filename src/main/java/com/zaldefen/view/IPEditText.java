/*
 * Four-field entry for a dotted IPv4 address. Each field's TextWatcher passes the typed text to
 * one shared IPTextHelper and stores the cleaned segment in its ip field. The cleaned segment is
 * written back into the field, and focus moves on when the helper reports the segment complete.
 * Pressing delete in an empty field moves focus back. Focus moves and change callbacks happen only
 * while focusValid is true, and getIpText joins the four stored segments.
 */
package com.zaldefen.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;

public class IPEditText extends LinearLayout {

    /**
     * Cleaned segments, kept in step with the fields by the watchers. getIpText returns null while
     * any of them is empty.
     */
    public String ipFirst = "";
    public String ipSecond = "";
    public String ipThird = "";
    public String ipFourth = "";

    public final EditText firstText;
    public final EditText secondText;
    public final EditText thirdText;
    public final EditText fourthText;
    public IpEditTextWatcher watcher;
    /**
     * One helper is shared by all four watchers. Each watcher reads getTempIp right after its own
     * isFocusInNextBtn call, so the value read belongs to the field that just changed.
     */
    public final IPTextHelper textHelper = new IPTextHelper();

    /**
     * Starts false, so until setFocusValid(true) there are no focus jumps or watcher callbacks,
     * though text is still cleaned and stored.
     */
    public boolean focusValid = false;


    public IPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.ip_text_layout, this);
        firstText = view.findViewById(R.id.Fist_Text);
        secondText = view.findViewById(R.id.Second_Text);
        thirdText = view.findViewById(R.id.Third_Text);
        fourthText = view.findViewById(R.id.Four_Text);
        // Listeners are attached only after all four fields are bound, since each watcher refers
        // to the next field.
        setIPEditTextListener();
    }

    public interface IpEditTextWatcher {
        void change();
    }

    public void setFocusValid(boolean focusValid) {
        this.focusValid = focusValid;
    }

    public void setIPEditTextListener() {
        firstText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean focusInNextBtn = textHelper.isFocusInNextBtn(s);
                ipFirst = textHelper.getTempIp();
                if (focusInNextBtn && focusValid) {
                    secondText.setFocusable(true);
                    secondText.requestFocus();
                }
                notifyWatcher();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces the raw input with the cleaned segment. For example, typing "0" then
                // "05" leaves "5". setTextWithoutWatcher removes this watcher during the rewrite,
                // so the rewrite does not re-enter onTextChanged.
                setTextWithoutWatcher(firstText, ipFirst, this);
            }
        });


        secondText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean focusInNextBtn = textHelper.isFocusInNextBtn(s);
                ipSecond = textHelper.getTempIp();
                if (focusInNextBtn && focusValid) {
                    thirdText.setFocusable(true);
                    thirdText.requestFocus();
                }
                notifyWatcher();
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextWithoutWatcher(secondText, ipSecond, this);
            }
        });
        // Delete on the second field returns focus to the first. The first field gets no binding
        // because nothing precedes it.
        bindKeyNavigation(secondText, firstText);

        thirdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean focusInNextBtn = textHelper.isFocusInNextBtn(s);
                ipThird = textHelper.getTempIp();
                if (focusInNextBtn && focusValid) {
                    fourthText.setFocusable(true);
                    fourthText.requestFocus();
                }
                notifyWatcher();
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextWithoutWatcher(thirdText, ipThird, this);
            }
        });
        bindKeyNavigation(thirdText, secondText);

        fourthText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The completion result is ignored because no field follows the fourth. The call
                // is still needed so getTempIp holds this field's segment.
                textHelper.isFocusInNextBtn(s);
                ipFourth = textHelper.getTempIp();
                notifyWatcher();
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextWithoutWatcher(fourthText, ipFourth, this);
            }
        });

        bindKeyNavigation(fourthText, thirdText);
    }

    public final void bindKeyNavigation(@NonNull EditText deleting, @NonNull EditText previous) {
        deleting.setOnKeyListener((v, keyCode, event) -> handleKey(deleting, previous, v, keyCode, event));
    }

    public final void notifyWatcher() {
        if (focusValid && watcher != null) {
            watcher.change();
        }
    }

    /**
     * Returns false so the key event is not consumed and delete still removes a character from a
     * non-empty field.
     */
    public final boolean handleKey(@NonNull EditText deleting, @NonNull EditText previous, View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            String content = deleting.getText().toString();
            TGLog.d("content = " + content);
            // Deleting in an empty field moves focus back to the previous field
            if (StringUtils.isEmpty(content) && focusValid) {
                previous.setFocusable(true);
                previous.requestFocus();
            }
        }
        return false;
    }

    /**
     * Moving the cursor to the end keeps further typing appended after the rewrite.
     */
    public final void setTextWithoutWatcher(@NonNull EditText editText, String text, TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
        editText.setText(text);
        editText.setSelection(text.length());
        editText.addTextChangedListener(watcher);
    }

    public void setIpEditTextWatcher(IpEditTextWatcher watcher) {
        this.watcher = watcher;
    }

    public String getIpText() {
        if (TextUtils.isEmpty(ipFirst) || TextUtils.isEmpty(ipSecond) || TextUtils.isEmpty(ipThird) || TextUtils.isEmpty(ipFourth)) {
            return null;
        } else {
            return ipFirst + "." + ipSecond + "." + ipThird + "." + ipFourth;
        }
    }

    public void setIpText(String ipStr) {
        if (TextUtils.isEmpty(ipStr) || ipStr == null) {
            return;
        }

        ipStr = ipStr.trim().replace(" ", "");
        String[] split = ipStr.split("\\.");
        if (split.length == 4) {
            firstText.setText(IPTextHelper.getValidIP(split[0]));
            secondText.setText(IPTextHelper.getValidIP(split[1]));
            thirdText.setText(IPTextHelper.getValidIP(split[2]));
            fourthText.setText(IPTextHelper.getValidIP(split[3]));
        }
    }
}

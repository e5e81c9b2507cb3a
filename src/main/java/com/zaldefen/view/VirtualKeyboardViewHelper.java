/*
 * Drives a custom numeric keypad shown in a grid. It builds a fixed 12-key list, keeps the typed
 * text in inputText (at most 8 characters) and, on every tap, reports that whole text together
 * with the current keyboardType to a listener. initVirtualKeyboardView must run before the show,
 * hide or click paths, since they all use keyboardView and keyItems. setCurEditText seeds the text
 * so editing continues from an existing value.
 */
package com.zaldefen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.base.KeyBoardAdapter;
import com.tg.appcommon.android.TGLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualKeyboardViewHelper {
    public interface OnItemClickListener {
        void onClickResult(int keyboardType, String key);
    }

    public String inputText = "";
    public int keyboardType;
    public VirtualKeyboardView keyboardView;
    public ArrayList<Map<String, String>> keyItems;


    public VirtualKeyboardViewHelper() {
        initDefaultKeys();
    }

    /**
     * Hides the system keyboard for the window, then calls EditText.setShowSoftInputOnFocus(false)
     * by reflection so that focusing the field does not open it again. Any failure is printed and
     * ignored.
     */
    public void hideSoftInputMode(@NonNull Activity activity, @NonNull EditText etPassword) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(etPassword, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVirtualKeyboardView() {
        keyboardView.setFocusable(false);
        keyboardView.setFocusableInTouchMode(false);
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * 初始化虚拟键盘
     */
    public void initVirtualKeyboardView(Context context, VirtualKeyboardView keyboardView, final OnItemClickListener listener) {

        this.keyboardView = keyboardView;
        final GridView gv_keyboard = keyboardView.getGridView();
        // Calling this again does nothing once the list exists, so the grid gets the same 12
        // entries built by the constructor.
        initDefaultKeys();
        gv_keyboard.setAdapter(new KeyBoardAdapter(context, keyItems));
        gv_keyboard.setOnItemClickListener((parent, view, position, id) -> onKeyItemClick(listener, parent, view, position, id));
    }

    public void setCurEditText(String value) {
        inputText = value;
    }

    /**
     * Does nothing before a keyboard view is attached. The back area only hides the keypad and
     * leaves its focusable flags unchanged.
     */
    public void showLayoutBack() {
        if (keyboardView !=null) {
            keyboardView.getLayoutBack().setVisibility(View.VISIBLE);
            keyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keyboardView.setVisibility(View.GONE);
                }
            });
        }

    }

    public void showVirtualKeyboardView(int keyboardType) {
        // Stored so each later tap reports which keyboard produced the text.
        this.keyboardType = keyboardType;

        //修改键盘获取焦点
        keyboardView.setFocusable(true);
        keyboardView.setFocusableInTouchMode(true);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public final void initDefaultKeys() {
        // The null check builds the list once. The resulting positions are: 0 to 8 hold "1" to
        // "9", 9 is blank, 10 holds "0" and 11 is blank.
        if (keyItems == null) {
            keyItems = new ArrayList<>();
            for (int i = 1; i < 13; i++) {
                Map<String, String> map = new HashMap<>();
                if (i < 10) {
                    map.put("name", String.valueOf(i));
                } else if (i == 10) {
                    map.put("name", "");
                } else if (i == 11) {
                    map.put("name", String.valueOf(0));
                } else if (i == 12) {
                    map.put("name", "");
                }
                keyItems.add(map);
            }
        }
    }

    public final void onKeyItemClick(OnItemClickListener listener, AdapterView<?> parent, View view, int position, long id) {
        TGLog.d("position = " + position);
        String val = keyItems.get(position).get("name");
        TGLog.d("val = " + val);
        // Positions 0 to 8 and 10 append their digit; for example, "123" plus position 10 gives
        // "1230". A ninth digit is ignored. Position 9 changes nothing.
        if (position < 11 && position != 9) { //点击数字按键
            if (inputText.length() < 8) { //最多显示8位密码
                inputText += val;
            }
        } else { //点击退格键
            // Position 11 deletes the last character, so "1230" becomes "123"; on empty text it
            // does nothing.
            if (position == 11) {
                if (inputText.length() > 0) {//输入值大于0 可执行删除操作
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
            }
        }

        // The listener is called on every tap, even when the text did not change.
        if (listener != null) {
            listener.onClickResult(keyboardType, inputText);
        }

    }

}

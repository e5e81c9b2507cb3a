package com.tg.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.module.appcommon.R;
import com.tg.appcommon.android.ResourcesUtil;

/**
 * Shows one centered custom toast, built on the application Context and reused, so repeated calls
 * update its text instead of creating new toasts.
 */
public class MsgCenterToast {

    public static Context toastContext;
    public static Toast toast;

    public static TextView messageView;

    public static void show(Context context, String message) {
        context = context.getApplicationContext();
        // 1. Check if there's a new context and whether a new Toast is needed
        if (toastContext != context) {
            // If the context has changed, we need to re-create the Toast
            toast = null;
        }

        if (toast == null) {
            // 2. Inflate the custom layout for this Toast
            LayoutInflater inflater = LayoutInflater.from(context);
            //自定义布局
            View layout = inflater.inflate(R.layout.layout_msgtoast, null);
            // 3. Find the TextView in the custom layout to display the message
            messageView = layout.findViewById(R.id.msgtv);

            // 4. Create a new Toast
            toast = new Toast(context);
            //设置显示时间，toast.LENGTH_SHORT时间短，toast.LENGTH_LONG时间长
            toast.setDuration(Toast.LENGTH_SHORT);
            //设置Toast显示的位置在中间XY都居中（也可以在其他位置显示，view自己定义显示位置即可），第二个参数越大Toast的位置就往下，第三个参越大Toast的位置就往右
            toast.setGravity(Gravity.CENTER, 0, 0);
            //设置自定义布局
            toast.setView(layout);

            toastContext = context;
        }

        // 5. Update the message and show the Toast
        messageView.setText(message);

        //开启toast显示
        toast.show();
    }

    public static void show(Context context, int id) {
        // The id is resolved through ResourcesUtil, not through the passed context.
        String message = ResourcesUtil.getString(id);
        show(context, message);
    }
}

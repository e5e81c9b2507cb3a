package com.tg.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tg.app.R;

/**
 * A dialog over a dimmed screen that shows a small input panel at the bottom. The host fills the
 * panel when the listener gets its view.
 */
public class BlurDialogFragment extends DialogFragment {

    public interface BlurDialogListener {
        void onViewCreated(View view);
    }

    protected BlurDialogListener blurDialogListener;

    public static BlurDialogFragment newInstance() {
        return new BlurDialogFragment();
    }

    public void setBlurDialogListener(BlurDialogListener listener) {
        this.blurDialogListener = listener;
    }

    /** The panel's layout. */
    protected int getLayoutId() {
        return R.layout.scan_qrcode_uuid_pop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (blurDialogListener != null) {
            blurDialogListener.onViewCreated(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(0.6f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

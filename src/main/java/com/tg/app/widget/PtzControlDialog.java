/*
 * Bottom sheet that holds a single full pan/tilt control plus a close button, sized from the
 * hosting CameraViewActivity. ptzControlView is assigned only in initView, which the constructor
 * relies on having run inside super(context), since the constructor attaches the touch listener
 * right after. Its window is undimmed, and setSendPTZCmd passes the enable flag to the control
 * once it exists.
 */
package com.tg.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.TGBottomSheetDialog;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;

import java.util.Objects;

public class PtzControlDialog extends TGBottomSheetDialog {

    public PtzControlView ptzControlView;

    public PtzControlDialog(Context context, @NonNull PtzView.OnPtzControlTouchListener touchListener) {
        super(context);
        ptzControlView.setOnPtzControlTouchListener(touchListener);
        Window window = bottomSheetDialog.getWindow();
        Objects.requireNonNull(window);
        // Zero dim keeps the content behind the sheet at full brightness; requireNonNull throws if
        // the sheet has no window.
        window.setDimAmount(0f);
    }


    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public int getContentView() {
        return R.layout.dialog_bottom_sheet_ptz_control;
    }

    @Override
    public void initView(@NonNull View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The context must be a CameraViewActivity for this cast to work; the height is its
        // container height plus 98 dp.
        params.height = ((CameraViewActivity) context).getContainerHeight() + DimenUtil.dp2px(context, 98);
        view.setLayoutParams(params);
        ptzControlView = view.findViewById(R.id.bottom_sheet_ptz_control);
        ptzControlView.setClickable(true);
        ptzControlView.setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_new);
        view.findViewById(R.id.btn_dialog_ptz_control_close).setOnClickListener(this::onCloseClick);
    }

    public void setSendPTZCmd(boolean enabled) {
        if (ptzControlView != null) {
            ptzControlView.setSendPTZCmd(enabled);
        }
    }
}

package com.tg.appcommon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The arming and SIM-switch wait dialog (style 8): built as those pages build it, it shows its message and no buttons. */
@RunWith(RobolectricTestRunner.class)
public class TGAlertDialogLoadingTest {

    @Test
    public void theWaitDialogShowsItsMessageWithoutButtons() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TGAlertDialog dialog = new TGAlertDialog(page)
                .builder(com.module.appcommon.R.layout.dialog_custom_style8_loading, true, false, 1.0f, 1.0f)
                .setCancelable(false)
                .noButtons()
                .setMessage(com.welveto.custom.R.string.bufang_changing);
        dialog.show();

        assertTrue(dialog.dialog.isShowing());
        TextView message = dialog.dialog.findViewById(com.module.appcommon.R.id.txt_msg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(page.getString(com.welveto.custom.R.string.bufang_changing), message.getText().toString());
        assertEquals(View.GONE, dialog.positiveButton.getVisibility());
        assertEquals(View.GONE, dialog.negativeButton.getVisibility());
    }
}

package com.tg.message.msg;

import com.tg.app.fragment.BlurDialogFragment;

/**
 * Asks the user for the right name when an AI recognition (a bird's species and so on) was wrong.
 * Its panel holds the name field and the submit button.
 */
public class AISimilarityDialogFragment extends BlurDialogFragment {

    public static AISimilarityDialogFragment newInstance() {
        return new AISimilarityDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return com.tg.message.R.layout.scan_qrcode_uuid_pop;
    }
}

package com.tg.app.fragment;

/**
 * The lock bell's password pad: the digits typed on its own keyboard unlock the door.
 */
public class PwdDialogFragment extends BlurDialogFragment {

    public static PwdDialogFragment newInstance() {
        return new PwdDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return com.brirolin.module.device.lock.R.layout.lock_dell_input_passward_pop;
    }
}

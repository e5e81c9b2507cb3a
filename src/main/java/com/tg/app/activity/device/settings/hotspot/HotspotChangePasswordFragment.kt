/*
 * Screen where the user types a new hotspot password twice, checks both entries and sends the
 * password to the hotspot view model it shares with its activity. Clicks on the confirm button
 * check each field's length and then whether the two match, and show an error under each field
 * that fails. A SubmitPassword intent is sent only when both checks pass. Typing in a field hides
 * that field's error. The screen pops itself off the back stack once it sees the shared state's
 * success flag change from false to true.
 */
package com.tg.app.activity.device.settings.hotspot

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.R
import com.tg.app.databinding.FragmentHotspotChangePasswordBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class HotspotChangePasswordFragment : Hilt_HotspotChangePasswordFragment<FragmentHotspotChangePasswordBinding, HotspotSettingsViewModel>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentHotspotChangePasswordBinding =
        FragmentHotspotChangePasswordBinding::inflate

    /**
     * Scoped to the activity, so this fragment shares the view model with the other hotspot
     * screens and sees the success flag the view model sets.
     */
    override val viewModel: HotspotSettingsViewModel by activityViewModels()

    // Success value last seen by this fragment; null until the first state is collected.
    private var lastIsSuccess: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
        setupValidation()
        // Makes the root consume touches on empty areas, so those touches are not passed to views
        // underneath it.
        viewBinding.root.isClickable = true
        viewBinding.root.isFocusable = true
    }

    private fun setupListener() {
        viewBinding.btnBack.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        viewBinding.ivPasswordShow1.setOnClickListener {
            togglePasswordVisibility(isPassword1 = true)
        }
        viewBinding.ivPasswordShow2.setOnClickListener {
            togglePasswordVisibility(isPassword1 = false)
        }
        viewBinding.btnConfirm.setOnClickListener {
            onConfirm()
        }
    }

    private fun setupValidation() {
        viewBinding.inputPassword1.transformationMethod = StarPasswordTransformationMethod()
        viewBinding.inputPassword2.transformationMethod = StarPasswordTransformationMethod()
        viewBinding.inputPassword1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                clearTip1()
            }
        })
        viewBinding.inputPassword2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                clearTip2()
            }
        })
    }

    private fun togglePasswordVisibility(isPassword1: Boolean) {
        val input = if (isPassword1) viewBinding.inputPassword1 else viewBinding.inputPassword2
        val iconView = if (isPassword1) viewBinding.ivPasswordShow1 else viewBinding.ivPasswordShow2
        // Any non-null transformation method counts as hidden and a null one as plain text; the
        // icon set below shows the state after the toggle.
        val isHidden = input.transformationMethod != null
        if (isHidden) {
            input.transformationMethod = null
            iconView.setImageResource(R.drawable.ic_password_input_show)
        } else {
            input.transformationMethod = StarPasswordTransformationMethod()
            iconView.setImageResource(R.drawable.ic_password_input_hide)
        }
        // Changing the transformation method redraws the text, so this puts the cursor back at the
        // end of the field.
        input.setSelection(input.text?.length ?: 0)
    }

    private fun onConfirm() {
        val password1 = viewBinding.inputPassword1.text?.toString()?: ""
        val password2 = viewBinding.inputPassword2.text?.toString()?: ""

        // Both fields are checked before returning, so both errors can show at once; for "abc" and
        // "abcdefgh", the first field gets the length error and the second field's error is
        // cleared.
        var isValid = true

        if (!isPasswordValid(password1)) {
            showTip1(com.welveto.custom.R.string.text_password_length_must_8_16)
            isValid = false
        } else {
            clearTip1()
        }

        if (!isPasswordValid(password2)) {
            showTip2(com.welveto.custom.R.string.text_password_length_must_8_16)
            isValid = false
        } else {
            clearTip2()
        }

        // Matching is checked only when both lengths are valid, and its error goes under the
        // second field; "abcdefgh" against "abcdefgi" fails here.
        if (isValid && password1 != password2) {
            showTip2(com.welveto.custom.R.string.text_two_password_do_not_match)
            isValid = false
        }

        if (!isValid) return

        submitChangePassword(password1)
    }

    private fun isPasswordValid(password: String): Boolean {
        // Counts UTF-16 chars and includes both ends, so a 7-char entry fails and a 16-char entry
        // passes.
        return password.length in 8..16
    }

    private fun showTip1(msgRes: Int) {
        viewBinding.tvPasswordTip1.setText(msgRes)
        viewBinding.tvPasswordTip1.visibility = View.VISIBLE
    }

    private fun clearTip1() {
        viewBinding.tvPasswordTip1.text = ""
        // INVISIBLE keeps the tip's space in the layout, so the fields do not shift when errors
        // appear or clear.
        viewBinding.tvPasswordTip1.visibility = View.INVISIBLE
    }

    private fun showTip2(msgRes: Int) {
        viewBinding.tvPasswordTip2.setText(msgRes)
        viewBinding.tvPasswordTip2.visibility = View.VISIBLE
    }

    private fun clearTip2() {
        viewBinding.tvPasswordTip2.text = ""
        viewBinding.tvPasswordTip2.visibility = View.INVISIBLE
    }

    override fun onCollectUiState() {
        // Only changes to isSuccess pass through, so changes to other state fields do not run the
        // check below.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isSuccess == new.isSuccess }
            .onEach { uiState ->
                val wasSuccess = lastIsSuccess
                lastIsSuccess = uiState.isSuccess
                when  {
                    // Needs a false seen earlier, so if the first state collected is already true
                    // (lastIsSuccess was null), the screen stays open and does not pop straight
                    // away.
                    uiState.isSuccess && wasSuccess == false -> {
                        parentFragmentManager.popBackStack()
                    }
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiEffect() {}

    private fun submitChangePassword(password: String) {
        // Nothing closes here; the screen closes later, when the collector above sees success.
        viewModel.sendViewIntent(HotspotSettingsViewIntent.SubmitPassword(password))
    }

    companion object {

        fun newInstance() = HotspotChangePasswordFragment()
    }
}

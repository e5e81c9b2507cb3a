/*
 * Shows a two-option choice for whether the courtyard light switches on automatically, backed by
 * the activity-scoped CourtyardLightViewModel that the sibling settings screens share. Once the
 * view exists, click listeners are wired and the view model is asked for the current auto-open
 * state. The answer comes back through uiState, which repaints the two radio icons only when
 * isAutoOpen changes. Each tap repaints the icons at once and then sends SetAutoOpenState, so the
 * choice shows without waiting for a new state from the view model.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.databinding.FragmentCourtyardLightDetectingSwitchBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class CourtyardLightDetectingSwitchFragment: Hilt_CourtyardLightDetectingSwitchFragment<FragmentCourtyardLightDetectingSwitchBinding, CourtyardLightViewModel>() {

    companion object {
        fun newInstance() = CourtyardLightDetectingSwitchFragment()
    }

    /**
     * Obtained from the activity, so this is the same view model instance that the entry fragment
     * sends its intents to.
     */
    override val viewModel by activityViewModels<CourtyardLightViewModel>()

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCourtyardLightDetectingSwitchBinding =
        FragmentCourtyardLightDetectingSwitchBinding::inflate

    override fun onCollectUiState() {
        // The comparator looks only at isAutoOpen, so emissions that differ in other fields cause
        // no repaint.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isAutoOpen == new.isAutoOpen }
            .onEach { state ->
                updateButtons(state.isAutoOpen)
            }
            .launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiEffect() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
        // Sent after the listeners are set up; the reply reaches the screen through the uiState
        // collection started in onCollectUiState.
        viewModel.sendViewIntent(CourtyardLightViewIntent.GetAutoOpenState)
    }

    private fun setupListener() = with(viewBinding) {
        btnBack.setOnClickListener {
            // Pops back to the previous fragment instead of finishing the activity.
            parentFragmentManager.popBackStack()
        }
        // The icon and its surrounding layout row both select the same option, so the same two
        // steps appear for each pair.
        btnOpen.setOnClickListener {
            updateButtons(true)
            viewModel.sendViewIntent(CourtyardLightViewIntent.SetAutoOpenState(true))
        }
        btnClose.setOnClickListener {
            updateButtons(false)
            viewModel.sendViewIntent(CourtyardLightViewIntent.SetAutoOpenState(false))
        }
        layoutOpen.setOnClickListener {
            updateButtons(true)
            viewModel.sendViewIntent(CourtyardLightViewIntent.SetAutoOpenState(true))
        }
        layoutClose.setOnClickListener {
            updateButtons(false)
            viewModel.sendViewIntent(CourtyardLightViewIntent.SetAutoOpenState(false))
        }
    }

    /**
     * Exactly one icon shows the selected drawable, for example true gives btnOpen "yes" and
     * btnClose "no", and false gives the reverse.
     */
    private fun updateButtons(isAutoOpen: Boolean) = with(viewBinding) {
        btnOpen.setImageResource(
            if (isAutoOpen) R.drawable.ic_brirolin_global_icon_radio_btn_yes
            else R.drawable.ic_brirolin_global_icon_radio_btn_no
        )
        btnClose.setImageResource(
            if (isAutoOpen) R.drawable.ic_brirolin_global_icon_radio_btn_no
            else R.drawable.ic_brirolin_global_icon_radio_btn_yes
        )
    }

}

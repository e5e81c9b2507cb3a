/*
 * Top settings page for the courtyard light, with one row for the detecting switch and one for the
 * schedule list. Each row only sends an intent to the activity-scoped view model, and the fragment
 * does no navigation itself. This page collects no UI state and handles no effects, so its
 * collector overrides are left empty. Back finishes the hosting activity instead of popping a
 * fragment, which closes every screen that shares this view model.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.tg.app.databinding.FragmentCourtyardLightSettingsEntryBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CourtyardLightSettingsEntryFragment :
    Hilt_CourtyardLightSettingsEntryFragment<FragmentCourtyardLightSettingsEntryBinding, CourtyardLightViewModel>() {

    companion object {
        fun newInstance() = CourtyardLightSettingsEntryFragment()
    }

    override val viewModel by activityViewModels<CourtyardLightViewModel>()

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCourtyardLightSettingsEntryBinding =
        FragmentCourtyardLightSettingsEntryBinding::inflate

    override fun onCollectUiState() {

    }

    override fun onCollectUiEffect() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
    }

    private fun setupListener() = with(viewBinding) {
        btnBack.setOnClickListener {
            requireActivity().finish()
        }
        // Sends OpenDetectingSwitch to the shared view model.
        layoutDetectingSwitch.setOnClickListener {
            viewModel.sendViewIntent(CourtyardLightViewIntent.OpenDetectingSwitch)
        }
        // Sends OpenScheduleList to the shared view model.
        layoutTimingSwitch.setOnClickListener {
            viewModel.sendViewIntent(CourtyardLightViewIntent.OpenScheduleList)
        }
    }
}

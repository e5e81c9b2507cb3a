package com.tg.app.activity.device.settings.courtyardlight

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.tg.app.R
import com.tg.app.databinding.ActivityCourtyardLightSettingsBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

/**
 * 庭院灯设置：hosts the courtyard light pages (entry, detecting switch, schedule list, add or edit
 * a schedule), which share one view model. The view model's navigation effects switch the page.
 */
@AndroidEntryPoint
class CourtyardLightActivity :
    Hilt_CourtyardLightActivity<ActivityCourtyardLightSettingsBinding, CourtyardLightViewModel>() {

    override val viewModel: CourtyardLightViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityCourtyardLightSettingsBinding =
        ActivityCourtyardLightSettingsBinding::inflate

    companion object {
        private const val TAG_SCHEDULE_LIST = "schedule_list"

        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
        ) {
            // The view model reads the device from this extra through its SavedStateHandle.
            context.startActivity(
                Intent(context, CourtyardLightActivity::class.java).putExtra("arg_device_item", deviceItem)
            )
        }
    }

    /** Opens a page over the current one (enters from the right); back returns to the previous. */
    private fun openFragment(fragment: Fragment, name: String? = null) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                com.module.commonui.R.anim.slide_in_right,
                com.module.commonui.R.anim.slide_out_left,
                com.module.commonui.R.anim.slide_in_left,
                com.module.commonui.R.anim.slide_out_right,
            )
            .replace(R.id.fragmentContainer, fragment)
            .addToBackStack(name)
            .commit()
    }

    /** Returns to the schedule list when it is already open below, or opens it. */
    private fun showScheduleList() {
        val fm = supportFragmentManager
        val onStack = (0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == TAG_SCHEDULE_LIST }
        if (onStack) {
            fm.popBackStack(TAG_SCHEDULE_LIST, 0)
        } else {
            openFragment(CourtyardLightScheduleListFragment.newInstance(), TAG_SCHEDULE_LIST)
        }
    }

    private fun setupHeader() {
        statusBarColor = Color.TRANSPARENT
        titleBar.visibility = View.GONE
        isSafeZoneMode = false
        viewBinding.fragmentContainer.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                CourtyardLightEffect.NavOpenEntry ->
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                CourtyardLightEffect.NavOpenDetectingSwitch ->
                    openFragment(CourtyardLightDetectingSwitchFragment.newInstance())
                CourtyardLightEffect.NavOpenScheduleList -> showScheduleList()
                CourtyardLightEffect.NavOpenAddSchedule ->
                    openFragment(CourtyardLightAddScheduleFragment.newInstance())
                is CourtyardLightEffect.NavOpenEditSchedule ->
                    openFragment(CourtyardLightAddScheduleFragment.newInstance(it.index, it.schedule))
                is CourtyardLightEffect.Toast -> showToast(it.msg)
                is CourtyardLightEffect.BottomToast -> showBottomBlackToast(it.msg)
                CourtyardLightEffect.RestoreState -> Unit
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        // After recreation the fragment manager restores the page that was showing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, CourtyardLightSettingsEntryFragment.newInstance())
                .commit()
        }
        // The entry page is never on the back stack: back on it closes the screen.
        onBackPressedDispatcher.addCallback(this) {
            val fm = supportFragmentManager
            if (fm.backStackEntryCount == 0) finish() else fm.popBackStack()
        }
    }
}

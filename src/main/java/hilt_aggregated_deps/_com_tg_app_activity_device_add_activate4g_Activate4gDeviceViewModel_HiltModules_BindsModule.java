package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel_HiltModules.BindsModule"
)
public class _com_tg_app_activity_device_add_activate4g_Activate4gDeviceViewModel_HiltModules_BindsModule {
}

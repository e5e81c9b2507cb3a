package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.tg.app.sdk.DeviceViewActivity_GeneratedInjector"
)
public class _com_tg_app_sdk_DeviceViewActivity_GeneratedInjector {
}

package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.ixdevex.icam.data.bluetooth.BluetoothModule"
)
public class _com_ixdevex_icam_data_bluetooth_BluetoothModule {
}

package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    modules = "com.ixdevex.icam.core.common.di.DispatchersModule"
)
public class _com_ixdevex_icam_core_common_di_DispatchersModule {
}

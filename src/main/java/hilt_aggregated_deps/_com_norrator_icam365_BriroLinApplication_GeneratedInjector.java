package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    entryPoints = "com.norrator.icam365.BriroLinApplication_GeneratedInjector"
)
public class _com_norrator_icam365_BriroLinApplication_GeneratedInjector {
}

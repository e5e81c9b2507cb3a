package hilt_aggregated_deps;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * This class should only be referenced by generated code! This class aggregates information across multiple compilations.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageActivity_GeneratedInjector"
)
public class _com_ixdevex_icam_feat_device_homepage_outdoor_security_OutdoorSecurityHomePageActivity_GeneratedInjector {
}

package com.ixdevex.icam.feat.device.homepage.outdoor.security;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = OutdoorSecurityHomePageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface OutdoorSecurityHomePageActivity_GeneratedInjector {
  void injectOutdoorSecurityHomePageActivity(OutdoorSecurityHomePageActivity outdoorSecurityHomePageActivity);
}

package com.tg.app.activity.device.settings.hotspot;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HotspotSettingsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface HotspotSettingsActivity_GeneratedInjector {
  void injectHotspotSettingsActivity(HotspotSettingsActivity hotspotSettingsActivity);
}

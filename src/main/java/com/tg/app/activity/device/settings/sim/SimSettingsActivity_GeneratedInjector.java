package com.tg.app.activity.device.settings.sim;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SimSettingsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SimSettingsActivity_GeneratedInjector {
  void injectSimSettingsActivity(SimSettingsActivity simSettingsActivity);
}

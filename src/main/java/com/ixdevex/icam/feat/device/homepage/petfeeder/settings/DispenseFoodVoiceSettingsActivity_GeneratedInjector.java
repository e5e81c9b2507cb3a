package com.ixdevex.icam.feat.device.homepage.petfeeder.settings;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DispenseFoodVoiceSettingsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DispenseFoodVoiceSettingsActivity_GeneratedInjector {
  void injectDispenseFoodVoiceSettingsActivity(DispenseFoodVoiceSettingsActivity dispenseFoodVoiceSettingsActivity);
}

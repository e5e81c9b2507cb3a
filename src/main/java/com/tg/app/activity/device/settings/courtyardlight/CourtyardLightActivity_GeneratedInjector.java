package com.tg.app.activity.device.settings.courtyardlight;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CourtyardLightActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CourtyardLightActivity_GeneratedInjector {
  void injectCourtyardLightActivity(CourtyardLightActivity courtyardLightActivity);
}

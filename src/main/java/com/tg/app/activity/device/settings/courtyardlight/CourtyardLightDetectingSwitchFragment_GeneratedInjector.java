package com.tg.app.activity.device.settings.courtyardlight;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CourtyardLightDetectingSwitchFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CourtyardLightDetectingSwitchFragment_GeneratedInjector {
  void injectCourtyardLightDetectingSwitchFragment(CourtyardLightDetectingSwitchFragment courtyardLightDetectingSwitchFragment);
}

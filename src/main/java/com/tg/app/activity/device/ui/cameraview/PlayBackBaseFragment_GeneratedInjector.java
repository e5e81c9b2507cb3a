package com.tg.app.activity.device.ui.cameraview;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PlayBackBaseFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PlayBackBaseFragment_GeneratedInjector {
  void injectPlayBackBaseFragment(PlayBackBaseFragment playBackBaseFragment);
}

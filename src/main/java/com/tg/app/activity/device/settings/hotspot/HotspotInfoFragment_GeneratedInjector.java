package com.tg.app.activity.device.settings.hotspot;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HotspotInfoFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HotspotInfoFragment_GeneratedInjector {
  void injectHotspotInfoFragment(HotspotInfoFragment hotspotInfoFragment);
}

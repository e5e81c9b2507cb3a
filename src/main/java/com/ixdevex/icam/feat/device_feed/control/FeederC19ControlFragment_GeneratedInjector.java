package com.ixdevex.icam.feat.device_feed.control;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FeederC19ControlFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface FeederC19ControlFragment_GeneratedInjector {
  void injectFeederC19ControlFragment(FeederC19ControlFragment feederC19ControlFragment);
}

package com.ixdevex.icam.feat.device.homepage.petfeeder.settings;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DispenseFoodVoiceRecordFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface DispenseFoodVoiceRecordFragment_GeneratedInjector {
  void injectDispenseFoodVoiceRecordFragment(DispenseFoodVoiceRecordFragment dispenseFoodVoiceRecordFragment);
}

package com.ixdevex.icam.feat.device.homepage.highlight;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HighlightHomepageActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface HighlightHomepageActivity_GeneratedInjector {
  void injectHighlightHomepageActivity(HighlightHomepageActivity highlightHomepageActivity);
}

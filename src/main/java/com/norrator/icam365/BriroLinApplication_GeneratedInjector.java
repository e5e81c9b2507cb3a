package com.norrator.icam365;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BriroLinApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface BriroLinApplication_GeneratedInjector {
  void injectBriroLinApplication(BriroLinApplication briroLinApplication);
}

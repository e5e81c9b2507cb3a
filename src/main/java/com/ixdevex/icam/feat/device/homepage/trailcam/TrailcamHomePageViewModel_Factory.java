/*
 * Builds TrailcamHomePageViewModel objects for Dagger from a SavedStateHandle provider. create
 * wraps the provider into a factory, and newInstance holds the constructor call for callers that
 * already have a handle.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TrailcamHomePageViewModel_Factory implements Factory<TrailcamHomePageViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public TrailcamHomePageViewModel_Factory(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TrailcamHomePageViewModel get() {
    // Each call reads the provider again and returns a new view model; nothing is cached here.
    return newInstance(savedStateHandleProvider.get());
  }

  public static TrailcamHomePageViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TrailcamHomePageViewModel_Factory(savedStateHandleProvider);
  }

  public static TrailcamHomePageViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new TrailcamHomePageViewModel(savedStateHandle);
  }
}

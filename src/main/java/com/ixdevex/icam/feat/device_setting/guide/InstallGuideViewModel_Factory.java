/*
 * Dagger factory that builds InstallGuideViewModel from a SavedStateHandle provider. Each get call
 * reads a fresh handle and returns a new view model through newInstance. The static create method
 * is how generated code obtains the factory, and newInstance serves callers that already hold a
 * handle.
 */
package com.ixdevex.icam.feat.device_setting.guide;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InstallGuideViewModel_Factory implements Factory<InstallGuideViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public InstallGuideViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public InstallGuideViewModel get() {
    // The provider is queried on every call instead of being cached, so any reuse depends on the
    // provider's own scope.
    return newInstance(savedStateHandleProvider.get());
  }

  public static InstallGuideViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new InstallGuideViewModel_Factory(savedStateHandleProvider);
  }

  public static InstallGuideViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new InstallGuideViewModel(savedStateHandle);
  }
}

/*
 * Dagger factory for OutdoorSecurityHomePageViewModel. get() pulls a SavedStateHandle from its
 * provider on every call and passes it to newInstance, so each call builds a new view model.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OutdoorSecurityHomePageViewModel_Factory implements Factory<OutdoorSecurityHomePageViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public OutdoorSecurityHomePageViewModel_Factory(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public OutdoorSecurityHomePageViewModel get() {
    // Whether the handle is new on each call depends on the binding behind the provider, not on
    // this factory.
    return newInstance(savedStateHandleProvider.get());
  }

  public static OutdoorSecurityHomePageViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new OutdoorSecurityHomePageViewModel_Factory(savedStateHandleProvider);
  }

  /**
   * Static path that takes an already resolved handle and calls the constructor directly.
   */
  public static OutdoorSecurityHomePageViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new OutdoorSecurityHomePageViewModel(savedStateHandle);
  }
}

/*
 * Builds a WaterDetectViewModel from a SavedStateHandle and a WaterRepository taken from
 * providers. create() stores the providers. get() reads them and forwards the values to
 * newInstance, which calls the constructor.
 */
package com.ixdevex.icam.feat.device_setting.water;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WaterDetectViewModel_Factory implements Factory<WaterDetectViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<WaterRepository> repositoryProvider;

  public WaterDetectViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WaterRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WaterDetectViewModel get() {
    // Each call reads both providers again and builds a new view model. Nothing is cached.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static WaterDetectViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WaterRepository> repositoryProvider) {
    return new WaterDetectViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Builds the view model directly from dependencies that are already resolved.
   */
  public static WaterDetectViewModel newInstance(SavedStateHandle savedStateHandle,
      WaterRepository repository) {
    return new WaterDetectViewModel(savedStateHandle, repository);
  }
}

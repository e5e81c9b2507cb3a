/*
 * Builds a SittingPositionSettingViewModel from a SavedStateHandle and a
 * ReaderCompanionDeviceRepository. create() stores two providers. Each get() reads both providers
 * and passes the values to newInstance, which calls the constructor directly.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReaderCompanionDeviceRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SittingPositionSettingViewModel_Factory implements Factory<SittingPositionSettingViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<ReaderCompanionDeviceRepository> repositoryProvider;

  public SittingPositionSettingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
                                                 Provider<ReaderCompanionDeviceRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SittingPositionSettingViewModel get() {
    // Both providers are read on every call in constructor argument order. No result is cached, so
    // each get() returns a new view model.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static SittingPositionSettingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ReaderCompanionDeviceRepository> repositoryProvider) {
    return new SittingPositionSettingViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without going through
   * providers.
   */
  public static SittingPositionSettingViewModel newInstance(SavedStateHandle savedStateHandle,
      ReaderCompanionDeviceRepository repository) {
    return new SittingPositionSettingViewModel(savedStateHandle, repository);
  }
}

/*
 * Dagger factory that builds SignalDetectionViewModel from a SavedStateHandle provider and a
 * DeviceInfoRepository provider. Each get call asks both providers for a value and passes them to
 * newInstance, so every call yields a new view model. The static create method is how generated
 * component code obtains the factory. newInstance lets callers that already hold both dependencies
 * construct the view model directly.
 */
package com.ixdevex.icam.feat.device_setting.detection;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SignalDetectionViewModel_Factory implements Factory<SignalDetectionViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<DeviceInfoRepository> deviceInfoRepositoryProvider;

  public SignalDetectionViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.deviceInfoRepositoryProvider = deviceInfoRepositoryProvider;
  }

  @Override
  public SignalDetectionViewModel get() {
    // Providers are read in constructor-parameter order at each call rather than being cached, so
    // any scoping is left to the providers themselves.
    return newInstance(savedStateHandleProvider.get(), deviceInfoRepositoryProvider.get());
  }

  public static SignalDetectionViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider) {
    return new SignalDetectionViewModel_Factory(savedStateHandleProvider, deviceInfoRepositoryProvider);
  }

  public static SignalDetectionViewModel newInstance(SavedStateHandle savedStateHandle,
      DeviceInfoRepository deviceInfoRepository) {
    return new SignalDetectionViewModel(savedStateHandle, deviceInfoRepository);
  }
}

/*
 * Builds DeviceSettingViewModel instances for Dagger from three providers: a SavedStateHandle, a
 * device-info repository and a pilot-lamp config repository. The constructor stores the providers.
 * Each get() call asks every provider for a value and passes the three values through newInstance
 * to the view-model constructor, so every call makes a new view model. The static create and
 * newInstance helpers let wiring code build the factory, or the view model directly, without
 * holding a factory.
 */
package com.ixdevex.icam.feat.device_setting.main;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.pilotlamp.DevicePilotLampConfigRepository;
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DeviceSettingViewModel_Factory implements Factory<DeviceSettingViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<DeviceInfoRepository> deviceInfoRepositoryProvider;

  public final Provider<DevicePilotLampConfigRepository> devicePilotLampConfigRepositoryProvider;

  public DeviceSettingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider,
      Provider<DevicePilotLampConfigRepository> devicePilotLampConfigRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.deviceInfoRepositoryProvider = deviceInfoRepositoryProvider;
    this.devicePilotLampConfigRepositoryProvider = devicePilotLampConfigRepositoryProvider;
  }

  @Override
  public DeviceSettingViewModel get() {
    // Providers are read in constructor-parameter order. Whether each one returns a shared or a
    // new object depends on that provider's own binding, not on this factory.
    return newInstance(savedStateHandleProvider.get(), deviceInfoRepositoryProvider.get(), devicePilotLampConfigRepositoryProvider.get());
  }

  public static DeviceSettingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceInfoRepository> deviceInfoRepositoryProvider,
      Provider<DevicePilotLampConfigRepository> devicePilotLampConfigRepositoryProvider) {
    return new DeviceSettingViewModel_Factory(savedStateHandleProvider, deviceInfoRepositoryProvider, devicePilotLampConfigRepositoryProvider);
  }

  public static DeviceSettingViewModel newInstance(SavedStateHandle savedStateHandle,
      DeviceInfoRepository deviceInfoRepository,
      DevicePilotLampConfigRepository devicePilotLampConfigRepository) {
    return new DeviceSettingViewModel(savedStateHandle, deviceInfoRepository, devicePilotLampConfigRepository);
  }
}

/*
 * Creates AovBatteryManageViewModel instances from five injected dependencies. The constructor
 * stores one provider per dependency, get() resolves each provider and passes the values to
 * newInstance, and newInstance is the only place that calls the view model constructor. The static
 * create method wraps a set of providers in a new factory, so the graph can hold one factory and
 * call get() each time a view model is needed.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.aov;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.aov.DeviceAovRepository;
import com.ixdevex.icam.data.deviceconfig.detection.DeviceDetectionConfigRepository;
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository;
import com.ixdevex.icam.feat.device_setting.batterymanage.WorkModeDialogConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AovBatteryManageViewModel_Factory implements Factory<AovBatteryManageViewModel> {
  public final Provider<SavedStateHandle> handleProvider;

  public final Provider<WorkModeDialogConfig> configProvider;

  public final Provider<DeviceWorkRepository> workRepositoryProvider;

  public final Provider<DeviceDetectionConfigRepository> detectionConfigRepositoryProvider;

  public final Provider<DeviceAovRepository> aovRepositoryProvider;

  public AovBatteryManageViewModel_Factory(Provider<SavedStateHandle> handleProvider,
      Provider<WorkModeDialogConfig> configProvider,
      Provider<DeviceWorkRepository> workRepositoryProvider,
      Provider<DeviceDetectionConfigRepository> detectionConfigRepositoryProvider,
      Provider<DeviceAovRepository> aovRepositoryProvider) {
    this.handleProvider = handleProvider;
    this.configProvider = configProvider;
    this.workRepositoryProvider = workRepositoryProvider;
    this.detectionConfigRepositoryProvider = detectionConfigRepositoryProvider;
    this.aovRepositoryProvider = aovRepositoryProvider;
  }

  @Override
  public AovBatteryManageViewModel get() {
    // Every call asks each provider anew, so whether two view models share a repository depends on
    // how those providers are scoped, not on this factory. The argument order must match the view
    // model constructor.
    return newInstance(handleProvider.get(), configProvider.get(), workRepositoryProvider.get(), detectionConfigRepositoryProvider.get(), aovRepositoryProvider.get());
  }

  public static AovBatteryManageViewModel_Factory create(
      Provider<SavedStateHandle> handleProvider, Provider<WorkModeDialogConfig> configProvider,
      Provider<DeviceWorkRepository> workRepositoryProvider,
      Provider<DeviceDetectionConfigRepository> detectionConfigRepositoryProvider,
      Provider<DeviceAovRepository> aovRepositoryProvider) {
    return new AovBatteryManageViewModel_Factory(handleProvider, configProvider, workRepositoryProvider, detectionConfigRepositoryProvider, aovRepositoryProvider);
  }

  /**
   * Takes already resolved values instead of providers, so callers that already hold the
   * dependencies can skip the factory. A change to the view model constructor needs edits here and
   * in get().
   */
  public static AovBatteryManageViewModel newInstance(SavedStateHandle handle,
      WorkModeDialogConfig config, DeviceWorkRepository workRepository,
      DeviceDetectionConfigRepository detectionConfigRepository,
      DeviceAovRepository aovRepository) {
    return new AovBatteryManageViewModel(handle, config, workRepository, detectionConfigRepository, aovRepository);
  }
}

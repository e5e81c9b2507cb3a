/*
 * Dagger factory that builds WorkTaskDetailsViewModel from a SavedStateHandle and a
 * DeviceWorkRepository. Each get() pulls values from both providers and passes them to
 * newInstance, so this class caches no instance. create() wraps a pair of providers, and
 * newInstance builds directly from dependencies that are already resolved.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkTaskDetailsViewModel_Factory implements Factory<WorkTaskDetailsViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<DeviceWorkRepository> deviceWorkRepositoryProvider;

  public WorkTaskDetailsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceWorkRepository> deviceWorkRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.deviceWorkRepositoryProvider = deviceWorkRepositoryProvider;
  }

  @Override
  public WorkTaskDetailsViewModel get() {
    // Providers are queried in constructor-argument order; whether values are shared between calls
    // depends on the providers' own scoping.
    return newInstance(savedStateHandleProvider.get(), deviceWorkRepositoryProvider.get());
  }

  public static WorkTaskDetailsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceWorkRepository> deviceWorkRepositoryProvider) {
    return new WorkTaskDetailsViewModel_Factory(savedStateHandleProvider, deviceWorkRepositoryProvider);
  }

  /**
   * Static, so a component can build the view model without creating a factory object.
   */
  public static WorkTaskDetailsViewModel newInstance(SavedStateHandle savedStateHandle,
      DeviceWorkRepository deviceWorkRepository) {
    return new WorkTaskDetailsViewModel(savedStateHandle, deviceWorkRepository);
  }
}

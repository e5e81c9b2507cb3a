/*
 * Creates WorkModeTasksViewModel instances from a saved-state handle and a device work repository.
 * The factory stores one provider for each, and get() resolves both and passes them to
 * newInstance. create wraps a pair of providers in a new factory for the graph to hold.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask;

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
public final class WorkModeTasksViewModel_Factory implements Factory<WorkModeTasksViewModel> {
  public final Provider<SavedStateHandle> handleProvider;

  public final Provider<DeviceWorkRepository> repositoryProvider;

  public WorkModeTasksViewModel_Factory(Provider<SavedStateHandle> handleProvider,
      Provider<DeviceWorkRepository> repositoryProvider) {
    this.handleProvider = handleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WorkModeTasksViewModel get() {
    // Each call resolves both providers again, so whether view models share the repository is
    // decided by the provider's scope. The argument order must match the view model constructor.
    return newInstance(handleProvider.get(), repositoryProvider.get());
  }

  public static WorkModeTasksViewModel_Factory create(Provider<SavedStateHandle> handleProvider,
      Provider<DeviceWorkRepository> repositoryProvider) {
    return new WorkModeTasksViewModel_Factory(handleProvider, repositoryProvider);
  }

  public static WorkModeTasksViewModel newInstance(SavedStateHandle handle,
      DeviceWorkRepository repository) {
    return new WorkModeTasksViewModel(handle, repository);
  }
}

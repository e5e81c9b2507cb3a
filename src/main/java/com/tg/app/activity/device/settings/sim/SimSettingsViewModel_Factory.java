/*
 * Builds SimSettingsViewModel for Dagger from three providers. Each get() asks every provider for
 * a value and passes the results to newInstance, which calls the view model constructor in the
 * order saved state handle, SIM repository, shared preferences. create is a static way to build
 * the factory from the same three providers.
 */
package com.tg.app.activity.device.settings.sim;

import android.content.SharedPreferences;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.sim.DeviceSimRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class SimSettingsViewModel_Factory implements Factory<SimSettingsViewModel> {
  /**
   * Supplies the SavedStateHandle tied to the view model being created.
   */
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<DeviceSimRepository> deviceSimRepositoryProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public SimSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceSimRepository> deviceSimRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.deviceSimRepositoryProvider = deviceSimRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SimSettingsViewModel get() {
    // Every call reads all three providers again and returns a new view model; reuse across calls
    // is left to the caller, such as a ViewModelStore.
    return newInstance(savedStateHandleProvider.get(), deviceSimRepositoryProvider.get(), sharedPreferencesProvider.get());
  }

  public static SimSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DeviceSimRepository> deviceSimRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SimSettingsViewModel_Factory(savedStateHandleProvider, deviceSimRepositoryProvider, sharedPreferencesProvider);
  }

  /**
   * The argument order here must match the SimSettingsViewModel constructor, since the values are
   * passed straight through.
   */
  public static SimSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      DeviceSimRepository deviceSimRepository, SharedPreferences sharedPreferences) {
    return new SimSettingsViewModel(savedStateHandle, deviceSimRepository, sharedPreferences);
  }
}

/*
 * Builds EnterSitSettingViewModel instances for Dagger from three providers: a SavedStateHandle,
 * an EnterSitRepositroy and an EnterSitNetWorkRepository. The constructor stores the providers.
 * Each get() call asks every provider for a value and hands the three values through newInstance
 * to the view-model constructor, so every call yields a new view model. The static create and
 * newInstance helpers let wiring code build the factory, or the view model itself, without a
 * factory instance.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitRepositroy;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class EnterSitSettingViewModel_Factory implements Factory<EnterSitSettingViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<EnterSitRepositroy> enterSitRepositroyProvider;

  public final Provider<EnterSitNetWorkRepository> enterSitNetWorkRepositoryProvider;

  public EnterSitSettingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EnterSitRepositroy> enterSitRepositroyProvider,
      Provider<EnterSitNetWorkRepository> enterSitNetWorkRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.enterSitRepositroyProvider = enterSitRepositroyProvider;
    this.enterSitNetWorkRepositoryProvider = enterSitNetWorkRepositoryProvider;
  }

  @Override
  public EnterSitSettingViewModel get() {
    // Providers are read in constructor-parameter order. Whether each one returns a shared or a
    // new object depends on that provider's own binding, not on this factory.
    return newInstance(savedStateHandleProvider.get(), enterSitRepositroyProvider.get(), enterSitNetWorkRepositoryProvider.get());
  }

  public static EnterSitSettingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<EnterSitRepositroy> enterSitRepositroyProvider,
      Provider<EnterSitNetWorkRepository> enterSitNetWorkRepositoryProvider) {
    return new EnterSitSettingViewModel_Factory(savedStateHandleProvider, enterSitRepositroyProvider, enterSitNetWorkRepositoryProvider);
  }

  public static EnterSitSettingViewModel newInstance(SavedStateHandle savedStateHandle,
      EnterSitRepositroy enterSitRepositroy,
      EnterSitNetWorkRepository enterSitNetWorkRepository) {
    return new EnterSitSettingViewModel(savedStateHandle, enterSitRepositroy, enterSitNetWorkRepository);
  }
}

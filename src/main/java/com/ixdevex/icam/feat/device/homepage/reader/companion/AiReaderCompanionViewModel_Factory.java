/*
 * Builds AiReaderCompanionViewModel objects for Dagger from two providers, one for a
 * SavedStateHandle and one for a ReadCompanionNetWorkRepository. The static create method wraps
 * the providers into a factory, and newInstance holds the one constructor call so that code which
 * already has both values can build the view model directly.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReadCompanionNetWorkRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AiReaderCompanionViewModel_Factory implements Factory<AiReaderCompanionViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<ReadCompanionNetWorkRepository> repositoryProvider;

  public AiReaderCompanionViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ReadCompanionNetWorkRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AiReaderCompanionViewModel get() {
    // Each call asks both providers again and builds a new view model; the factory caches nothing,
    // so any sharing of instances depends on the providers.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static AiReaderCompanionViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ReadCompanionNetWorkRepository> repositoryProvider) {
    return new AiReaderCompanionViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static AiReaderCompanionViewModel newInstance(SavedStateHandle savedStateHandle,
      ReadCompanionNetWorkRepository repository) {
    return new AiReaderCompanionViewModel(savedStateHandle, repository);
  }
}

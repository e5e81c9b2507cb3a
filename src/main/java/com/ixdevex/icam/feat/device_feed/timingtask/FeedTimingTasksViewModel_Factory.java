/*
 * Builds FeedTimingTasksViewModel objects for dependency injection. get() pulls a SavedStateHandle
 * and a FeedRepository from the two stored providers and hands them to newInstance, which calls
 * the view model constructor. create() wires the providers in, and newInstance can be called
 * directly with ready objects.
 */
package com.ixdevex.icam.feat.device_feed.timingtask;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.device_feed.FeedRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FeedTimingTasksViewModel_Factory implements Factory<FeedTimingTasksViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<FeedRepository> repositoryProvider;

  public FeedTimingTasksViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FeedTimingTasksViewModel get() {
    // Both providers are asked again on every call, so each get() builds a new view model; the
    // handle is fetched before the repository.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static FeedTimingTasksViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedRepository> repositoryProvider) {
    return new FeedTimingTasksViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static FeedTimingTasksViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedRepository repository) {
    return new FeedTimingTasksViewModel(savedStateHandle, repository);
  }
}

/*
 * Dagger factory for PetFeederHomePageViewModel. It keeps one provider per constructor argument:
 * saved state, feed repository and highlight repository. Each get() resolves all three and passes
 * them to newInstance, so each call builds a new view model. The static create and newInstance
 * methods let callers build either the factory or the view model without going through an
 * instance.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

import androidx.lifecycle.SavedStateHandle;

import com.ixdevex.icam.data.device_feed.FeedRepository;
import com.ixdevex.icam.data.device_highlight.HighlightRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PetFeederHomePageViewModel_Factory implements Factory<PetFeederHomePageViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<FeedRepository> feedRepositoryProvider;

  public final Provider<HighlightRepository> highlightRepositoryProvider;

  public PetFeederHomePageViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<HighlightRepository> highlightRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.highlightRepositoryProvider = highlightRepositoryProvider;
  }

  @Override
  public PetFeederHomePageViewModel get() {
    // Providers are resolved in constructor-argument order. Whether a repository instance is
    // shared depends on its binding's scope, not on this factory.
    return newInstance(savedStateHandleProvider.get(), feedRepositoryProvider.get(), highlightRepositoryProvider.get());
  }

  public static PetFeederHomePageViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<HighlightRepository> highlightRepositoryProvider) {
    // Arguments are stored as given; no provider is resolved until get() is called.
    return new PetFeederHomePageViewModel_Factory(savedStateHandleProvider, feedRepositoryProvider, highlightRepositoryProvider);
  }

  public static PetFeederHomePageViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedRepository feedRepository, HighlightRepository highlightRepository) {
    // Direct construction with resolved dependencies; the argument order must match the view
    // model's constructor.
    return new PetFeederHomePageViewModel(savedStateHandle, feedRepository, highlightRepository);
  }
}

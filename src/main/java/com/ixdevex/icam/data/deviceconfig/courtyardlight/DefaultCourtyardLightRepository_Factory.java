/*
 * Dagger factory that builds the default courtyard-light repository from a provider of the
 * courtyard-light data source. The factory holds the source provider and resolves it on each
 * get(), while newInstance() lets a caller pass a source directly.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight;

import com.ixdevex.icam.data.deviceconfig.courtyardlight.source.CourtyardLightDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultCourtyardLightRepository_Factory implements Factory<DefaultCourtyardLightRepository> {
  public final Provider<CourtyardLightDataSource> sourceProvider;

  public DefaultCourtyardLightRepository_Factory(
      Provider<CourtyardLightDataSource> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public DefaultCourtyardLightRepository get() {
    // Each call resolves the source provider again, so whether repositories share one source
    // depends on that provider's scope.
    return newInstance(sourceProvider.get());
  }

  public static DefaultCourtyardLightRepository_Factory create(
      Provider<CourtyardLightDataSource> sourceProvider) {
    return new DefaultCourtyardLightRepository_Factory(sourceProvider);
  }

  public static DefaultCourtyardLightRepository newInstance(CourtyardLightDataSource source) {
    return new DefaultCourtyardLightRepository(source);
  }
}

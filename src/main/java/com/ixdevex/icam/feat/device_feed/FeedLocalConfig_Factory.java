/*
 * Supplies FeedLocalConfig objects to a Dagger graph: each get() call builds a new config through
 * newInstance(), while create() always returns one shared factory.
 */
package com.ixdevex.icam.feat.device_feed;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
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
public final class FeedLocalConfig_Factory implements Factory<FeedLocalConfig> {
  @Override
  public FeedLocalConfig get() {
    return newInstance();
  }

  public static FeedLocalConfig_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FeedLocalConfig newInstance() {
    return new FeedLocalConfig();
  }

  // The holder class is initialized only when create() first reads INSTANCE, so the shared factory
  // is built lazily and once, by JVM class-initialization rules.
  public static final class InstanceHolder {
    public static final FeedLocalConfig_Factory INSTANCE = new FeedLocalConfig_Factory();
  }
}

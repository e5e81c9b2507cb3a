/*
 * Dagger factory for a data source with no dependencies. It is shared through one static instance,
 * and every get() still returns a new data source.
 */
package com.ixdevex.icam.data.devicerecording.config.source.local;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MmkvVideoRecordConfigLocalDataSource_Factory implements Factory<MmkvVideoRecordConfigLocalDataSource> {
  @Override
  public MmkvVideoRecordConfigLocalDataSource get() {
    return newInstance();
  }

  /**
   * Returns the same factory on every call instead of allocating one.
   */
  public static MmkvVideoRecordConfigLocalDataSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MmkvVideoRecordConfigLocalDataSource newInstance() {
    // Uses the no-argument constructor, since there is nothing to inject.
    return new MmkvVideoRecordConfigLocalDataSource();
  }

  /**
   * Holder class: INSTANCE is created when this class is first initialized, which the JVM does
   * once and thread-safely on the first create().
   */
  public static final class InstanceHolder {
    public static final MmkvVideoRecordConfigLocalDataSource_Factory INSTANCE = new MmkvVideoRecordConfigLocalDataSource_Factory();
  }
}

/*
 * Dagger factory that builds the local lamp-setting data source, which takes no dependencies. The
 * factory holds no state, so one shared instance serves every caller, and each get() call builds a
 * new data source through newInstance().
 */
package com.ixdevex.icam.data.device_yardlamp.source.local;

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
public final class DefaultLampSettingLocalLocalDataSource_Factory implements Factory<DefaultLampSettingLocalLocalDataSource> {
  @Override
  public DefaultLampSettingLocalLocalDataSource get() {
    return newInstance();
  }

  public static DefaultLampSettingLocalLocalDataSource_Factory create() {
    // Returns the single holder instance, so no new factory is allocated on each request.
    return InstanceHolder.INSTANCE;
  }

  public static DefaultLampSettingLocalLocalDataSource newInstance() {
    return new DefaultLampSettingLocalLocalDataSource();
  }

  public static final class InstanceHolder {
    public static final DefaultLampSettingLocalLocalDataSource_Factory INSTANCE = new DefaultLampSettingLocalLocalDataSource_Factory();
  }
}

/*
 * Supplies DeviceClient objects for dependency injection. The class needs no inputs, so one shared
 * factory serves all callers, and each get() builds a new DeviceClient through newInstance().
 */
package com.ixdevex.icam.core.remote.instruct;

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
public final class DeviceClient_Factory implements Factory<DeviceClient> {
  @Override
  public DeviceClient get() {
    return newInstance();
  }

  public static DeviceClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeviceClient newInstance() {
    return new DeviceClient();
  }

  // The holder class delays creating the shared factory until create() first reads INSTANCE.
  public static final class InstanceHolder {
    public static final DeviceClient_Factory INSTANCE = new DeviceClient_Factory();
  }
}

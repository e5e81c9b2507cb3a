/*
 * Dagger members injector that fills DeviceSettingsActivity's two repository fields. create and
 * the constructor store one Provider per field, and injectMembers calls get on each provider at
 * injection time, device info repository first and then water repository, handing each result to a
 * static setter. The setters write straight into the activity's fields, so those fields must stay
 * non-private and reachable from this package, and each setter can also be called on its own to
 * set a single field.
 */
package com.tg.app.activity.device.settings;

import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepositoryJavaBridge;
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepositoryBridge;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class DeviceSettingsActivity_MembersInjector implements MembersInjector<DeviceSettingsActivity> {
  public final Provider<DeviceInfoRepositoryBridge> deviceInfoRepositoryProvider;

  public final Provider<WaterRepositoryJavaBridge> waterRepositoryProvider;

  public DeviceSettingsActivity_MembersInjector(
      Provider<DeviceInfoRepositoryBridge> deviceInfoRepositoryProvider,
      Provider<WaterRepositoryJavaBridge> waterRepositoryProvider) {
    this.deviceInfoRepositoryProvider = deviceInfoRepositoryProvider;
    this.waterRepositoryProvider = waterRepositoryProvider;
  }

  public static MembersInjector<DeviceSettingsActivity> create(
      Provider<DeviceInfoRepositoryBridge> deviceInfoRepositoryProvider,
      Provider<WaterRepositoryJavaBridge> waterRepositoryProvider) {
    return new DeviceSettingsActivity_MembersInjector(deviceInfoRepositoryProvider, waterRepositoryProvider);
  }

  @Override
  public void injectMembers(DeviceSettingsActivity instance) {
    // A fresh get happens per injection call, so whether activities share one instance depends on
    // the provider's scope, not on this class.
    injectMDeviceInfoRepositoryBridge(instance, deviceInfoRepositoryProvider.get());
    injectMWaterRepository(instance, waterRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.tg.app.activity.device.settings.DeviceSettingsActivity.mDeviceInfoRepositoryBridge")
  public static void injectMDeviceInfoRepositoryBridge(DeviceSettingsActivity instance,
      DeviceInfoRepositoryBridge mDeviceInfoRepositoryBridge) {
    instance.mDeviceInfoRepositoryBridge = mDeviceInfoRepositoryBridge;
  }

  @InjectedFieldSignature("com.tg.app.activity.device.settings.DeviceSettingsActivity.mWaterRepository")
  public static void injectMWaterRepository(DeviceSettingsActivity instance,
      WaterRepositoryJavaBridge mWaterRepository) {
    instance.mWaterRepository = mWaterRepository;
  }
}

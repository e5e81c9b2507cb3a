/*
 * Sets CameraViewActivity's mWaterRepository field from a Provider of WaterRepositoryJavaBridge on
 * each injectMembers call.
 */
package com.tg.app.activity.device;

import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepositoryJavaBridge;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class CameraViewActivity_MembersInjector implements MembersInjector<CameraViewActivity> {
  /**
   * Queried once for each injectMembers call; whether it returns a new or a shared bridge depends
   * on the binding behind it.
   */
  public final Provider<WaterRepositoryJavaBridge> waterRepositoryProvider;

  public CameraViewActivity_MembersInjector(Provider<WaterRepositoryJavaBridge> waterRepositoryProvider) {
    this.waterRepositoryProvider = waterRepositoryProvider;
  }

  public static MembersInjector<CameraViewActivity> create(
      Provider<WaterRepositoryJavaBridge> waterRepositoryProvider) {
    return new CameraViewActivity_MembersInjector(waterRepositoryProvider);
  }

  @Override
  public void injectMembers(CameraViewActivity instance) {
    // The provider is read at injection time, not at construction, so each activity gets the value
    // current when it is injected.
    injectMWaterRepository(instance, waterRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.tg.app.activity.device.CameraViewActivity.mWaterRepository")
  public static void injectMWaterRepository(CameraViewActivity instance,
      WaterRepositoryJavaBridge mWaterRepository) {
    // Writes the field directly, so mWaterRepository must be visible from this package and must
    // not be private.
    instance.mWaterRepository = mWaterRepository;
  }
}

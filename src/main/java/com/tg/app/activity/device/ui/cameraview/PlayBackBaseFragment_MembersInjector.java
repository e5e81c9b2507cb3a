/*
 * Dagger-generated injector that fills PlayBackBaseFragment's sdVideoRepositoryBridge field.
 * create wraps the given provider in a new injector. injectMembers asks that provider for a value
 * on each call and writes it through the static injectSdVideoRepositoryBridge. That static method
 * can also be called directly with a ready bridge, and it assigns the field with no checks.
 */
package com.tg.app.activity.device.ui.cameraview;

import com.ixdevex.icam.data.devicerecording.video.SDVideoRepositoryBridge;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PlayBackBaseFragment_MembersInjector implements MembersInjector<PlayBackBaseFragment> {
  public final Provider<SDVideoRepositoryBridge> sdVideoRepositoryBridgeProvider;

  public PlayBackBaseFragment_MembersInjector(
      Provider<SDVideoRepositoryBridge> sdVideoRepositoryBridgeProvider) {
    this.sdVideoRepositoryBridgeProvider = sdVideoRepositoryBridgeProvider;
  }

  public static MembersInjector<PlayBackBaseFragment> create(
      Provider<SDVideoRepositoryBridge> sdVideoRepositoryBridgeProvider) {
    return new PlayBackBaseFragment_MembersInjector(sdVideoRepositoryBridgeProvider);
  }

  @Override
  public void injectMembers(PlayBackBaseFragment instance) {
    // The provider is asked on every injection, so whether instances are shared depends on the
    // provider's binding.
    injectSdVideoRepositoryBridge(instance, sdVideoRepositoryBridgeProvider.get());
  }

  @InjectedFieldSignature("com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment.sdVideoRepositoryBridge")
  public static void injectSdVideoRepositoryBridge(PlayBackBaseFragment instance,
      SDVideoRepositoryBridge sdVideoRepositoryBridge) {
    instance.sdVideoRepositoryBridge = sdVideoRepositoryBridge;
  }
}

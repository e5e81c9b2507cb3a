/*
 * Exposes to Dagger the SharedPreferences made by
 * DeviceSimModule.Companion.provideSimSettingsSharedPreferences, fed by the provider bound to the
 * ApplicationContext qualifier. get() fetches the context and calls the static
 * provideSimSettingsSharedPreferences. That method delegates to the module method and passes its
 * return through a null check.
 */
package com.ixdevex.icam.data.deviceconfig.sim;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final Provider<Context> applicationContextProvider;

  public DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSimSettingsSharedPreferences(applicationContextProvider.get());
  }

  public static DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory create(
      Provider<Context> applicationContextProvider) {
    return new DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory(applicationContextProvider);
  }

  public static SharedPreferences provideSimSettingsSharedPreferences(Context applicationContext) {
    // checkNotNullFromProvides makes a null return from the module method fail here with an
    // exception, instead of handing null to the code that asked for SharedPreferences.
    return Preconditions.checkNotNullFromProvides(DeviceSimModule.Companion.provideSimSettingsSharedPreferences(applicationContext));
  }
}

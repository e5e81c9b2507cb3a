/*
 * Dagger factory for DefaultBluetoothRemoteDataSource. get() takes a Context from the provider and
 * hands it to newInstance, which calls the constructor. create() wraps the provider.
 */
package com.ixdevex.icam.data.bluetooth.source;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DefaultBluetoothRemoteDataSource_Factory implements Factory<DefaultBluetoothRemoteDataSource> {
  public final Provider<Context> contextProvider;

  public DefaultBluetoothRemoteDataSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DefaultBluetoothRemoteDataSource get() {
    return newInstance(contextProvider.get());
  }

  public static DefaultBluetoothRemoteDataSource_Factory create(
      Provider<Context> contextProvider) {
    return new DefaultBluetoothRemoteDataSource_Factory(contextProvider);
  }

  public static DefaultBluetoothRemoteDataSource newInstance(Context context) {
    return new DefaultBluetoothRemoteDataSource(context);
  }
}

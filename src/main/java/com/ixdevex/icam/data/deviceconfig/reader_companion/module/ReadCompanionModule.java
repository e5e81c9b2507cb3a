package com.ixdevex.icam.data.deviceconfig.reader_companion.module;

import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultReadCompanionNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DeviceReaderCompanionDeviceRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReadCompanionNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReaderCompanionDeviceRepository;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface ReadCompanionModule {
   @Binds
   @NotNull
   ReadCompanionNetWorkRepository bindsReadCompanionNetWorkRepository(@NotNull DefaultReadCompanionNetWorkRepository repository);

   @Binds
   @NotNull
   ReaderCompanionDeviceRepository bindsReaderCompanionDeviceRepository(@NotNull DeviceReaderCompanionDeviceRepository repository);
}

package com.ixdevex.icam.data.deviceconfig.reader_companion.module;

import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultEnterSitNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultEnterSitRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitRepositroy;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface EnterSitModule {
   @Binds
   @NotNull
   EnterSitRepositroy bindsEnterSitRepository(@NotNull DefaultEnterSitRepository repository);

   @Binds
   @NotNull
   EnterSitNetWorkRepository bindsEnterSitNetWorkRepository(@NotNull DefaultEnterSitNetWorkRepository repository);
}

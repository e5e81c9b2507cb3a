package com.norrator.icam365;

import com.ixdevex.icam.core.common.di.AppScopeModule;
import com.ixdevex.icam.core.common.di.DispatchersModule;
import com.ixdevex.icam.core.remote.network.ClientModule;
import com.ixdevex.icam.data.bluetooth.BluetoothModule;
import com.ixdevex.icam.data.device_feed.FeedModule;
import com.ixdevex.icam.data.device_highlight.HighlightModule;
import com.ixdevex.icam.data.device_yardlamp.LampSettingModule;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.CourtyardLightModule;
import com.ixdevex.icam.data.deviceconfig.detection.DetectionModule;
import com.ixdevex.icam.data.deviceconfig.di.AovModule;
import com.ixdevex.icam.data.deviceconfig.di.GeneralModule;
import com.ixdevex.icam.data.deviceconfig.hotspot.DeviceHotspotModule;
import com.ixdevex.icam.data.deviceconfig.pilotlamp.PilotLampModule;
import com.ixdevex.icam.data.deviceconfig.reader_companion.module.EnterSitModule;
import com.ixdevex.icam.data.deviceconfig.reader_companion.module.ReadCompanionModule;
import com.ixdevex.icam.data.deviceconfig.sim.DeviceSimModule;
import com.ixdevex.icam.data.deviceconfig.water.module.WaterModule;
import com.ixdevex.icam.data.deviceconfig.work.WorkingModule;
import com.ixdevex.icam.data.devicemanage.bind.DeviceBindModule;
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoModule;
import com.ixdevex.icam.data.devicemanage.maintenance.DeviceMaintenanceModule;
import com.ixdevex.icam.data.devicerecording.config.ConfigModule;
import com.ixdevex.icam.data.devicerecording.configold.RecordVideoModule;
import com.ixdevex.icam.data.devicerecording.video.VideoModule;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomepageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomepageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceEntryFragment_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceRecordFragment_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.control.FeederC19ControlFragment_GeneratedInjector;
import com.ixdevex.icam.feat.device_feed.control.FeederControlFragment_GeneratedInjector;
import com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.BatteryWorkTasksActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectActivity_GeneratedInjector;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel_HiltModules;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageActivity_GeneratedInjector;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel_HiltModules;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingActivity_GeneratedInjector;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorActivity_GeneratedInjector;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsActivity_GeneratedInjector;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksActivity_GeneratedInjector;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksViewModel_HiltModules;
import com.tg.ad.core.common.di.CoroutinesModule;
import com.tg.app.activity.device.CameraViewActivity_GeneratedInjector;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceActivity_GeneratedInjector;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel_HiltModules;
import com.tg.app.activity.device.settings.DeviceSettingsActivity_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightActivity_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightAddScheduleFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightDetectingSwitchFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightScheduleListFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightSettingsEntryFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightSettingsRealTimeFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel_HiltModules;
import com.tg.app.activity.device.settings.hotspot.HotspotChangePasswordFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.hotspot.HotspotInfoFragment_GeneratedInjector;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsActivity_GeneratedInjector;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel_HiltModules;
import com.tg.app.activity.device.settings.sim.SimSettingsActivity_GeneratedInjector;
import com.tg.app.activity.device.settings.sim.SimSettingsViewModel_HiltModules;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment_GeneratedInjector;
import com.tg.app.sdk.DeviceViewActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

public final class BriroLinApplication_HiltComponents {
  private BriroLinApplication_HiltComponents() {
  }

  @Module(
      subcomponents = ServiceC.class
  )
  @DisableInstallInCheck
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  @DisableInstallInCheck
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Module(
      subcomponents = ActivityC.class
  )
  @DisableInstallInCheck
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(
      subcomponents = ViewModelC.class
  )
  @DisableInstallInCheck
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Module(
      subcomponents = ViewC.class
  )
  @DisableInstallInCheck
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = FragmentC.class
  )
  @DisableInstallInCheck
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          AppScopeModule.class,
          ApplicationContextModule.class,
          ClientModule.class,
          CoroutinesModule.class,
          DispatchersModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BriroLinApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          Activate4gDeviceViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          AiReaderCompanionViewModel_HiltModules.KeyModule.class,
          AiSceneHomePageViewModel_HiltModules.KeyModule.class,
          AovBatteryManageViewModel_HiltModules.KeyModule.class,
          BatteryManageViewModel_HiltModules.KeyModule.class,
          BluetoothSanDeviceViewModel_HiltModules.KeyModule.class,
          CourtyardLightViewModel_HiltModules.KeyModule.class,
          DetectorViewModel_HiltModules.KeyModule.class,
          DeviceSettingViewModel_HiltModules.KeyModule.class,
          DispenseFoodVoiceSettingsViewModel_HiltModules.KeyModule.class,
          DrivingRecordHomePageViewModel_HiltModules.KeyModule.class,
          EnterSitSettingViewModel_HiltModules.KeyModule.class,
          FeedTimingTaskDetailsViewModel_HiltModules.KeyModule.class,
          FeedTimingTasksViewModel_HiltModules.KeyModule.class,
          FeederControlViewModel_HiltModules.KeyModule.class,
          HighlightHomePageViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HotspotSettingsViewModel_HiltModules.KeyModule.class,
          InstallGuideViewModel_HiltModules.KeyModule.class,
          LowPowerHomePageViewModel_HiltModules.KeyModule.class,
          OutdoorSecurityHomePageViewModel_HiltModules.KeyModule.class,
          PetFeederHomePageViewModel_HiltModules.KeyModule.class,
          SignalDetectionViewModel_HiltModules.KeyModule.class,
          SimSettingsViewModel_HiltModules.KeyModule.class,
          SimpleFeederDetailsViewModel_HiltModules.KeyModule.class,
          SittingPositionSettingViewModel_HiltModules.KeyModule.class,
          TimingDetailsViewModel_HiltModules.KeyModule.class,
          TimingTasksViewModel_HiltModules.KeyModule.class,
          TrailcamHomePageViewModel_HiltModules.KeyModule.class,
          VideoRecordManageViewModel_HiltModules.KeyModule.class,
          VideoRecordSettingViewModel_HiltModules.KeyModule.class,
          ViewModelCBuilderModule.class,
          WaterDetectViewModel_HiltModules.KeyModule.class,
          WorkModeTasksViewModel_HiltModules.KeyModule.class,
          WorkTaskDetailsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          DeviceInfoModule.class,
          FragmentCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          VideoModule.class,
          ViewCBuilderModule.class,
          WaterModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements Activate4gDeviceActivity_GeneratedInjector,
      AiReaderCompanionActivity_GeneratedInjector,
      AiSceneHomePageActivity_GeneratedInjector,
      AovBatteryManageActivity_GeneratedInjector,
      BatteryManageActivity_GeneratedInjector,
      BatteryWorkTasksActivity_GeneratedInjector,
      BluetoothSanDeviceActivity_GeneratedInjector,
      CameraViewActivity_GeneratedInjector,
      CourtyardLightActivity_GeneratedInjector,
      DetectorActivity_GeneratedInjector,
      DeviceSettingActivity_GeneratedInjector,
      DeviceSettingsActivity_GeneratedInjector,
      DeviceViewActivity_GeneratedInjector,
      DispenseFoodVoiceSettingsActivity_GeneratedInjector,
      DrivingRecordHomePageActivity_GeneratedInjector,
      EnterSitSettingActivity_GeneratedInjector,
      FeedTimingTaskDetailsActivity_GeneratedInjector,
      FeedTimingTasksActivity_GeneratedInjector,
      HighlightHomepageActivity_GeneratedInjector,
      HotspotSettingsActivity_GeneratedInjector,
      InstallGuideActivity_GeneratedInjector,
      LowPowerHomepageActivity_GeneratedInjector,
      OutdoorSecurityHomePageActivity_GeneratedInjector,
      PetFeederHomePageActivity_GeneratedInjector,
      SignalDetectionActivity_GeneratedInjector,
      SimSettingsActivity_GeneratedInjector,
      SimpleFeederDetailsActivity_GeneratedInjector,
      SittingPositionSettingActivity_GeneratedInjector,
      TimingDetailsActivity_GeneratedInjector,
      TimingTasksActivity_GeneratedInjector,
      TrailcamHomePageActivity_GeneratedInjector,
      VideoRecordManageActivity_GeneratedInjector,
      VideoRecordSettingActivity_GeneratedInjector,
      WaterDetectActivity_GeneratedInjector,
      WorkTaskDetailsActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * The shipped component implements the view model builder under this name.
     */
    public abstract ViewModelComponentBuilder viewModelComponentBuilder();

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return viewModelComponentBuilder();
    }

    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          Activate4gDeviceViewModel_HiltModules.BindsModule.class,
          AiReaderCompanionViewModel_HiltModules.BindsModule.class,
          AiSceneHomePageViewModel_HiltModules.BindsModule.class,
          AovBatteryManageViewModel_HiltModules.BindsModule.class,
          AovModule.class,
          BatteryManageViewModel_HiltModules.BindsModule.class,
          BluetoothModule.class,
          BluetoothSanDeviceViewModel_HiltModules.BindsModule.class,
          ConfigModule.class,
          CourtyardLightModule.class,
          CourtyardLightViewModel_HiltModules.BindsModule.class,
          DetectionModule.class,
          DetectorViewModel_HiltModules.BindsModule.class,
          DeviceBindModule.class,
          DeviceHotspotModule.class,
          DeviceInfoModule.class,
          DeviceMaintenanceModule.class,
          DeviceSettingViewModel_HiltModules.BindsModule.class,
          DeviceSimModule.class,
          DispenseFoodVoiceSettingsViewModel_HiltModules.BindsModule.class,
          DrivingRecordHomePageViewModel_HiltModules.BindsModule.class,
          EnterSitModule.class,
          EnterSitSettingViewModel_HiltModules.BindsModule.class,
          FeedModule.class,
          FeedTimingTaskDetailsViewModel_HiltModules.BindsModule.class,
          FeedTimingTasksViewModel_HiltModules.BindsModule.class,
          FeederControlViewModel_HiltModules.BindsModule.class,
          GeneralModule.class,
          HighlightHomePageViewModel_HiltModules.BindsModule.class,
          HighlightModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HotspotSettingsViewModel_HiltModules.BindsModule.class,
          InstallGuideViewModel_HiltModules.BindsModule.class,
          LampSettingModule.class,
          LowPowerHomePageViewModel_HiltModules.BindsModule.class,
          OutdoorSecurityHomePageViewModel_HiltModules.BindsModule.class,
          PetFeederHomePageViewModel_HiltModules.BindsModule.class,
          PilotLampModule.class,
          ReadCompanionModule.class,
          RecordVideoModule.class,
          SignalDetectionViewModel_HiltModules.BindsModule.class,
          SimSettingsViewModel_HiltModules.BindsModule.class,
          SimpleFeederDetailsViewModel_HiltModules.BindsModule.class,
          SittingPositionSettingViewModel_HiltModules.BindsModule.class,
          TimingDetailsViewModel_HiltModules.BindsModule.class,
          TimingTasksViewModel_HiltModules.BindsModule.class,
          TrailcamHomePageViewModel_HiltModules.BindsModule.class,
          VideoModule.class,
          VideoRecordManageViewModel_HiltModules.BindsModule.class,
          VideoRecordSettingViewModel_HiltModules.BindsModule.class,
          WaterDetectViewModel_HiltModules.BindsModule.class,
          WaterModule.class,
          WorkModeTasksViewModel_HiltModules.BindsModule.class,
          WorkTaskDetailsViewModel_HiltModules.BindsModule.class,
          WorkingModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements CourtyardLightAddScheduleFragment_GeneratedInjector,
      CourtyardLightDetectingSwitchFragment_GeneratedInjector,
      CourtyardLightScheduleListFragment_GeneratedInjector,
      CourtyardLightSettingsEntryFragment_GeneratedInjector,
      CourtyardLightSettingsRealTimeFragment_GeneratedInjector,
      DispenseFoodVoiceEntryFragment_GeneratedInjector,
      DispenseFoodVoiceRecordFragment_GeneratedInjector,
      FeederC19ControlFragment_GeneratedInjector,
      FeederControlFragment_GeneratedInjector,
      HotspotChangePasswordFragment_GeneratedInjector,
      HotspotInfoFragment_GeneratedInjector,
      PlayBackBaseFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}

/*
 * Builds the application's object graph and wires its parts together. A root singleton component
 * sits at the top, with activity-retained, activity, fragment, view, view-with-fragment,
 * view-model and service components below it. Each is made by a small builder that null-checks its
 * inputs, and each keeps references to its parent components. Through those references it reads
 * shared objects, chiefly the cached coroutine scope, OkHttpClient and Retrofit instances owned by
 * SingletonCImpl. View models come from an integer-keyed SwitchingProvider that calls helper
 * factory methods, so most repositories and data sources are new on each request. Every provider
 * field is set in its component's constructor before any get() can run.
 */
package com.norrator.icam365;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.ixdevex.icam.core.common.di.AppScopeModule_ProvidesIOAppScopeFactory;
import com.ixdevex.icam.core.common.di.DispatchersModule_ProvidesIODispatcherFactory;
import com.ixdevex.icam.core.common.di.DispatchersModule_ProvidesUnconfinedDispatcherFactory;
import com.ixdevex.icam.core.remote.instruct.DeviceClient;
import com.ixdevex.icam.core.remote.network.ClientModule_ProvideH5RetrofitFactory;
import com.ixdevex.icam.core.remote.network.ClientModule_ProvideIhomeOkHttpClientFactory;
import com.ixdevex.icam.core.remote.network.ClientModule_ProvideIhomeRetrofitFactory;
import com.ixdevex.icam.core.remote.network.ClientModule_ProvideBrirolinRetrofitFactory;
import com.ixdevex.icam.data.bluetooth.BluetoothRepository;
import com.ixdevex.icam.data.bluetooth.DefaultBluetoothRepository;
import com.ixdevex.icam.data.bluetooth.source.BluetoothRemoteDataSource;
import com.ixdevex.icam.data.bluetooth.source.DefaultBluetoothRemoteDataSource;
import com.ixdevex.icam.data.device_feed.DefaultFeedRepository;
import com.ixdevex.icam.data.device_feed.source.DefaultFeedRemoteDataSource;
import com.ixdevex.icam.data.device_highlight.DefaultHighlightRepository;
import com.ixdevex.icam.data.device_highlight.source.DefaultHighlightRemoteDataSource;
import com.ixdevex.icam.data.device_yardlamp.DefaultLampSettingRepository;
import com.ixdevex.icam.data.device_yardlamp.source.local.DefaultLampSettingLocalLocalDataSource;
import com.ixdevex.icam.data.device_yardlamp.source.remote.DefaultLampSettingRemoteDataSource;
import com.ixdevex.icam.data.deviceconfig.aov.DefaultDeviceAovRepository;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.DefaultCourtyardLightRepository;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.source.DefaultCourtyardLightDataSource;
import com.ixdevex.icam.data.deviceconfig.detection.DefaultDeviceDetectionConfigRepository;
import com.ixdevex.icam.data.deviceconfig.detection.source.DefaultDeviceDetectionConfigInstructDataSource;
import com.ixdevex.icam.data.deviceconfig.general.DefaultGeneralRepository;
import com.ixdevex.icam.data.deviceconfig.hotspot.DefaultDeviceHotspotRepository;
import com.ixdevex.icam.data.deviceconfig.hotspot.source.DefaultDeviceHotspotDataSource;
import com.ixdevex.icam.data.deviceconfig.pilotlamp.DefaultDevicePilotLampConfigRepository;
import com.ixdevex.icam.data.deviceconfig.pilotlamp.source.DefaultDevicePilotLampConfigInstructDataSource;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultEnterSitNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultEnterSitRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DefaultReadCompanionNetWorkRepository;
import com.ixdevex.icam.data.deviceconfig.reader_companion.repository.DeviceReaderCompanionDeviceRepository;
import com.ixdevex.icam.data.deviceconfig.sim.DefaultDeviceSimRepository;
import com.ixdevex.icam.data.deviceconfig.sim.DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory;
import com.ixdevex.icam.data.deviceconfig.sim.source.DefaultDeviceSimDataSource;
import com.ixdevex.icam.data.deviceconfig.water.repository.DefaultWaterRepository;
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepositoryJavaBridge;
import com.ixdevex.icam.data.deviceconfig.work.DefaultDeviceWorkRepository;
import com.ixdevex.icam.data.deviceconfig.work.source.DefaultDeviceWorkNetworkDataSource;
import com.ixdevex.icam.data.devicemanage.bind.DefaultDeviceBindRepository;
import com.ixdevex.icam.data.devicemanage.bind.source.DefaultDeviceBindNetWorkDataSource;
import com.ixdevex.icam.data.devicemanage.info.DefaultDeviceInfoRepository;
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepositoryBridge;
import com.ixdevex.icam.data.devicemanage.info.source.DefaultDeviceInfoInstructDataSource;
import com.ixdevex.icam.data.devicemanage.maintenance.DefaultDeviceMaintenanceRepository;
import com.ixdevex.icam.data.devicemanage.maintenance.source.DefaultDeviceMaintenanceInstructDataSource;
import com.ixdevex.icam.data.devicerecording.config.DefaultVideoRecordConfigRepository;
import com.ixdevex.icam.data.devicerecording.config.source.instruct.DefaultVideoRecordConfigInstructDataSource;
import com.ixdevex.icam.data.devicerecording.configold.DefaultRecordVideoConfigRepository;
import com.ixdevex.icam.data.devicerecording.video.DefaultSdVideoRepository;
import com.ixdevex.icam.data.devicerecording.video.SDVideoRepositoryBridge;
import com.ixdevex.icam.data.devicerecording.video.source.instruct.DefaultSDVideoInstructDataSource;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.highlight.HighlightHomepageActivity;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomepageActivity;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceEntryFragment;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceRecordFragment;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsActivity;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.petfeeder.settings.DispenseFoodVoiceSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionActivity;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.reader.companion.AiReaderCompanionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel_HiltModules;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.FeedLocalConfig;
import com.ixdevex.icam.feat.device_feed.control.FeederC19ControlFragment;
import com.ixdevex.icam.feat.device_feed.control.FeederControlFragment;
import com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel;
import com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.control.FeederControlViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsActivity;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.simple.SimpleFeederDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksActivity;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsActivity;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceActivity;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel_HiltModules;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageActivity;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.WorkModeDialogConfig;
import com.ixdevex.icam.feat.device_setting.batterymanage.WorkModeFactory;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageActivity;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.BatteryWorkTasksActivity;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.WorkModeTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsActivity;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionActivity;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideActivity;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.guide.InstallGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingActivity;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.reader_companion.enter_sit.EnterSitSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingActivity;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position.SittingPositionSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectActivity;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel_HiltModules;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.device_setting.water.WaterDetectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageActivity;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel_HiltModules;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.devicerecording.manage.VideoRecordManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingActivity;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel_HiltModules;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.devicerecording.setting.VideoRecordSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorActivity;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsActivity;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksActivity;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksViewModel;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksViewModel_HiltModules;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.CameraViewActivity_MembersInjector;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceActivity;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel_HiltModules;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tg.app.activity.device.add.activate4g.Activate4gDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.settings.DeviceSettingsActivity_MembersInjector;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightActivity;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightAddScheduleFragment;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightDetectingSwitchFragment;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightScheduleListFragment;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightSettingsEntryFragment;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightSettingsRealTimeFragment;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel_HiltModules;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tg.app.activity.device.settings.hotspot.HotspotChangePasswordFragment;
import com.tg.app.activity.device.settings.hotspot.HotspotInfoFragment;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsActivity;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel_HiltModules;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tg.app.activity.device.settings.sim.SimSettingsActivity;
import com.tg.app.activity.device.settings.sim.SimSettingsViewModel;
import com.tg.app.activity.device.settings.sim.SimSettingsViewModel_HiltModules;
import com.tg.app.activity.device.settings.sim.SimSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.tg.app.activity.device.settings.sim.SimSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment_MembersInjector;
import com.tg.app.sdk.DeviceViewActivity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Root holder for the whole graph: the static builder() entry point and, as nested classes, every
 * component and builder. Nothing is stored at this level. Each SingletonCImpl built through it is
 * an independent graph with its own cached scope, OkHttpClient and Retrofits. The suppressed
 * warnings cover the raw Provider casts and the unchecked (T) casts used by the switching
 * providers further down.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerBriroLinApplication_HiltComponents_SingletonC {
  // Returns a fresh Builder on each call. Two calls followed by build() give two unrelated
  // singleton components that share no cached objects, including the network clients.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the one module the root component needs. The setter must run before build(); calling
  // build() with no module set fails rather than producing a component with no context source.
  public static final class Builder {
    /**
     * Null until applicationContextModule(...) is called. It is public and mutable, but within
     * this class it is written only through the null-checked setter below.
     */
    public ApplicationContextModule applicationContextModule;

    public Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a missing module is
     * caught at the call site instead of later in build(). It returns this for chaining, and a
     * second call simply replaces the stored module.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public BriroLinApplication_HiltComponents.SingletonC build() {
      // checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule while
      // the field is still null, which is the state of any builder whose setter was never called.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The constructor creates the lazy providers for the IO scope and the network chain. None of
      // them builds its object until something first calls get(), so building the root costs
      // almost nothing.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Builds the component for a view that lives inside a fragment. Its three parent references are
  // fixed when FragmentCImpl creates it, and only the view is supplied by the caller.
  public static final class ViewWithFragmentCBuilder implements BriroLinApplication_HiltComponents.ViewWithFragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    /**
     * Set by view(...) and required by build(). It is left null on a fresh builder, so build() on
     * an untouched builder throws.
     */
    public View view;

    public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // A null view throws NullPointerException here. Reusing the builder with a second view keeps
      // only the latest one.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Passes the whole parent chain down, so the new component reaches singleton, retained,
      // activity and fragment objects through its fields. Each build() creates a new component,
      // and nothing is cached on the builder.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builds the per-fragment component. Its activity parent is the ActivityCImpl that created this
  // builder, so view-model factory requests from the fragment go to that same activity component.
  public static final class FragmentCBuilder implements BriroLinApplication_HiltComponents.FragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    public FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null fragment throws NullPointerException immediately, and calling the setter again
      // replaces the stored fragment.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.FragmentC build() {
      // Fails with IllegalStateException if fragment(...) was never called. Otherwise each call
      // yields a new FragmentCImpl bound to the same three parents held by this builder.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Innermost component for a view inside a fragment. It keeps its four ancestors and declares no
  // provider fields of its own, so anything it hands out would come from those ancestors.
  public static final class ViewWithFragmentCImpl extends BriroLinApplication_HiltComponents.ViewWithFragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    /**
     * Self reference set by the field initializer, which runs before the constructor body. It lets
     * the component be passed on under the same naming pattern used for its parents.
     */
    public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  // Per-fragment component. It injects PlayBackBaseFragment with a repository bridge built fresh
  // for each injection, and does nothing for the other fragment types listed. View-model factory
  // requests are delegated to the owning activity component.
  public static final class FragmentCImpl extends BriroLinApplication_HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    /**
     * Assigned by its initializer before the constructor body runs. That is why
     * viewWithFragmentComponentBuilder() can pass it even though the constructor never sets it.
     */
    public final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates, so a fragment and its activity use the same key map and the same kind of
      // ViewModelCBuilder. Each call still makes a new InternalFactoryFactory in ActivityCImpl.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Each call returns a new builder carrying this fragment component as parent. The caller
      // must still supply a view before build().
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    @Override
    public void injectPlayBackBaseFragment(PlayBackBaseFragment playBackBaseFragment) {
      // Forwards to the helper that returns the instance. The interface method is void, so that
      // returned reference is simply dropped here.
      injectPlayBackBaseFragment2(playBackBaseFragment);
    }

    /**
     * Empty body: this component sets no fields on this fragment type, so the call only satisfies
     * the interface. The same is true of every other empty fragment inject method down to
     * injectHotspotInfoFragment.
     */
    @Override
    public void injectCourtyardLightAddScheduleFragment(
        CourtyardLightAddScheduleFragment courtyardLightAddScheduleFragment) {
    }

    @Override
    public void injectCourtyardLightDetectingSwitchFragment(
        CourtyardLightDetectingSwitchFragment courtyardLightDetectingSwitchFragment) {
    }

    @Override
    public void injectCourtyardLightScheduleListFragment(
        CourtyardLightScheduleListFragment courtyardLightScheduleListFragment) {
    }

    @Override
    public void injectCourtyardLightSettingsEntryFragment(
        CourtyardLightSettingsEntryFragment courtyardLightSettingsEntryFragment) {
    }

    @Override
    public void injectCourtyardLightSettingsRealTimeFragment(
        CourtyardLightSettingsRealTimeFragment courtyardLightSettingsRealTimeFragment) {
    }

    @Override
    public void injectDispenseFoodVoiceEntryFragment(
        DispenseFoodVoiceEntryFragment dispenseFoodVoiceEntryFragment) {
    }

    @Override
    public void injectDispenseFoodVoiceRecordFragment(
        DispenseFoodVoiceRecordFragment dispenseFoodVoiceRecordFragment) {
    }

    @Override
    public void injectFeederC19ControlFragment(FeederC19ControlFragment feederC19ControlFragment) {
    }

    @Override
    public void injectFeederControlFragment(FeederControlFragment feederControlFragment) {
    }

    @Override
    public void injectHotspotChangePasswordFragment(
        HotspotChangePasswordFragment hotspotChangePasswordFragment) {
    }

    @Override
    public void injectHotspotInfoFragment(HotspotInfoFragment hotspotInfoFragment) {
    }

    @CanIgnoreReturnValue
    public final PlayBackBaseFragment injectPlayBackBaseFragment2(PlayBackBaseFragment instance) {
      // Each injection builds a new SDVideoRepositoryBridge and stores it in the fragment through
      // its members injector. Two fragments therefore never share a bridge or its repository; only
      // the IO scope inside the bridge is shared.
      PlayBackBaseFragment_MembersInjector.injectSdVideoRepositoryBridge(instance, createSDVideoRepositoryBridge());
      return instance;
    }

    public SDVideoRepositoryBridge createSDVideoRepositoryBridge() {
      // Combines the singleton IO CoroutineScope, which DoubleCheck keeps as one object per
      // singleton component, with a fresh DefaultSdVideoRepository from the activity component.
      // Example: two playback fragments in one activity get two bridges and two repositories, each
      // backed by its own DeviceClient, while both bridges hold the same scope object.
      return new SDVideoRepositoryBridge(singletonCImpl.ioAppScopeProvider.get(), activityCImpl.createDefaultSdVideoRepository());
    }
  }

  // Builds a component for a view attached directly to an activity. Unlike
  // ViewWithFragmentCBuilder, it carries no fragment parent.
  public static final class ViewCBuilder implements BriroLinApplication_HiltComponents.ViewC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public View view;

    public ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // As with the other builders, build() throws IllegalStateException while the view is null,
      // and each successful call makes a new ViewCImpl.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builds the per-activity component under one retained component. It is created by
  // ActivityRetainedCImpl.activityComponentBuilder(), so each activity component is tied to
  // exactly one retained component.
  public static final class ActivityCBuilder implements BriroLinApplication_HiltComponents.ActivityC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    public ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // A new ActivityCImpl on each call. The singleton and retained parents are shared by all
      // activity components built from this builder.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Builds the view-model component. Both inputs are required, and the component keeps the
  // SavedStateHandle, so every view model created through it that takes a handle receives that
  // same one.
  public static final class ViewModelCBuilder implements BriroLinApplication_HiltComponents.ViewModelC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Stays null until savedStateHandle(...) is called. The setter rejects null with
     * NullPointerException.
     */
    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    public ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ViewModelC build() {
      // The checks run in this order, so when both inputs are missing the IllegalStateException
      // names SavedStateHandle rather than ViewModelLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The ViewModelCImpl constructor fills every provider field before returning, so the
      // component handed back can serve any of its view-model keys at once.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builds a service component directly under the singleton. Services get no retained or activity
  // parent, so they can reach only singleton-level objects.
  public static final class ServiceCBuilder implements BriroLinApplication_HiltComponents.ServiceC.Builder {
    public final SingletonCImpl singletonCImpl;

    public Service service;

    public ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Throws IllegalStateException if service(...) was never called; otherwise it returns a new
      // ServiceCImpl over this builder's singleton.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Component for a view attached to an activity. It holds only its three ancestors and adds no
  // bindings of its own.
  public static final class ViewCImpl extends BriroLinApplication_HiltComponents.ViewC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  // Per-activity component. It answers view-model factory requests and hands out fragment, view
  // and view-model builders that share its parents. It also injects three activity types with
  // repository bridges built fresh for each injection.
  public static final class ActivityCImpl extends BriroLinApplication_HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call pairs a newly built key map with a brand-new, unbuilt ViewModelCBuilder. The
      // SavedStateHandle and lifecycle are supplied to that builder later, for each view model.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings wrapped by LazyClassKeyMap, so lookups by Class match against
      // them. The expected size of 33 equals the 33 entries. A view model added here must also
      // appear under its Binds key in ViewModelCImpl.getHiltViewModelMap, with a SwitchingProvider
      // id, or it has no way to be built.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(33)
          .put(Activate4gDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, Activate4gDeviceViewModel_HiltModules.KeyModule.provide())
          .put(AiReaderCompanionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AiReaderCompanionViewModel_HiltModules.KeyModule.provide())
          .put(AiSceneHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AiSceneHomePageViewModel_HiltModules.KeyModule.provide())
          .put(AovBatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AovBatteryManageViewModel_HiltModules.KeyModule.provide())
          .put(BatteryManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BatteryManageViewModel_HiltModules.KeyModule.provide())
          .put(BluetoothSanDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BluetoothSanDeviceViewModel_HiltModules.KeyModule.provide())
          .put(CourtyardLightViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CourtyardLightViewModel_HiltModules.KeyModule.provide())
          .put(DetectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetectorViewModel_HiltModules.KeyModule.provide())
          .put(DeviceSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeviceSettingViewModel_HiltModules.KeyModule.provide())
          .put(DispenseFoodVoiceSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DispenseFoodVoiceSettingsViewModel_HiltModules.KeyModule.provide())
          .put(DrivingRecordHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DrivingRecordHomePageViewModel_HiltModules.KeyModule.provide())
          .put(EnterSitSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EnterSitSettingViewModel_HiltModules.KeyModule.provide())
          .put(FeedTimingTaskDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedTimingTaskDetailsViewModel_HiltModules.KeyModule.provide())
          .put(FeedTimingTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedTimingTasksViewModel_HiltModules.KeyModule.provide())
          .put(FeederControlViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeederControlViewModel_HiltModules.KeyModule.provide())
          .put(HighlightHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HighlightHomePageViewModel_HiltModules.KeyModule.provide())
          .put(HotspotSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HotspotSettingsViewModel_HiltModules.KeyModule.provide())
          .put(InstallGuideViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InstallGuideViewModel_HiltModules.KeyModule.provide())
          .put(LowPowerHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LowPowerHomePageViewModel_HiltModules.KeyModule.provide())
          .put(OutdoorSecurityHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OutdoorSecurityHomePageViewModel_HiltModules.KeyModule.provide())
          .put(PetFeederHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PetFeederHomePageViewModel_HiltModules.KeyModule.provide())
          .put(SignalDetectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SignalDetectionViewModel_HiltModules.KeyModule.provide())
          .put(SimSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SimSettingsViewModel_HiltModules.KeyModule.provide())
          .put(SimpleFeederDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SimpleFeederDetailsViewModel_HiltModules.KeyModule.provide())
          .put(SittingPositionSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SittingPositionSettingViewModel_HiltModules.KeyModule.provide())
          .put(TimingDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TimingDetailsViewModel_HiltModules.KeyModule.provide())
          .put(TimingTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TimingTasksViewModel_HiltModules.KeyModule.provide())
          .put(TrailcamHomePageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TrailcamHomePageViewModel_HiltModules.KeyModule.provide())
          .put(VideoRecordManageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoRecordManageViewModel_HiltModules.KeyModule.provide())
          .put(VideoRecordSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoRecordSettingViewModel_HiltModules.KeyModule.provide())
          .put(WaterDetectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WaterDetectViewModel_HiltModules.KeyModule.provide())
          .put(WorkModeTasksViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WorkModeTasksViewModel_HiltModules.KeyModule.provide())
          .put(WorkTaskDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WorkTaskDetailsViewModel_HiltModules.KeyModule.provide())
          .build());
    }

    @Override
    public ViewModelComponentBuilder viewModelComponentBuilder() {
      // A fresh builder on each call, parented on the retained component rather than on this
      // activity. ViewModelCImpl keeps only singleton and retained references, so view-model
      // dependencies cannot reach activity-level objects.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each call makes a new builder carrying this activity component. The fragment is supplied
      // by the caller before build().
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Same pattern as the fragment builder, but for a view attached directly to the activity.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectCameraViewActivity(CameraViewActivity cameraViewActivity) {
      // Forwards to the helper, which sets the water repository bridge; the helper's return value
      // is dropped.
      injectCameraViewActivity2(cameraViewActivity);
    }

    @Override
    public void injectDeviceViewActivity(DeviceViewActivity deviceViewActivity) {
      injectDeviceViewActivity2(deviceViewActivity);
    }

    @Override
    public void injectDeviceSettingsActivity(DeviceSettingsActivity deviceSettingsActivity) {
      injectDeviceSettingsActivity2(deviceSettingsActivity);
    }

    /**
     * Empty: this component sets no fields on this activity type. The same holds for every other
     * empty activity inject method through injectActivate4gDeviceActivity.
     */
    @Override
    public void injectAiSceneHomePageActivity(
        AiSceneHomePageActivity aiSceneHomePageActivity) {
    }

    @Override
    public void injectTrailcamHomePageActivity(
        TrailcamHomePageActivity trailcamHomePageActivity) {
    }

    @Override
    public void injectDrivingRecordHomePageActivity(
        DrivingRecordHomePageActivity drivingRecordHomePageActivity) {
    }

    @Override
    public void injectPetFeederHomePageActivity(
        PetFeederHomePageActivity petFeederHomePageActivity) {
    }

    @Override
    public void injectOutdoorSecurityHomePageActivity(
        OutdoorSecurityHomePageActivity outdoorSecurityHomePageActivity) {
    }

    @Override
    public void injectLowPowerHomepageActivity(LowPowerHomepageActivity lowPowerHomepageActivity) {
    }

    @Override
    public void injectHighlightHomepageActivity(
        HighlightHomepageActivity highlightHomepageActivity) {
    }

    @Override
    public void injectAiReaderCompanionActivity(AiReaderCompanionActivity aiReaderCompanionActivity) {
    }

    @Override
    public void injectDispenseFoodVoiceSettingsActivity(
        DispenseFoodVoiceSettingsActivity dispenseFoodVoiceSettingsActivity) {
    }

    @Override
    public void injectSimpleFeederDetailsActivity(
        SimpleFeederDetailsActivity simpleFeederDetailsActivity) {
    }

    @Override
    public void injectFeedTimingTaskDetailsActivity(
        FeedTimingTaskDetailsActivity feedTimingTaskDetailsActivity) {
    }

    @Override
    public void injectFeedTimingTasksActivity(FeedTimingTasksActivity feedTimingTasksActivity) {
    }

    @Override
    public void injectBluetoothSanDeviceActivity(
        BluetoothSanDeviceActivity bluetoothSanDeviceActivity) {
    }

    @Override
    public void injectSignalDetectionActivity(SignalDetectionActivity signalDetectionActivity) {
    }

    @Override
    public void injectWaterDetectActivity(WaterDetectActivity waterDetectActivity) {
    }

    @Override
    public void injectBatteryManageActivity(BatteryManageActivity batteryManageActivity) {
    }

    @Override
    public void injectAovBatteryManageActivity(AovBatteryManageActivity aovBatteryManageActivity) {
    }

    @Override
    public void injectWorkTaskDetailsActivity(WorkTaskDetailsActivity workTaskDetailsActivity) {
    }

    @Override
    public void injectVideoRecordManageActivity(
        VideoRecordManageActivity videoRecordManageActivity) {
    }

    @Override
    public void injectVideoRecordSettingActivity(
        VideoRecordSettingActivity videoRecordSettingActivity) {
    }

    @Override
    public void injectDetectorActivity(DetectorActivity detectorActivity) {
    }

    @Override
    public void injectTimingDetailsActivity(TimingDetailsActivity timingDetailsActivity) {
    }

    @Override
    public void injectTimingTasksActivity(TimingTasksActivity timingTasksActivity) {
    }

    @Override
    public void injectDeviceSettingActivity(DeviceSettingActivity deviceSettingActivity) {
    }

    @Override
    public void injectCourtyardLightActivity(CourtyardLightActivity courtyardLightActivity) {
    }

    @Override
    public void injectHotspotSettingsActivity(HotspotSettingsActivity hotspotSettingsActivity) {
    }

    @Override
    public void injectSimSettingsActivity(SimSettingsActivity simSettingsActivity) {
    }

    @Override
    public void injectBatteryWorkTasksActivity(BatteryWorkTasksActivity batteryWorkTasksActivity) {
    }

    @Override
    public void injectInstallGuideActivity(InstallGuideActivity installGuideActivity) {
    }

    @Override
    public void injectSittingPositionSettingActivity(
        SittingPositionSettingActivity sittingPositionSettingActivity) {
    }

    @Override
    public void injectEnterSitSettingActivity(EnterSitSettingActivity enterSitSettingActivity) {
    }

    @Override
    public void injectActivate4gDeviceActivity(Activate4gDeviceActivity activate4gDeviceActivity) {
    }

    @CanIgnoreReturnValue
    public final CameraViewActivity injectCameraViewActivity2(CameraViewActivity instance) {
      // Builds a new WaterRepositoryJavaBridge for each injection and stores it in the activity
      // through the members injector.
      CameraViewActivity_MembersInjector.injectMWaterRepository(instance, createWaterRepositoryBridge());
      return instance;
    }

    @CanIgnoreReturnValue
    public final DeviceViewActivity injectDeviceViewActivity2(DeviceViewActivity instance) {
      // Calls CameraViewActivity's members injector with a DeviceViewActivity. The Java type rules
      // allow that only if DeviceViewActivity is a subtype of CameraViewActivity, so the bridge
      // lands in the same inherited member.
      CameraViewActivity_MembersInjector.injectMWaterRepository(instance, createWaterRepositoryBridge());
      return instance;
    }

    @CanIgnoreReturnValue
    public final DeviceSettingsActivity injectDeviceSettingsActivity2(DeviceSettingsActivity instance) {
      // DeviceSettingsActivity gets two bridges, each built independently with its own repository
      // and DeviceClient. Both bridges hold the same singleton IO scope.
      DeviceSettingsActivity_MembersInjector.injectMDeviceInfoRepositoryBridge(instance, createDeviceInfoRepositoryBridge());
      DeviceSettingsActivity_MembersInjector.injectMWaterRepository(instance, createWaterRepositoryBridge());
      return instance;
    }

    public WaterRepositoryJavaBridge createWaterRepositoryBridge() {
      // The scope comes from the cached singleton provider; the DefaultWaterRepository and its
      // DeviceClient are new on each call.
      return new WaterRepositoryJavaBridge(singletonCImpl.ioAppScopeProvider.get(), createDefaultWaterRepository());
    }

    public DeviceInfoRepositoryBridge createDeviceInfoRepositoryBridge() {
      // Same pattern as the water bridge: a shared scope plus a new info repository. Each
      // injection into DeviceSettingsActivity therefore builds a separate repository chain.
      return new DeviceInfoRepositoryBridge(singletonCImpl.ioAppScopeProvider.get(), createDefaultDeviceInfoRepository());
    }

    public DefaultWaterRepository createDefaultWaterRepository() {
      // A new DeviceClient for each repository. No DeviceClient object made in this component is
      // shared between two repositories.
      return new DefaultWaterRepository(new DeviceClient());
    }

    public DefaultDeviceInfoRepository createDefaultDeviceInfoRepository() {
      // The context comes from the application module held by the singleton, so every activity
      // receives the same application-level context. The IO dispatcher is fetched by a static
      // module call on each use rather than cached in a provider field.
      return new DefaultDeviceInfoRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher(), createDefaultDeviceInfoInstructDataSource());
    }

    public DefaultDeviceInfoInstructDataSource createDefaultDeviceInfoInstructDataSource() {
      // The data source also takes the IO dispatcher, along with its own DeviceClient, separate
      // from the one given to any other repository.
      return new DefaultDeviceInfoInstructDataSource(DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher(), new DeviceClient());
    }

    public DefaultSdVideoRepository createDefaultSdVideoRepository() {
      // One new instruct data source per repository, and so one DeviceClient per SD video
      // repository.
      return new DefaultSdVideoRepository(createDefaultSDVideoInstructDataSource());
    }

    public DefaultSDVideoInstructDataSource createDefaultSDVideoInstructDataSource() {
      return new DefaultSDVideoInstructDataSource(new DeviceClient());
    }
  }

  // One component per ViewModelCBuilder.build(). It stores the SavedStateHandle, creates
  // repositories on demand through the create* helpers, and keeps per-key providers that
  // SwitchingProvider turns into objects. Only the two Bluetooth interface bindings are cached;
  // every view model and every other repository is built anew on each get().
  public static final class ViewModelCImpl extends BriroLinApplication_HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by most switch cases. Only cases 5, 6, 7, 9, 27 and 28 build their objects without it.
     */
    public final SavedStateHandle savedStateHandle;

    /**
     * Assigned by its initializer before the constructor body runs. That is why initialize() can
     * already pass it to every SwitchingProvider it creates.
     */
    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * Each view-model provider field holds an uncached SwitchingProvider, so every get() returns a
     * new view model with new repositories.
     */
    public Provider<Activate4gDeviceViewModel> activate4gDeviceViewModelProvider;

    public Provider<AiReaderCompanionViewModel> aiReaderCompanionViewModelProvider;

    public Provider<AiSceneHomePageViewModel> aiSceneHomePageViewModelProvider;

    public Provider<OutdoorSecurityHomePageViewModel> outdoorSecurityHomePageViewModelProvider;

    public Provider<DrivingRecordHomePageViewModel> drivingRecordHomePageViewModelProvider;

    public Provider<PetFeederHomePageViewModel> petFeederHomePageViewModelProvider;

    public Provider<LowPowerHomePageViewModel> lowPowerHomePageViewModelProvider;

    public Provider<HighlightHomePageViewModel> highlightHomePageViewModelProvider;

    public Provider<TrailcamHomePageViewModel> trailcamHomePageViewModelProvider;

    public Provider<DispenseFoodVoiceSettingsViewModel> dispenseFoodVoiceSettingsViewModelProvider;

    public Provider<BluetoothSanDeviceViewModel> bluetoothSanDeviceViewModelProvider;

    /**
     * Interface-typed binding read by case 5. It is wrapped in DoubleCheck, so one
     * DefaultBluetoothRepository serves all readers of this field within this component.
     */
    public Provider<BluetoothRepository> bindBluetoothRepositoryProvider;

    /**
     * The unwrapped concrete provider for id 6. Calling it directly builds a new repository each
     * time, bypassing the cache held by bindBluetoothRepositoryProvider.
     */
    public Provider<DefaultBluetoothRepository> defaultBluetoothRepositoryProvider;

    /**
     * Cached interface binding for the remote data source, read by case 6. Repeated reads within
     * this component return one data source built from the application context.
     */
    public Provider<BluetoothRemoteDataSource> bindBluetoothRemoteDataSourceProvider;

    /**
     * Unwrapped provider for id 7; like the repository one, a direct get() builds a new data
     * source on each call.
     */
    public Provider<DefaultBluetoothRemoteDataSource> defaultBluetoothRemoteDataSourceProvider;

    public Provider<SignalDetectionViewModel> signalDetectionViewModelProvider;

    public Provider<WaterDetectViewModel> waterDetectViewModelProvider;

    public Provider<BatteryManageViewModel> batteryManageViewModelProvider;

    public Provider<AovBatteryManageViewModel> aovBatteryManageViewModelProvider;

    public Provider<WorkTaskDetailsViewModel> workTaskDetailsViewModelProvider;

    public Provider<VideoRecordManageViewModel> videoRecordManageViewModelProvider;

    public Provider<VideoRecordSettingViewModel> videoRecordSettingViewModelProvider;

    public Provider<DetectorViewModel> detectorViewModelProvider;

    public Provider<TimingDetailsViewModel> timingDetailsViewModelProvider;

    public Provider<TimingTasksViewModel> timingTasksViewModelProvider;

    public Provider<FeederControlViewModel> feederControlViewModelProvider;

    public Provider<SimpleFeederDetailsViewModel> simpleFeederDetailsViewModelProvider;

    public Provider<FeedTimingTaskDetailsViewModel> feedTimingTaskDetailsViewModelProvider;

    public Provider<FeedTimingTasksViewModel> feedTimingTasksViewModelProvider;

    public Provider<DeviceSettingViewModel> deviceSettingViewModelProvider;

    public Provider<CourtyardLightViewModel> courtyardLightViewModelProvider;

    public Provider<HotspotSettingsViewModel> hotspotSettingsViewModelProvider;

    public Provider<SimSettingsViewModel> simSettingsViewModelProvider;

    public Provider<WorkModeTasksViewModel> workModeTasksViewModelProvider;

    public Provider<InstallGuideViewModel> installGuideViewModelProvider;

    public Provider<SittingPositionSettingViewModel> sittingPositionSettingViewModelProvider;

    public Provider<EnterSitSettingViewModel> enterSitSettingViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // initialize and initialize2 together assign every provider field. The split has no ordering
      // effect, because no provider is read until the constructor has returned.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * A new repository and a new network data source on each call.
     */
    public DefaultDeviceBindRepository createDeviceBindRepository() {
      return new DefaultDeviceBindRepository(createDefaultDeviceBindNetWorkDataSource());
    }

    public DefaultDeviceBindNetWorkDataSource createDefaultDeviceBindNetWorkDataSource() {
      // Reads the cached brirolin Retrofit. Only the data source is new on each call.
      return new DefaultDeviceBindNetWorkDataSource(singletonCImpl.brirolinRetrofitProvider.get());
    }

    public DefaultReadCompanionNetWorkRepository createReadCompanionNetWorkRepository() {
      // Reads both the brirolin and the h5 Retrofit providers. On a fresh singleton, the first
      // call here therefore builds the OkHttpClient and the ihome Retrofit as well.
      return new DefaultReadCompanionNetWorkRepository(singletonCImpl.brirolinRetrofitProvider.get(), singletonCImpl.h5RetrofitProvider.get());
    }

    public DefaultDeviceWorkRepository createDeviceWorkRepository() {
      // Built over a new DeviceClient through the data source below; no Retrofit is read on this
      // path.
      return new DefaultDeviceWorkRepository(createDefaultDeviceWorkNetworkDataSource());
    }

    public DefaultDeviceWorkNetworkDataSource createDefaultDeviceWorkNetworkDataSource() {
      return new DefaultDeviceWorkNetworkDataSource(new DeviceClient());
    }

    /**
     * Same wiring as ActivityCImpl.createDefaultDeviceInfoRepository: application context, IO
     * dispatcher and a fresh instruct data source with its own DeviceClient.
     */
    public DefaultDeviceInfoRepository createDeviceInfoRepository() {
      return new DefaultDeviceInfoRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher(), createDefaultDeviceInfoInstructDataSource());
    }

    public DefaultDeviceInfoInstructDataSource createDefaultDeviceInfoInstructDataSource() {
      return new DefaultDeviceInfoInstructDataSource(DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher(), new DeviceClient());
    }

    public SharedPreferences createSimSettingsSharedPreferences() {
      // Obtained from the DeviceSimModule companion on each call, using the application context.
      // Whether two calls return the same SharedPreferences object depends on that module and the
      // platform, not on this component.
      return DeviceSimModule_Companion_ProvideSimSettingsSharedPreferencesFactory.provideSimSettingsSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    public DefaultFeedRepository createFeedRepository() {
      // Each argument is its own DefaultFeedRemoteDataSource, each with its own DeviceClient. Only
      // the cached brirolin Retrofit is shared between them.
      return new DefaultFeedRepository(createDefaultFeedRemoteDataSource(), createDefaultFeedRemoteDataSource());
    }

    public DefaultFeedRemoteDataSource createDefaultFeedRemoteDataSource() {
      // On a fresh singleton, the first data source built here triggers construction of the
      // OkHttpClient, the ihome Retrofit and the brirolin Retrofit, in that order.
      return new DefaultFeedRemoteDataSource(new DeviceClient(), singletonCImpl.brirolinRetrofitProvider.get());
    }

    public DefaultHighlightRepository createHighlightRepository() {
      return new DefaultHighlightRepository(createDefaultHighlightRemoteDataSource());
    }

    public DefaultHighlightRemoteDataSource createDefaultHighlightRemoteDataSource() {
      // Reads the same cached brirolin Retrofit as the feed and bind data sources.
      return new DefaultHighlightRemoteDataSource(singletonCImpl.brirolinRetrofitProvider.get());
    }

    public DefaultWaterRepository createWaterRepository() {
      // A new DeviceClient per water repository; case 32 calls this once per WaterDetectViewModel.
      return new DefaultWaterRepository(new DeviceClient());
    }

    public WorkModeFactory createWorkModeFactory() {
      // WorkModeDialogConfig is also created fresh in cases 3 and 4. A BatteryManageViewModel thus
      // receives two distinct config objects: one inside this factory and one passed to it
      // directly.
      return new WorkModeFactory(new WorkModeDialogConfig());
    }

    public DefaultDeviceDetectionConfigRepository createDeviceDetectionConfigRepository() {
      // New repository, data source and DeviceClient on each call; cases 3 and 4 each call it
      // once.
      return new DefaultDeviceDetectionConfigRepository(createDefaultDeviceDetectionConfigInstructDataSource());
    }

    public DefaultDeviceDetectionConfigInstructDataSource createDefaultDeviceDetectionConfigInstructDataSource(
        ) {
      return new DefaultDeviceDetectionConfigInstructDataSource(new DeviceClient());
    }

    public DefaultDeviceAovRepository createDeviceAovRepository() {
      // The AOV repository takes a DeviceClient directly, with no data-source layer in between.
      return new DefaultDeviceAovRepository(new DeviceClient());
    }

    public DefaultVideoRecordConfigRepository createVideoRecordConfigRepository() {
      // New per call, with its own instruct data source and DeviceClient; read only by case 30.
      return new DefaultVideoRecordConfigRepository(createDefaultVideoRecordConfigInstructDataSource());
    }

    public DefaultVideoRecordConfigInstructDataSource createDefaultVideoRecordConfigInstructDataSource(
        ) {
      return new DefaultVideoRecordConfigInstructDataSource(new DeviceClient());
    }

    public DefaultDeviceMaintenanceRepository createDeviceMaintenanceRepository() {
      // Case 30 is its only caller, so each VideoRecordManageViewModel gets its own maintenance
      // repository.
      return new DefaultDeviceMaintenanceRepository(createDefaultDeviceMaintenanceInstructDataSource());
    }

    public DefaultDeviceMaintenanceInstructDataSource createDefaultDeviceMaintenanceInstructDataSource(
        ) {
      return new DefaultDeviceMaintenanceInstructDataSource(new DeviceClient());
    }

    public DefaultRecordVideoConfigRepository createRecordVideoConfigRepository() {
      // Takes a DeviceClient directly. Case 31 is its only caller.
      return new DefaultRecordVideoConfigRepository(new DeviceClient());
    }

    public DefaultLampSettingRepository createLampSettingRepository() {
      // The local source is created with no arguments, and the remote one gets its own
      // DeviceClient. Cases 9, 27 and 28 each call this, so three lamp view models hold three
      // independent repositories with independent local sources.
      return new DefaultLampSettingRepository(new DefaultLampSettingLocalLocalDataSource(), createDefaultLampSettingRemoteDataSource());
    }

    public DefaultLampSettingRemoteDataSource createDefaultLampSettingRemoteDataSource() {
      return new DefaultLampSettingRemoteDataSource(new DeviceClient());
    }

    public DefaultGeneralRepository createDefaultGeneralRepository() {
      // Used only by case 16, next to the feed repository.
      return new DefaultGeneralRepository(new DeviceClient());
    }

    public DefaultDevicePilotLampConfigRepository createDevicePilotLampConfigRepository() {
      // Each call builds a pilot lamp repository over its own instruct data source and
      // DeviceClient.
      return new DefaultDevicePilotLampConfigRepository(createDefaultDevicePilotLampConfigInstructDataSource());
    }

    public DefaultDevicePilotLampConfigInstructDataSource createDefaultDevicePilotLampConfigInstructDataSource(
        ) {
      return new DefaultDevicePilotLampConfigInstructDataSource(new DeviceClient());
    }

    public DefaultCourtyardLightRepository createCourtyardLightRepository() {
      // One data source and DeviceClient per courtyard light repository; case 8 is the only
      // caller.
      return new DefaultCourtyardLightRepository(createDefaultCourtyardLightDataSource());
    }

    public DefaultCourtyardLightDataSource createDefaultCourtyardLightDataSource() {
      return new DefaultCourtyardLightDataSource(new DeviceClient());
    }

    public DefaultDeviceHotspotRepository createDeviceHotspotRepository() {
      // Each hotspot repository gets its own data source, built by the helper below over a new
      // DeviceClient.
      return new DefaultDeviceHotspotRepository(createDefaultHotspotDataSourcePlaceholder());
    }

    public DefaultDeviceHotspotDataSource createDefaultHotspotDataSourcePlaceholder() {
      return new DefaultDeviceHotspotDataSource(new DeviceClient());
    }

    public DefaultDeviceSimRepository createDeviceSimRepository() {
      // New repository per call; case 24 pairs it with a freshly obtained SharedPreferences.
      return new DefaultDeviceSimRepository(createDefaultDeviceSimDataSource());
    }

    public DefaultDeviceSimDataSource createDefaultDeviceSimDataSource() {
      return new DefaultDeviceSimDataSource(new DeviceClient());
    }

    public DeviceReaderCompanionDeviceRepository createReaderCompanionDeviceRepository() {
      // Takes a DeviceClient directly and is read only by case 26.
      return new DeviceReaderCompanionDeviceRepository(new DeviceClient());
    }

    public DefaultEnterSitRepository createEnterSitRepository() {
      // Case 13 pairs this DeviceClient-based repository with the Retrofit-based one below.
      return new DefaultEnterSitRepository(new DeviceClient());
    }

    public DefaultEnterSitNetWorkRepository createEnterSitNetWorkRepository() {
      // Reads the cached brirolin Retrofit, the same instance the bind, feed and highlight data
      // sources use.
      return new DefaultEnterSitNetWorkRepository(singletonCImpl.brirolinRetrofitProvider.get());
    }

    /**
     * Assigns the providers for ids 0 to 22, and initialize2 handles 23 to 34. Fields are assigned
     * in the order of their view-model class names, which is why ids 7, 6 and 5 appear out of
     * order.
     */
    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // The int passed here is the switch case SwitchingProvider will run. If an id changes, it
      // must change both here and in the case label.
      this.activate4gDeviceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.aiReaderCompanionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.aiSceneHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.aovBatteryManageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.batteryManageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      // The interface bindings are single-instance wrappers around the concrete providers.
      this.bindBluetoothRemoteDataSourceProvider = DoubleCheck.provider((Provider) (this.defaultBluetoothRemoteDataSourceProvider = new SwitchingProvider<DefaultBluetoothRemoteDataSource>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7)));
      // Assigned after the data-source binding. Case 6 reads that binding only inside get(), so
      // swapping these two lines would change nothing.
      this.bindBluetoothRepositoryProvider = DoubleCheck.provider((Provider) (this.defaultBluetoothRepositoryProvider = new SwitchingProvider<DefaultBluetoothRepository>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6)));
      // Id 5 reads the cached repository, so every Bluetooth view model built from this component
      // shares one repository and one data source.
      this.bluetoothSanDeviceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.courtyardLightViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.detectorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.deviceSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.dispenseFoodVoiceSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.drivingRecordHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.enterSitSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.feedTimingTaskDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.feedTimingTasksViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.feederControlViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.highlightHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.hotspotSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.installGuideViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.lowPowerHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.outdoorSecurityHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.petFeederHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
    }

    public final void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 23 to 34. Once this method returns, every id from 0 to 34 has a provider.
      this.signalDetectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.simSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.simpleFeederDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.sittingPositionSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.timingDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.timingTasksViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.trailcamHomePageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.videoRecordManageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.videoRecordSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.waterDetectViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.workModeTasksViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.workTaskDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // An empty immutable map is returned, so no class has an assisted entry in this component.
      return ImmutableMap.<Class<?>, Object>of();
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys come from the BindsModule LazyMapKey classes, while getViewModelKeys uses the
      // KeyModule ones; the two sets of 33 must describe the same view models. The raw casts let
      // each typed provider be stored as a provider of ViewModel. Example: a request for
      // FeederControlViewModel resolves to feederControlViewModelProvider, whose get() runs case
      // 16.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(33)
          .put(Activate4gDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activate4gDeviceViewModelProvider))
          .put(AiReaderCompanionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) aiReaderCompanionViewModelProvider))
          .put(AiSceneHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) aiSceneHomePageViewModelProvider))
          .put(AovBatteryManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) aovBatteryManageViewModelProvider))
          .put(BatteryManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) batteryManageViewModelProvider))
          .put(BluetoothSanDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bluetoothSanDeviceViewModelProvider))
          .put(CourtyardLightViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) courtyardLightViewModelProvider))
          .put(DetectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) detectorViewModelProvider))
          .put(DeviceSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deviceSettingViewModelProvider))
          .put(DispenseFoodVoiceSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) dispenseFoodVoiceSettingsViewModelProvider))
          .put(DrivingRecordHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) drivingRecordHomePageViewModelProvider))
          .put(EnterSitSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) enterSitSettingViewModelProvider))
          .put(FeedTimingTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedTimingTaskDetailsViewModelProvider))
          .put(FeedTimingTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedTimingTasksViewModelProvider))
          .put(FeederControlViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feederControlViewModelProvider))
          .put(HighlightHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) highlightHomePageViewModelProvider))
          .put(HotspotSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) hotspotSettingsViewModelProvider))
          .put(InstallGuideViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) installGuideViewModelProvider))
          .put(LowPowerHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) lowPowerHomePageViewModelProvider))
          .put(OutdoorSecurityHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) outdoorSecurityHomePageViewModelProvider))
          .put(PetFeederHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) petFeederHomePageViewModelProvider))
          .put(SignalDetectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) signalDetectionViewModelProvider))
          .put(SimSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) simSettingsViewModelProvider))
          .put(SimpleFeederDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) simpleFeederDetailsViewModelProvider))
          .put(SittingPositionSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) sittingPositionSettingViewModelProvider))
          .put(TimingDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) timingDetailsViewModelProvider))
          .put(TimingTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) timingTasksViewModelProvider))
          .put(TrailcamHomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) trailcamHomePageViewModelProvider))
          .put(VideoRecordManageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) videoRecordManageViewModelProvider))
          .put(VideoRecordSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) videoRecordSettingViewModelProvider))
          .put(WaterDetectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) waterDetectViewModelProvider))
          .put(WorkModeTasksViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) workModeTasksViewModelProvider))
          .put(WorkTaskDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) workTaskDetailsViewModelProvider))
          .build());
    }

    // Builds the binding selected by id.
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * One class serves every binding of this component. The id chosen at construction picks a
       * switch case, and get() runs it on every call unless a DoubleCheck sits in front.
       * Dependencies are read through viewModelCImpl and singletonCImpl only at get() time, so
       * they must be fully initialised by then.
       */
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      /**
       * Valid values are 0 to 34; any other value reaches the default branch.
       */
      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each branch casts to T unchecked. The caller's T must match the object the case builds,
        // which initialize keeps true by pairing each field's type with its id.
        switch (id) {
          case 0:
          // Trace for id 0 on a fresh singleton: building the bind data source reads
          // brirolinRetrofitProvider, which runs singleton cases 3, 2 and 1 in turn. The
          // unconfined dispatcher comes from a static module call, not from a provider field.
          return (T) new Activate4gDeviceViewModel(viewModelCImpl.savedStateHandle, DispatchersModule_ProvidesUnconfinedDispatcherFactory.providesUnconfinedDispatcher(), viewModelCImpl.createDeviceBindRepository());

          case 1:
          return (T) new AiReaderCompanionViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createReadCompanionNetWorkRepository());

          case 2:
          // Case 20 takes the same four kinds of argument. Each of these view models gets its own
          // work and info repositories and a freshly obtained SharedPreferences.
          return (T) new AiSceneHomePageViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceWorkRepository(), viewModelCImpl.createDeviceInfoRepository(), viewModelCImpl.createSimSettingsSharedPreferences());

          case 3:
          // The AOV view model gets a WorkModeDialogConfig directly, while case 4 also gets a
          // WorkModeFactory built around a second config.
          return (T) new AovBatteryManageViewModel(viewModelCImpl.savedStateHandle, new WorkModeDialogConfig(), viewModelCImpl.createDeviceWorkRepository(), viewModelCImpl.createDeviceDetectionConfigRepository(), viewModelCImpl.createDeviceAovRepository());

          case 4:
          return (T) new BatteryManageViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createWorkModeFactory(), new WorkModeDialogConfig(), viewModelCImpl.createDeviceWorkRepository(), viewModelCImpl.createDeviceDetectionConfigRepository());

          case 5:
          // Reads the cached interface binding. Asking for this view model twice from one
          // component yields two view models over a single repository.
          return (T) new BluetoothSanDeviceViewModel(viewModelCImpl.bindBluetoothRepositoryProvider.get());

          case 6:
          // Not in the view-model map. Within this class it is reached through
          // bindBluetoothRepositoryProvider, whose cache makes that path run this case at most
          // once per component.
          return (T) new DefaultBluetoothRepository(viewModelCImpl.bindBluetoothRemoteDataSourceProvider.get());

          case 7:
          // Needs only the application context from the singleton's module.
          return (T) new DefaultBluetoothRemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8:
          return (T) new CourtyardLightViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createCourtyardLightRepository());

          case 9:
          // The Detector, TimingDetails and TimingTasks view models take no SavedStateHandle, only
          // a lamp setting repository.
          return (T) new DetectorViewModel(viewModelCImpl.createLampSettingRepository());

          case 10:
          return (T) new DeviceSettingViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceInfoRepository(), viewModelCImpl.createDevicePilotLampConfigRepository());

          case 11:
          return (T) new DispenseFoodVoiceSettingsViewModel(viewModelCImpl.savedStateHandle);

          case 12:
          return (T) new DrivingRecordHomePageViewModel(viewModelCImpl.savedStateHandle);

          case 13:
          return (T) new EnterSitSettingViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createEnterSitRepository(), viewModelCImpl.createEnterSitNetWorkRepository());

          case 14:
          // Cases 14, 15, 16, 22 and 25 each call createFeedRepository, so no two feed view models
          // share a repository or its DeviceClients.
          return (T) new FeedTimingTaskDetailsViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createFeedRepository());

          case 15:
          return (T) new FeedTimingTasksViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createFeedRepository());

          case 16:
          // FeedLocalConfig is created new here and in case 25, so the two view models never share
          // a config instance.
          return (T) new FeederControlViewModel(viewModelCImpl.savedStateHandle, new FeedLocalConfig(), viewModelCImpl.createFeedRepository(), viewModelCImpl.createDefaultGeneralRepository());

          case 17:
          return (T) new HighlightHomePageViewModel(viewModelCImpl.savedStateHandle);

          case 18:
          return (T) new HotspotSettingsViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceHotspotRepository());

          case 19:
          return (T) new InstallGuideViewModel(viewModelCImpl.savedStateHandle);

          case 20:
          return (T) new LowPowerHomePageViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceWorkRepository(), viewModelCImpl.createDeviceInfoRepository(), viewModelCImpl.createSimSettingsSharedPreferences());

          case 21:
          return (T) new OutdoorSecurityHomePageViewModel(viewModelCImpl.savedStateHandle);

          case 22:
          // The feed and highlight repositories both read the same cached brirolin Retrofit,
          // though each wraps it in separate data sources.
          return (T) new PetFeederHomePageViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createFeedRepository(), viewModelCImpl.createHighlightRepository());

          case 23:
          return (T) new SignalDetectionViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceInfoRepository());

          case 24:
          return (T) new SimSettingsViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceSimRepository(), viewModelCImpl.createSimSettingsSharedPreferences());

          case 25:
          return (T) new SimpleFeederDetailsViewModel(viewModelCImpl.savedStateHandle, new FeedLocalConfig(), viewModelCImpl.createFeedRepository());

          case 26:
          return (T) new SittingPositionSettingViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createReaderCompanionDeviceRepository());

          case 27:
          return (T) new TimingDetailsViewModel(viewModelCImpl.createLampSettingRepository());

          case 28:
          return (T) new TimingTasksViewModel(viewModelCImpl.createLampSettingRepository());

          case 29:
          return (T) new TrailcamHomePageViewModel(viewModelCImpl.savedStateHandle);

          case 30:
          // The only view-model case that is passed the IO dispatcher directly. It also gets three
          // repositories, each with its own DeviceClient.
          return (T) new VideoRecordManageViewModel(viewModelCImpl.savedStateHandle, DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher(), viewModelCImpl.createVideoRecordConfigRepository(), viewModelCImpl.createDeviceInfoRepository(), viewModelCImpl.createDeviceMaintenanceRepository());

          case 31:
          // The application context is passed straight to this view model, together with a record
          // video config repository built over a new DeviceClient.
          return (T) new VideoRecordSettingViewModel(viewModelCImpl.savedStateHandle, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.createRecordVideoConfigRepository());

          case 32:
          return (T) new WaterDetectViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createWaterRepository());

          case 33:
          return (T) new WorkModeTasksViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceWorkRepository());

          case 34:
          return (T) new WorkTaskDetailsViewModel(viewModelCImpl.savedStateHandle, viewModelCImpl.createDeviceWorkRepository());

          // Reached only when a provider holds an id outside 0 to 34. The AssertionError carries
          // that id, so the mismatch between a field and its case can be traced.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Builds the retained component directly under the singleton; it needs a SavedStateHandleHolder
  // before build().
  public static final class ActivityRetainedCBuilder implements BriroLinApplication_HiltComponents.ActivityRetainedC.Builder {
    public final SingletonCImpl singletonCImpl;

    public SavedStateHandleHolder savedStateHandleHolder;

    public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public BriroLinApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException while the holder is null; otherwise each call makes a new
      // ActivityRetainedCImpl over this builder's singleton.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Sits between the singleton and activity components. Its one binding is the
  // ActivityRetainedLifecycle, cached once per component, and it hands out activity builders
  // parented on itself.
  public static final class ActivityRetainedCImpl extends BriroLinApplication_HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Assigned in initialize before the constructor returns, so getActivityRetainedLifecycle never
     * sees a null field.
     */
    public Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The DoubleCheck wrapper means the module factory runs at most once through this field, on
      // the first getActivityRetainedLifecycle call.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the same lifecycle object on every call for this retained component; different
      // retained components get different objects.
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case switching provider. It carries no ViewModelCImpl reference, only the singleton
     * and retained components.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // The lifecycle comes from the module factory with no arguments from this component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service component holding only the singleton. It adds no bindings beyond what the singleton
  // exposes.
  public static final class ServiceCImpl extends BriroLinApplication_HiltComponents.ServiceC {
    public final SingletonCImpl singletonCImpl;

    public final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  // Root component. It owns the application context module and five cached singletons: the IO
  // scope, the OkHttpClient and three Retrofits. Lower components read these through their
  // singletonCImpl field, and this component creates the retained and service builders.
  public static final class SingletonCImpl extends BriroLinApplication_HiltComponents.SingletonC {
    /**
     * Every place in this graph that needs a Context passes this module to
     * ApplicationContextModule_ProvideContextFactory, so all contexts handed out come from this
     * one module.
     */
    public final ApplicationContextModule applicationContextModule;

    public final SingletonCImpl singletonCImpl = this;

    /**
     * Shared by every repository bridge built in the activity and fragment components, giving one
     * scope object per singleton component.
     */
    public Provider<CoroutineScope> ioAppScopeProvider;

    /**
     * Within this class it is read only by case 2, the ihome Retrofit.
     */
    public Provider<OkHttpClient> ihomeOkHttpClientProvider;

    public Provider<Retrofit> ihomeRetrofitProvider;

    /**
     * Read by the bind, feed, highlight, enter-sit and read-companion factories in ViewModelCImpl.
     */
    public Provider<Retrofit> brirolinRetrofitProvider;

    /**
     * Read only by the read-companion repository factory.
     */
    public Provider<Retrofit> h5RetrofitProvider;

    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // initialize runs before the constructor returns, so a component from Builder.build() never
      // has a null provider field.
      initialize(applicationContextModuleParam);
    }

    public final void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Independent of the network chain. Its first get() builds a CoroutineScope from the IO
      // dispatcher, and later gets return that same scope.
      this.ioAppScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 0));
      // The five singleton bindings form a chain. Ids 1 (brirolin) and 4 (h5) both read id 2 (ihome
      // Retrofit), and id 2 reads id 3 (OkHttpClient). Reads happen only inside get(), so the
      // assignment order here is free. Every field must still be set before the first get().
      // DoubleCheck keeps one instance of each, so the brirolin and h5 Retrofits are both derived
      // from the same ihome Retrofit object.
      this.ihomeOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.ihomeRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 2));
      this.brirolinRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 1));
      this.h5RetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 4));
    }

    /**
     * Empty: the application object receives no fields from this component.
     */
    @Override
    public void injectBriroLinApplication(BriroLinApplication briroLinApplication) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty immutable set on every call.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; every retained component built from it shares this singleton and
      // its cached objects.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // A new service builder per call, parented on this singleton.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Switching provider for the five singleton bindings. initialize wraps each instance in
     * DoubleCheck, so through those fields each case runs at most once per component.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // The IO dispatcher and the scope both come from static module calls; the resulting
          // scope is cached by ioAppScopeProvider.
          return (T) AppScopeModule_ProvidesIOAppScopeFactory.providesIOAppScope(DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher());

          case 1:
          // Reads the cached ihome Retrofit, so building the brirolin Retrofit first also builds the
          // ihome Retrofit and its OkHttpClient.
          return (T) ClientModule_ProvideBrirolinRetrofitFactory.provideBrirolinRetrofit(singletonCImpl.ihomeRetrofitProvider.get());

          case 2:
          // The OkHttpClient from case 3 is the only input; no context or dispatcher is passed.
          return (T) ClientModule_ProvideIhomeRetrofitFactory.provideIhomeRetrofit(singletonCImpl.ihomeOkHttpClientProvider.get());

          case 3:
          // Takes no arguments from this component, so it is the end of the chain that cases 1, 2
          // and 4 depend on.
          return (T) ClientModule_ProvideIhomeOkHttpClientFactory.provideIhomeOkHttpClient();

          case 4:
          // Example: if h5RetrofitProvider.get() is called first on a fresh component, this case
          // runs case 2, which runs case 3. A later brirolin request then reuses that ihome
          // Retrofit and runs only case 1.
          return (T) ClientModule_ProvideH5RetrofitFactory.provideH5Retrofit(singletonCImpl.ihomeRetrofitProvider.get());

          // Reached only for an id other than 0 to 4, none of which initialize assigns.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}

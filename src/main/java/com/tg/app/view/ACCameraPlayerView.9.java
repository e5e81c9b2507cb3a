package com.tg.app.view;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.zaldefen.view.TGFocusingView;
import com.ixdevex.icam.feat.device_feed.control.VoicePetItem;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnMulBtnListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.VoiceClick;
import com.tg.data.http.entity.VoiceClickKt;
import com.tg.data.http.entity.VoiceClickSource;
import com.tg.data.media.OnScreencapListener;
import java.util.ArrayList;
import java.util.List;

public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener
{
	public static interface ACCameraPlayerViewClickListener
	{
		void onShowResolution(List<String> mResList);
		void onResolutionChanged(int mCurrentResolutionOld, int mCurrentResolutionLow);

		void onShowSpeed(List<String> speedList);
		void onSpeedClick(int speed);

		void onPortraitModeChanged(int mode);
		/**
		 * The default returns false, so listeners that do not override this never take the
		 * request.
		 */
		default boolean onPortraitModeSwitchRequested(Runnable onConfirmed) {
			return false;
		}

		void onMicphoneLandClick();

		void onDeviceOpenClick();

		void onOpenServe();

		void onHelpClick(boolean shown);

		void onPtzControlClick();

		void onWifiSettings();

		void onAdjustHeight(boolean reset);

		void onShowBar();

		void onShowNav(boolean show);

		void onScreenClick();
		void onScreenFullClick();
		void onSwitchPlayer(int player, boolean self);
		void onChangePlayerClick();
		void onScreenCapClick();
		void onScreenShotResult(boolean ok);

		void onReconnectClick();

		default boolean canHandlePtzInBottom() { return false; }

		void setPtzControlViewVisible(boolean show);
		void onPlayBackControlClick();
		void showToolbarView();

		void setStreamCtrlCMD(int currentResolutionOld, int currentResolutionLow);
		void onCurrentResolutionChanged(int mCurrentResolutionOld, String who);

		void onLensesChanged(int lens, boolean byUser);

		void onMuteOnClick();
	}

	/**
	 * A snapshot taken before the player view is replaced and restored onto the new one.
	 */
	public static final class PlayerSwapState {
		public final int channel;
		public final boolean enabled;
		public final boolean liveViewShow;

		public PlayerSwapState(int channel, boolean enabled, boolean liveViewShow) {
			this.channel = channel;
			this.enabled = enabled;
			this.liveViewShow = liveViewShow;
		}
	}

	public boolean isSwapScreen = false;

	public Context mContext;
	
	public ConstraintLayout constraintContainer;
	
	public CameraPlayerView playerView;
	
	public OnScreencapListener screencapListener;

	public View floatView;
	
	public boolean updateViewSizeEnabled = true;
	
	public boolean liveViewShown = true;

	public ImageView actionImageView;
	public RecyclerView recyclerView;
	
	public TextView petLabel;
	public TGFocusingView focusingView;
	public ZoomView zoomView;
	
	public View bottomBarView;
	public CameraPlayerToolbarView toolbarView;
	public OnZoomViewListener zoomViewListener;
	
	public DeviceItem deviceItem;
	public DeviceFeature deviceFeature;
	public String signalLevelText = "";

	public CameraPlayerStatusView relStatusLayout;

	public DeviceUIHelper deviceUIHelper;

	public CameraPlayerPlayBackControlView.OnControlClickListener controlClickListener;
	
	public CameraPlayerPlayBackControlView playbackControlView;
	
	public RadioButton firstLensButton;
	public RadioButton secondLensButton;

	public boolean playbackRunning = false;

	public int userId = 0;

	public final OnMulBtnListener mulBtnListener = new OnMulBtnListener()
	{
		@Override
		public void onClick(View view)
		{
			// Forwards to onShowBar only when a click listener is set.
			if (getClickListener(ACCameraPlayerView.this) != null)
			{
				getClickListener(ACCameraPlayerView.this).onShowBar();
			}
		}
	};

	public final List<VoicePetItem> voicePetItems = new ArrayList<>();


	/**
	 * Expands the panel when it is GONE and collapses it otherwise. Expanding also consumes a
	 * pending portrait voice click exactly once.
	 */
	public final void togglePetVoicePanel(View view) {
		if (recyclerView.getVisibility() == View.GONE) {
			petLabel.setText(ResourcesUtil.getString(R.string.sound_pet_fold));
			// The pending click is stored globally. It is delivered only when it came from the
			// portrait source, and it is removed right after, so a second expand does not resend
			// it.
			VoiceClick click = (VoiceClick) TGApplicationBase.getInstance().getGlobalObject(VoiceClickKt.getCLICK_TAG());
			if (click != null && click.getSource() == VoiceClickSource.VOICE_CLICK_PORTRAIT) {
				TGLog.d("ACCameraPlayerView", "voiceClick: deliverPosition =" + click.getPosition() + ",timeGap: " + (System.currentTimeMillis() - click.getTimeStamp()));
				int currentPosition = -1;
				// Matches on both bell id and description. currentPosition stays -1 when no item
				// matches, or when the list is empty, and -1 is still sent.
				for (int i= 0; i< voicePetItems.size();i++){
					if (voicePetItems.get(i).getDeviceBell().getId().equals(click.getDeviceBellBean().getId()) &&
							voicePetItems.get(i).getDeviceBell().getDescription().equals(click.getDeviceBellBean().getDescription())) {
						currentPosition = i;
						break;
					}
				}
				TGLog.d("ACCameraPlayerView", "voiceClick: currentPosition =" + currentPosition + ",timeGap: " + (System.currentTimeMillis() - click.getTimeStamp()));
				// The third argument is the milliseconds between the click and this delivery. A
				// click stamped 1000 and delivered at 1350 gives 350.
				sendVoiceClick(currentPosition, false, System.currentTimeMillis() - click.getTimeStamp());
				TGApplicationBase.getInstance().removeGlobalObject(VoiceClickKt.getCLICK_TAG());
			}
			actionImageView.setImageResource(R.drawable.ic_pet_left);
			// Slides in from 0.8 of its own width to the left, together with a fade from 0 to 1,
			// both lasting 100 ms.
			Animation showLayout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
			showLayout.setDuration(100);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(100);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(showLayout);
			animationSet.addAnimation(animation);
			recyclerView.startAnimation(animationSet);
			showLayout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					recyclerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			petLabel.setText(ResourcesUtil.getString(R.string.sound_pet));
			actionImageView.setImageResource(R.drawable.ic_pet_voice);
			// Collapsing hides the list at once, with no animation.
			recyclerView.setVisibility(View.GONE);
		}
	}

	public final void initView(Context context)
	{
		mContext = context;
		View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_camera_player_view, this);
		
		constraintContainer = view.findViewById(com.tg.app.R.id.player_view);
		
		// The player view is added before findViews, and the listeners are attached after both.
		addPlayerView();

		findViews(view);
		
		initListeners();

		updateSimActivationNotice();

		int height = DimenUtil.dp2px(context, 60);
		int width = DimenUtil.dp2px(context, 40);
		
		// The toolbar starts shifted 60dp down. The zoom and focus views start 40dp toward
		// opposite sides, mirrored in RTL layouts.
		toolbarView.animate().translationY(height).start();
		
		zoomView.animate().translationX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -width : width).start();
		focusingView.animate().translationX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? width : -width).start();

		userId = PreferenceUtil.getInt(getContext(), "pre_user_id");
	}

	public void setDeviceFeature(DeviceFeature feature, String from) {
		// A null feature falls back to a lookup by deviceItem, which may still return null.
		if (feature == null) {
			feature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
		}
		DeviceItem item = getCurrentDeviceItem();
		ViewGroup.LayoutParams params = null;
		PlayerSwapState swapState = null;
		// The feature does not belong to the current device yet: only show the device for now
		if (feature != null && !isFeatureAligned(feature, item)) {
			TGLog.i("ACCameraPlayerView", "[player-view-bootstrap] skip feature refresh before alignment, device="
					+ (item == null ? "null" : item.uuid) + ", feature=" + feature.uuid + ", from=" + from);
			// Clearing deviceFeature here means later checks see no feature until an aligned one
			// arrives.
			deviceFeature = null;
			resetFeatureViews();
			playerView.setDevice(item);
			return;
		}
		deviceFeature = feature;
		// The swap choice is recomputed only when from is empty. Calls with a non-empty from keep
		// the current isSwapScreen.
		if (StringUtils.isEmpty(from)) {
			isSwapScreen = shouldSwapScreen();
		}
		// Without a feature, only the device is shown and none of the channel or zoom setup below
		// runs.
		if (feature == null) {
			resetFeatureViews();
			playerView.setDevice(deviceItem);
			return;
		}
		setSolarDeviceRecordType();
		if (toolbarView != null) {
			// Mute is offered only when the microphone is supported and is_open is not 2.
			toolbarView.showMute(feature.supportMicrophone && deviceItem != null && deviceItem.is_open != 2);
		}
		if (feature.supportZoom) {
			zoomView.parseZoomParam(feature.getZoomFeature(0));
		}
		boolean isOpenForeSight = getIsOpenForeSight();
		boolean supportLocInPic = feature.supportLocInPic;
		boolean supportLocInPic2 = feature.supportLocInPic2;
		boolean supportLocInPic3 = feature.supportLocInPic3;
		boolean supportLocInPic4 = feature.supportLocInPic4;
		TGLog.d("ACCameraPlayerView", "\u67aa\u7403\u8054\u52a8\u6253\u5f00:" + isOpenForeSight);
		// The four-way case is tested before three-way and multi-channel, so it wins when more
		// than one would match.
		if (DeviceHelper.supportFourWayChannels(feature, deviceItem)) {
			CameraPlayerFourVerticalView fourView;
			// The player view is replaced only when it has the wrong type. Swap state is captured
			// only for a replacement, so reused views skip the restore at the end.
			if (!(playerView instanceof CameraPlayerFourVerticalView)) {
				swapState = captureSwapState("feature-four");
				fourView = createPlayerFourVerticalView();
				setFourPlayerViewListener(fourView);
				replacePlayerView(fourView, null, swapState, "feature-four");
			} else {
				fourView = (CameraPlayerFourVerticalView) playerView;
			}
			fourView.setOpenOverlap(false);
			fourView.setOnSwitchPlayerListener(this::switchPlayer);
			fourView.setForeSightEnable(false);
			// Four-way sub fore-sight considers four location flags, while three-way below
			// considers only the first three.
			fourView.setForeSightSubEnable(isOpenForeSight
					&& (supportLocInPic || supportLocInPic2 || supportLocInPic3 || supportLocInPic4));
			playerView = fourView;
			TGLog.d("ZoomView", "addPlayerView pVerticalView");
		} else if (DeviceHelper.supportThreeWayChannels(feature, deviceItem)) {
			CameraPlayerThreeVerticalView threeView;
			if (!(playerView instanceof CameraPlayerThreeVerticalView)) {
				swapState = captureSwapState("feature-three");
				threeView = createPlayerThreeVerticalView();
				setThreePlayerViewListener(threeView);
				replacePlayerView(threeView, null, swapState, "feature-three");
			} else {
				threeView = (CameraPlayerThreeVerticalView) playerView;
			}
			threeView.setOpenOverlap(false);
			threeView.setOnSwitchPlayerListener(this::switchPlayer);
			if (toolbarView != null) {
				threeView.bindPortraitModeSwitch(toolbarView.getPortraitPlayerDisplayModeSwitch());
			}
			threeView.setForeSightEnable(false);
			threeView.setForeSightSubEnable(isOpenForeSight && (supportLocInPic || supportLocInPic2 || supportLocInPic3));
			playerView = threeView;
			TGLog.d("ZoomView", "addPlayerView pVerticalView");
		} else if (DeviceHelper.supportMultiChannels(feature, deviceItem)
				&& (!(playerView instanceof CameraPlayerPiPVerticalView) || !StringUtils.isEmpty(from))) {
			if (toolbarView != null) {
				toolbarView.getPortraitPlayerDisplayModeSwitch().setVisibility(View.GONE);
			}
			TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPVerticalView isSwapScreen2:" + isSwapScreen);
			boolean isSwapLayout = playerView instanceof CameraPlayerPiPVerticalView
					&& ((CameraPlayerPiPVerticalView) playerView).isSwapScreenLayout();
			CameraPlayerPiPVerticalView pipView;
			boolean isCreated;
			// A new PiP view is built only when the current layout does not match isSwapScreen.
			// Otherwise pipView stays null, and isCreated keeps it from being used.
			if (isSwapScreen) {
				TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPSwapVerticalView from:" + from);
				if (!isSwapLayout) {
					pipView = createVerticalView();
					TGLog.d("ACCameraPlayerView", "-- CameraPlayerPiPSwapVerticalView --");
					isCreated = false;
				} else {
					pipView = null;
					isCreated = true;
				}
			} else {
				TGLog.d("ACCameraPlayerView", "new CameraPlayerPiPVerticalView from:" + from);
				if (!(playerView instanceof CameraPlayerPiPVerticalView) || isSwapLayout) {
					pipView = createVerticalView();
					TGLog.d("ACCameraPlayerView", "-- CameraPlayerPiPVerticalView --");
					isCreated = false;
				} else {
					pipView = null;
					isCreated = true;
				}
			}
			TGLog.d("ACCameraPlayerView", "isCreated:" + isCreated);
			if (!isCreated) {
				// The old view's layout params are carried over to the replacement.
				if (playerView != null) {
					params = playerView.getLayoutParams();
				}
				swapState = captureSwapState("feature-pip");
				boolean openOverlap;
				// Overlap is turned on only in playback display mode, and only when vertical
				// multi-channel playback is not supported.
				if (deviceUIHelper.getPlaybackDisplay() != 0) {
					openOverlap = !CameraViewHelper.supportMultiChannelsPlaybackVertical(feature, deviceItem, mContext);
				} else {
					openOverlap = false;
				}
				pipView.setOpenOverlap(openOverlap);
				pipView.setOnCameraPlayerListener(new CameraPlayerPiPView.OnCameraPlayerPiPViewListener() {
					@Override
					public boolean isRealTimeUI() {
						// A playback display value of 0 counts as the real-time UI.
						return getDeviceUIHelper(ACCameraPlayerView.this).getPlaybackDisplay() == 0;
					}

					@Override
					public void onChanged(int lens) {
						// Lens index 1 selects the second lens button, and any other index selects
						// the first.
						ACCameraPlayerView.this.setLensesChanged(lens == 1);
					}
				});
				replacePlayerView(pipView, params, swapState, "feature-pip");
				// Fore-sight flags are applied after the replacement and only when overlap is off.
				if (!openOverlap) {
					playerView.setForeSightEnable(supportLocInPic && isOpenForeSight);
					pipView.setForeSightSubEnable(supportLocInPic2 && isOpenForeSight);
				}
				pipView.setOnSwitchPlayerListener(this::switchPlayer);
				pipView.setMimicTerocular(feature.mimicTerocular);
				TGLog.d("ZoomView", "addPlayerView pVerticalView pVerticalView = " + pipView);
			}
		} else {
			playerView.setForeSightEnable(supportLocInPic && isOpenForeSight);
		}
		playerView.setOnMulBtnListener(mulBtnListener);
		// Zoom parameters are parsed for both lenses, index 0 and index 1.
		if (DeviceHelper.supportMultiChannels(feature, deviceItem) && playerView instanceof CameraPlayerPiPVerticalView) {
			((CameraPlayerPiPVerticalView) playerView).parseZoomParam(feature.getZoomFeature(0));
			((CameraPlayerPiPVerticalView) playerView).parseZoomParam(feature.getZoomFeature(1));
		}
		TGLog.d("ACCameraPlayerView", "CameraPlayerPiPVerticalView mFloatView = " + floatView);
		// Anchor, float view and playback state are set before the layout and control updates that
		// follow.
		playerView.setAnchorView(constraintContainer);
		playerView.setFloatView(floatView);
		playerView.setPlaybackRunning(playbackRunning);
		updatePlayerLayout();
		updatePlayerControls();
		playerView.setDeviceFeature(feature);
		relStatusLayout.setDeviceFeature(feature);
		playerView.setDevice(deviceItem);
		playerView.setLiveViewShow(liveViewShown);
		playerView.setUpdateViewSizeEnable(updateViewSizeEnabled);
		toolbarView.setDeviceFeature(feature);
		// The restore runs last, after the new view has its feature, device and flags, and only
		// when a view was replaced in this call.
		if (swapState != null) {
			restoreSwapState(swapState, "setDeviceFeature");
		}
		initDeviceInfo();
	}

	public void setLoadingVisibility(int visibility, String text) {
		// The bottom bar is hidden on every call, whatever the visibility.
		bottomBarView.setVisibility(View.GONE);
		relStatusLayout.setLoadingVisibility(visibility, text);
		if (visibility == View.VISIBLE) {
			playbackControlView.setVisibility(View.GONE);
			// Multi-channel devices keep their toolbar while loading.
			if (!DeviceHelper.supportMultiChannels(deviceFeature, deviceItem)) {
				setToolbarVisibility(View.GONE);
			}
			ptzDirectionHide();
			setWatchTime(null);
		}
	}

	public void setLensesChanged(boolean isSecondLens) {
		// Does nothing when there is no lens switch.
		if (hasLensSwitch()) {
			if (isSecondLens) {
				secondLensButton.setChecked(true);
			} else {
				firstLensButton.setChecked(true);
			}
		}
	}

	public void setLiveViewShow(boolean show) {
		setLiveViewShow(show, false);
	}

	/**
	 * Both constructors run initView, so every child view exists once construction returns.
	 */
	public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void onBeforePlayerViewSwapStop(String from, int player, boolean z, boolean z1) {}

}

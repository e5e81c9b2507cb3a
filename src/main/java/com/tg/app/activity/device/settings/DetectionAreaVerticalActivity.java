/*
 * Edits a camera's motion detection area over a live preview, either as a 5x5 grid of toggled
 * cells or as polygons drawn in DetectionAreaView, chosen by the low two bits of the flags word
 * the device reports. onCreate finds the camera and its feature record and builds the views. It
 * then either asks a connected camera for its current settings (806) or falls back to the settings
 * bytes passed in the intent. The 807 reply goes through applyMotionDetectSettings, which picks
 * the level row, and then restoreAreas, which fills areaMap or the polygon point list. Saving runs
 * validateAndSend, sendMotionDetectSettings and parseContent into a buffer sent as 804, and a
 * successful 805 reply closes the screen.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemView;
import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.media.play.combine.MediaPlayCombination;
import com.brirolin.feature.media.play.render.MediaPlayRenderListener;
import com.brirolin.feature.media.source.impl.CameraMediaSource;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.DetectionAreaVerticalAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.view.DetectionAreaView;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DetectionPoint;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Activity for configuring motion detection areas, using a grid or a polygon area editor over a live preview.
 */

public class DetectionAreaVerticalActivity extends
		DeviceSettingsBaseActivity implements
		OnICameraListener {

	public static final String TAG = "DetectionAreaHorizonActivity";

	/**
	 * Cells per grid side, so the grid has 25 cells and cell i sits at column i % 5, row i / 5.
	 * addArea also uses it as the cap on the number of polygons.
	 */
	public final int gridSize = 5;
	/**
	 * 16-byte rectangle records, rebuilt by collectRectZones before each grid save; parseContent
	 * copies them in after the 16-byte header.
	 */
	public List<byte[]> zoneList = new ArrayList<>();

	/**
	 * Display area switch control
	 */
    public SettingItemSwitchViewEx displayAreaSwitch;

	/**
	 * Area Cells Map
	 */
	public final HashMap<Integer, Boolean> areaMap = new HashMap<>();
	/**
	 * The width and height of each region
	 */
	public final int areaUnit = 20 * 100;

	/**
	 * Values of the area mode kept in the low two bits of flags (flags & 0x3): 0 is the grid
	 * editor and 1 the polygon editor. Modes 2 and 3 open neither editor in restoreAreas.
	 */
	public static final int MD_AT_RECTS = 0;
	public static final int MD_AT_POLYCON = 1;

	public TGAlertDialog alertDialog;

    public DeviceItem deviceItem;
    public Camera camera;

    DetectionAreaView detectionAreaView;
    public RecyclerView recyclerView;
	public TextView markTextView;

	public SettingItemView highSetting;
	public SettingItemView middleSetting;
	public SettingItemView lowSetting;
	ImageView cover;
    View playerSingleView;

    public Button clearButton;
	public Button addButton;

	/**
	 * Bytes 12 and 13 of the settings buffer, both read and written here. When both are zero,
	 * isNoZone reports no area, and restoreAreas then treats the whole frame as selected.
	 */
	byte hasZone = 0;
	byte excludeZone = 0;
	/**
	 * Read from bytes 8-11 of the device reply and written back unchanged in every save.
	 */
	int sensitivity;
	/**
	 * Set to 1 by applyMotionDetectSettings before it restores the areas.
	 */
	short enabled;

	public DeviceSettingsInfo deviceSettingsInfo;
    public DetectionAreaVerticalAdapter adapter;
	public int areaMode;
	/**
	 * Polygon vertices in device coordinates, filled by parsePolygonPoints. A point with x = y =
	 * -1 separates one polygon from the next.
	 */
	List<DetectionPoint> points = new ArrayList<>();

    public DeviceFeature deviceFeature;
    /**
     * Read from bytes 6-7 of the device reply and echoed into bytes 6-7 of every grid save. Bit
     * 0x8000 controls whether the low level row is shown.
     */
    public short flags = 0x0;

	/**
	 * Set by any cell click, polygon edit, clear or add, and reset once a save is sent.
	 * onBackClick uses it to decide whether to show the exit dialog.
	 */
	public boolean areaChanged = false;
	/**
	 * 0 checks the high row, hides the area views and sends both zone flags as zero outside grid
	 * mode. 1 checks the middle row and sends excludeZone 0. 2 checks the low row and sends
	 * excludeZone 1.
	 */
	public int selectedLevel = 0;

	Device device;
	CameraMediaSource mediaSource;
	MediaPlayCombination mediaPlayCombination;
	boolean isFirstFrameRendered;

	/**
	 * Compared with byte 4 of the 829 reply.
	 */
	private static final int DISPLAY_AREA_STATUS_ON = 1;

	@Override
	public boolean shouldSetStatusBarColor() {
		return true;
	}

	@Override
	public void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideActionBar();

        setContentView(com.tg.app.R.layout.activity_detection_area_vertical);

        // The feature record is loaded before initView because initView reads it to decide whether
        // to show the display-area switch. Without a camera it stays null and the switch is
        // hidden.
        String cameraExtUuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().getCamera(cameraExtUuid);
        if (camera != null) {
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature()
                    .query(DeviceFeature_.uuid.equal(camera.uid))
                    .build()
                    .findFirst();
        }


		deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        initView();

        if (deviceItem != null) {
            // For vertical devices the cover gets the player view's LayoutParams object, resized
            // to screen width with a 9:16 aspect. For example, a width of 1080 gives a height of
            // 1080 * 16 / 9 = 1920.
            if (DeviceItemHelper.isVerticalDevice(deviceItem)) {

                ViewGroup.LayoutParams layoutParams = playerSingleView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = ((layoutParams.width * 16) / 9);
                cover.setLayoutParams(layoutParams);
            }

            // The device image stays visible until the first video frame hides it.
            Glide.with(this).load(deviceItem.image_path).into(cover);
        }

		backClickEvent();

		// A connected camera is asked for fresh settings and its reply arrives through this
		// listener. Otherwise the cached bytes from the intent fill the screen; validateAndSend
		// still refuses to save while the camera is offline.
		if (camera != null && camera.isConnected()) {
			camera.registerICameraListener(this);
			requestMotionDetectSettings();
		} else {
			if (deviceSettingsInfo != null && deviceSettingsInfo.motionDetect != null) {
				applyMotionDetectSettings(deviceSettingsInfo.motionDetect);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayCombination != null) {
			mediaPlayCombination.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listener and video are released on every pause, and onResume registers the listener
		// again. The dialog is cancelled so it does not stay on screen across the pause.
		if (camera != null) {
			camera.unregisterICameraListener(this);
        }
		if (camera != null) {
			camera.unregisterCameraAVListener(null);
			camera.stopShow();
		}
		if (mediaPlayCombination != null) {
			mediaPlayCombination.pause();
		}
		if (alertDialog != null) {
			alertDialog.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (camera != null) {
			camera.registerICameraListener(this);
		}

		// setupVideoPreview returns early without a device item, which leaves mediaPlayCombination
		// null, so each later resume tries to build the preview again.
		if (mediaPlayCombination != null) {
			mediaPlayCombination.resume();
		} else {
			setupVideoPreview(deviceItem);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initView() {
		highSetting = findViewById(com.tg.app.R.id.motion_detection_high);
		middleSetting = findViewById(com.tg.app.R.id.motion_detection_middle);
		lowSetting = findViewById(com.tg.app.R.id.motion_detection_low);
		cover = findViewById(com.tg.app.R.id.cover);
		setListener();

        playerSingleView = findViewById(com.tg.app.R.id.detection_area_player_view);

		detectionAreaView = findViewById(com.tg.app.R.id.detection_area_view);

        recyclerView = findViewById(com.tg.app.R.id.recycleview_detection_area);
		// A fixed-size grid with gridSize columns. Nested scrolling is off so it does not take
		// scroll gestures from the surrounding layout.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setHasFixedSize(true);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridSize);
		gridLayoutManager.setSmoothScrollbarEnabled(false);
		recyclerView.setLayoutManager(gridLayoutManager);

        // The same colour draws one-pixel lines between cells in both directions.
        @ColorInt int areaModeTextColor = Color.parseColor("#3675DB");
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(areaModeTextColor, 1));
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(areaModeTextColor, 1));

		// The adapter is built on areaMap. restoreAreas, clear and addArea write into areaMap and
		// then call notifyDataSetChanged so the cells are redrawn.
		adapter = new DetectionAreaVerticalAdapter(areaMap);
		recyclerView.setAdapter(adapter);
		// The listener removes itself first, so it runs once. It rebinds the cells after the first
		// layout, when their sizes are known.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				recyclerView.getAdapter().notifyDataSetChanged();
				recyclerView.requestLayout();
			}
		});
		// Any cell click counts as an unsaved edit.
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                areaChanged = true;
            }
        });

        TextView deviceName = findViewById(com.tg.app.R.id.device_name);
		deviceName.setText(R.string.detection_area_header);
		findViewById(com.tg.app.R.id.detection_area_submit).setOnClickListener(v -> onSubmitClick(v));
		displayAreaSwitch = findViewById(com.tg.app.R.id.rl_settings_display_area);
        // The switch appears only when the feature record exists and supports it. The current
        // state is requested first (828), and the 829 reply sets the check.
        if (deviceFeature != null && deviceFeature.supportDetectZoneVisible) {
			getDisplayAreaSwitchStatus();
            displayAreaSwitch.setVisibility(View.VISIBLE);
			displayAreaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDisplayAreaCheckedChanged(buttonView, isChecked));
        } else {
            displayAreaSwitch.setVisibility(View.GONE);
        }

		clearButton = findViewById(com.tg.app.R.id.btn_detection_area_clear);
		clearButton.setOnClickListener(v -> onClearClick(v));
		addButton = findViewById(com.tg.app.R.id.btn_detection_area_add);
		addButton.setOnClickListener(v -> onAddClick(v));
		// Each polygon change marks the screen dirty and recolours the add button, which turns
		// gray at five areas.
		detectionAreaView.setDetectionAreaChangeListener(new DetectionAreaView.DetectionAreaChangeListener() {
			@Override
            public void onChanged() {
                areaChanged = true;
				updateAddButtonBackground(detectionAreaView.getAreaCount());
            }

            @Override
            public void overSize() {
                TGToast.showToast(R.string.detection_area_over);
            }
        });
		// Stops the parent from intercepting touches so drags reach the area editor. Returning
		// false lets the view still handle the event itself.
		detectionAreaView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                detectionAreaView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
		markTextView = findViewById(com.tg.app.R.id.detection_area_mark);
	}

	private void setListener() {
        // One listener serves all three rows; onLevelClick maps the clicked view to level 0, 1 or
        // 2.
        View.OnClickListener listener = v -> onLevelClick(v);
		highSetting.setOnClickListener(listener);
		middleSetting.setOnClickListener(listener);
		lowSetting.setOnClickListener(listener);
	}

	/**
	 * Builds the media source and player on the first resume, which later resumes only resume;
	 * does nothing without a device item.
	 */
	public final void setupVideoPreview(DeviceItem d) {
		if (d == null) {
			return;
        }
		// Builds a basic Device from the item and configures the camera source, including enabling
		// video receive, before the player is built around it.
		device = DeviceItem.createBasicDevice(d);
		mediaSource = new CameraMediaSource(device);
		mediaSource.setSourceMode(1);
		mediaSource.cameraLiveControl().setStreamQuality(1);
		mediaSource.cameraInteraction().setTransportMedia(false);
		mediaSource.cameraLiveControl().enableVideoReceive();

		if (mediaSource != null && device != null) {
			mediaPlayCombination = new MediaPlayCombination(this, device, mediaSource);
			// The first-frame callback hides the cover through runOnUiThread, because view changes
			// must happen on the UI thread.
			mediaPlayCombination.setMediaPlayRenderListener(new MediaPlayRenderListener() {
				@Override
				public void onVideoPlayStateChanged(boolean started) {
					TGLog.d("SignalDetection", "Video play state changed: isStart=" + started);
					if (started) {
						if (isFirstFrameRendered) {
						}
					}
				}

				@Override
				public void onVideoSizeChanged(int width, int height, boolean byUser) {
				}

				@Override
				public void onVideoFirstFrameRendered() {
					TGLog.d("SignalDetection", "Video first frame rendered");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cover.setVisibility(View.GONE);
						}
					});
					isFirstFrameRendered = true;
				}
			});

			// Posted so it runs after playerSingleView has been laid out. For vertical devices the
			// width is the screen minus 20dp and the height is 16:9 of that; for example, 1080 -
			// 60 px (20dp at density 3) = 1020, which gives a height of 1813.
			playerSingleView.post(new Runnable() {
				@Override
				public void run() {

					if (DeviceItemHelper.isVerticalDevice(d)) {

						ViewGroup.LayoutParams layoutParams = playerSingleView.getLayoutParams();
						layoutParams.width = ScreenUtils.getScreenWidth() - (int) SizeUtils.dp2px(20);
						layoutParams.height = ((layoutParams.width * 16) / 9);

                        playerSingleView.setLayoutParams(layoutParams);
                    }
					// The main video is attached inside label_select_player, using the player
					// view's possibly resized layout parameters.
					mediaPlayCombination.attachMainVideoToViewBase((ViewGroup) findViewById(com.tg.app.R.id.label_select_player), playerSingleView.getLayoutParams());

					if (DeviceItemHelper.isVerticalDevice(d)) {
						adjustRecyclerHeight();
					}
				}
			});

			// The player is created and resumed before the source connects, so it is ready for the
			// first frames.
			mediaPlayCombination.create();
			mediaPlayCombination.resume();
		}
		if (mediaSource != null) {
			mediaSource.cameraInteraction().connect();
		}
	}

	/**
	 * Sizes the grid cells to the player view once it is laid out.
	 */
	public final void adjustRecyclerHeight() {
		// Posted so the player view's measured size is available when the row height is computed.
		playerSingleView.post(new Runnable() {
			@Override
			public void run() {
				int height = playerSingleView.getHeight();
				int width = playerSingleView.getWidth();
				TGLog.i(TAG, "Player view dimensions: " + width + "x" + height);
				// When the player is wider than tall, rows use a fixed 40dp height, for example
				// 110 px at density 2.75, and sizing stops there.
				if (width > height) {
					int fixedHeight = (int) (getResources().getDisplayMetrics().density * 40.0F);
					TGLog.i(TAG, "Landscape mode - Using fixed item height: " + fixedHeight);
					adapter.setItemHeight(fixedHeight);
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							recyclerView.getAdapter().notifyDataSetChanged();
							recyclerView.requestLayout();
							recyclerView.scrollToPosition(0);
						}
					});
					return;
				}
				// In portrait, five rows fill the player height. For example, 1813 / 5 = 362 px
				// per row, so the expected total is 1810 px and integer division leaves 3 px
				// unused.
				int itemHeight = height / 5;
				if (width > height) {
					int itemWidth = width / 5;
					itemHeight = Math.min(itemHeight, itemWidth);
					TGLog.i(TAG, "Landscape mode - Item width: " + itemWidth + ", Final item height: " + itemHeight);
				} else {
					TGLog.i(TAG, "Portrait mode - Item height: " + itemHeight);
				}
				int recyclerHeight = recyclerView.getHeight();
				int expectedHeight = itemHeight * 5;
				TGLog.i(TAG, "RecyclerView height: " + recyclerHeight + ", Expected total height: " + expectedHeight
						+ ", Actual rows: " + (float) recyclerHeight / itemHeight);
				// The new height only takes effect after the rebind, which is posted so it runs
				// after the current frame.
				adapter.setItemHeight(itemHeight);
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						recyclerView.getAdapter().notifyDataSetChanged();
						recyclerView.requestLayout();
						recyclerView.scrollToPosition(0);
						// Posted again so the checks run after the relayout. The size checks only
						// log and never change the layout.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								TGLog.i(TAG, "After layout - RecyclerView height: " + recyclerView.getHeight());
								int actualHeight = recyclerView.getHeight();
								if (actualHeight != expectedHeight) {
									TGLog.w(TAG, "Height mismatch detected! Expected: " + expectedHeight + ", Actual: " + actualHeight);
								}
								RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
								if (layoutManager instanceof GridLayoutManager) {
									int firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
									if (firstVisible != -1) {
										View view = layoutManager.findViewByPosition(firstVisible);
										if (view != null) {
											TGLog.i(TAG, "First visible item height: " + view.getHeight());
										}
									}
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Leaves the screen and drops unsaved edits.
	 */
	public final void onQuitClick(View v) {
		finish();
	}

	/**
	 * Saving from the dialog runs the same checks as the submit button.
	 */
	public final void onSaveClick(View v) {
		validateAndSend();
	}

	private void onAddClick(View v) {
		addArea();
	}

	private void onSubmitClick(View v) {
		validateAndSend();
	}

	private void onClearClick(View v) {
		clear();
	}

	private void onLevelClick(View view) {
        // The middle row maps to 1, the low row to 2 and anything else to 0. When the editor has
        // no polygons, the stored points are reloaded after the next layout, and the area is
        // cleared if that still yields none.
        selectLevel(view == middleSetting ? 1 : view == lowSetting ? 2 : 0);
		if (detectionAreaView.getAreaCount() == 0) {
			loadPointsWhenLaidOut(true);
		}
	}


	/**
	 * 显示退出对话框
	 */
	private void showExitDialog() {
        // Kept in a field so onPause can cancel it. The negative button quits and the positive
        // button saves.
        alertDialog = new TGAlertDialog(this)
                .builder()
                .setTitle(R.string.detection_area_dialog)
                .setNegativeButton(R.string.detection_area_quit, v -> onQuitClick(v))
                .setPositiveButton(R.string.saved, v -> onSaveClick(v));
        alertDialog.show();
    }

	/**
	 * 重置为全区域
	 */
	public final void resetToFullArea() {
		detectionAreaView.resetToFullArea();
		// Recolours the add button with the area count after the reset.
		updateAddButtonBackground(detectionAreaView.getAreaCount());
	}

	/**
	 * 重置区域：多边形模式重置，网格模式全选
	 */
    @SuppressLint("NotifyDataSetChanged")
    private void clear() {
		// In polygon mode this resets the editor; in grid mode all 25 cells are switched on. The
		// add button is given a count of 1 so it always shows as enabled afterwards.
		areaChanged = true;
		if (usesPolygonArea()) {
			detectionAreaView.reset();
        } else {
			for (int i = 0; i < gridSize * gridSize; i++) {
				areaMap.put(i, true);
            }
			adapter.notifyDataSetChanged();
		}
		updateAddButtonBackground(1);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void addArea() {
        // The cap of gridSize (5) is checked against the polygon editor's count whatever the mode.
        if (detectionAreaView.getAreaCount() >= gridSize) {
            return;
        }
		areaChanged = true;
		if (usesPolygonArea()) {
			detectionAreaView.addNewArea();
        } else {
			for (int i = 0; i < gridSize * gridSize; i++) {
				areaMap.put(i, true);
            }
			adapter.notifyDataSetChanged();
		}
		updateAddButtonBackground(detectionAreaView.getAreaCount());
	}

    private void loadPointsWhenLaidOut(boolean clearIfEmpty) {
        // Waits for the next global layout so the editor has its size before the points are set.
        // The listener removes itself after one run.
        detectionAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detectionAreaView.setPoints(points);
                detectionAreaView.setInfo();
                int count = detectionAreaView.getAreaCount();
                updateAddButtonBackground(count);
                detectionAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (clearIfEmpty && count == 0) {
                    // The clear is posted so it runs after the current layout callback has
                    // finished.
                    detectionAreaView.post(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                        }
                    });
                }
            }
        });
    }

	private boolean usesPolygonArea() {
        return isPolygonMode();
    }

	/**
	 * Only mode 1 counts as polygon mode.
	 */
	private boolean isPolygonMode() {
        return areaMode == MD_AT_POLYCON;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void restoreAreas(byte[] data, short areaFlags) {
		// Sets the area mode from the low two bits of the flags. Grid mode shows the grid and
		// player, and hides the add button and the area label.
		areaMap.clear();
		clearButton.setVisibility(View.VISIBLE);
		areaMode = areaFlags & 0x3;
		boolean noZone = isNoZone(hasZone, excludeZone);
		if (areaMode == MD_AT_RECTS) {
			recyclerView.setVisibility(View.VISIBLE);
            findViewById(com.tg.app.R.id.label_select_area).setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
			markTextView.setText(R.string.detection_area_mark_defalut);
			findViewById(com.tg.app.R.id.label_select_player).setVisibility(View.VISIBLE);
			findViewById(com.tg.app.R.id.label_area).setVisibility(View.VISIBLE);
			findViewById(com.tg.app.R.id.settings_base).setVisibility(View.VISIBLE);
			// With no zone flags set, the whole grid is selected and the packed zones are not
			// read.
			if (noZone) {
				for (int i = 0; i < gridSize * gridSize; i++) {
					areaMap.put(i, true);
                }
				adapter.notifyDataSetChanged();
				return;
			}
            // The zone count is read from bytes 14-15 only when hasZone is 1 and the buffer holds
            // the full header. Each record has left, top, width and height ints; only left and top
            // pick the cell. For example, left 4000 and top 6000 give column 2 and row 3, so index
            // 2 + 3 * 5 = 17.
            short areaNum = hasZone == 1 && data.length >= 16 ? Packet.byteArrayToShort_Little(data, 14) : 0;
			for (short i = 0; i < areaNum; i++) {
				// zones start after the 16-byte header, 16 bytes each
				int offset = (i + 1) * 16;
				// Parsing stops at the first record that would run past the buffer, and earlier
				// cells are kept.
				if (offset + 16 > data.length) {
					break;
				}
				int left = Packet.byteArrayToInt_Little(data, offset);
				int top = Packet.byteArrayToInt_Little(data, offset + 4);
				int width = Packet.byteArrayToInt_Little(data, offset + 8);
				int height = Packet.byteArrayToInt_Little(data, offset + 12);
                int index = left / areaUnit + top / areaUnit * gridSize;
				areaMap.put(index, true);
				adapter.notifyDataSetChanged();
				TGLog.i(TAG, "getZones left :%d top :%d , width:%d height:%d  number:%d", left, top, width, height, index);
			}
		} else {
			// With no zone flags set, the polygon editor is reset to the full area after it is
			// laid out. Otherwise the polygons are read starting at byte 14.
			if (usesPolygonArea()) {
				markTextView.setText(R.string.detection_area_mark);
				detectionAreaView.setVisibility(View.VISIBLE);
				if (noZone) {
					detectionAreaView.post(() -> resetToFullArea());
                } else {
                    parsePolygonPoints(data, 14);
				}
			}
		}
	}

	private boolean isNoZone(byte hasZoneFlag, byte excludeFlag) {
        return hasZoneFlag == 0 && excludeFlag == 0;
	}

    /**
     * Layout: a short polygon count at start (read only when hasZone is 1, otherwise 0), then for
     * each polygon an int point count followed by x,y int pairs of 8 bytes each. For example, two
     * triangles from 14 put counts at 16 and 44, points at 20-43 and 48-71, in a 72-byte buffer.
     */
    private void parsePolygonPoints(byte[] data, int start) {
		points.clear();
		if (data.length <= start) {
			return;
        }
		short areaNum = 0;
        if (hasZone == 1) {
            areaNum = Packet.byteArrayToShort_Little(data, start);
		}
		int areaIndex = start + 2;
		// Rejects a buffer too short to hold 8 bytes per declared polygon after the first count
		// field, and leaves points empty.
		if (data.length - areaIndex - 4 < areaNum * 8) {
			return;
        }
		for (int n = 0; n < areaNum; n++) {
			int pointNum = 0;
            if (n != 0) {
				// separator between polygons
				DetectionPoint point = new DetectionPoint();
				point.x = -1;
				point.y = -1;
				points.add(point);
			}

			int pointStart = areaIndex + 4;
            if (data.length >= pointStart) {
                pointNum = Packet.byteArrayToInt_Little(data, areaIndex);
            }
			// A negative point count, or one larger than the bytes left divided by 8, stops
			// parsing; polygons already read are kept.
			if (pointNum < 0 || pointNum > (data.length - pointStart) / 8) {
				break;
			}
			areaIndex = pointStart + pointNum * 8;

            if (data.length < areaIndex)
                break;

            for (int j = 0; j < pointNum; j++) {
				int pointIndex = pointStart + j * 8;
                int px = Packet.byteArrayToInt_Little(data, pointIndex);
                int py = Packet.byteArrayToInt_Little(data, pointIndex + 4);
				DetectionPoint point = new DetectionPoint();
				point.x = px;
				point.y = py;
				point.dx = px;
				point.dy = py;
				points.add(point);
                TGLog.d(TAG, "j = " + j + ", x = " + px + ", y = " + py);
            }
        }
		// Passes true only when the editor currently has no areas, so an empty result is then
		// cleared.
		loadPointsWhenLaidOut(detectionAreaView.getAreaCount() == 0);
	}

    private void validateAndSend() {
		// An offline camera cannot save, so only a toast is shown.
		if (camera == null || !camera.isConnected()) {
			TGToast.showToast(R.string.tips_device_offline);
			return;
        }
		// Polygon checks run only in polygon mode with an area level selected. They are tried in
		// this order, and the first failure shows its toast and stops the save.
		if (usesPolygonArea() && selectedLevel > 0) {
			if (detectionAreaView.isOverSize()) {
				TGToast.showToast(R.string.detection_area_over);
				return;
            } else if (detectionAreaView.isLessSize()) {
				TGToast.showToast(R.string.detection_area_less);
				return;
            } else if (detectionAreaView.isOverMax()) {
				TGToast.showToast(R.string.max_area_over);
				return;
            } else if (detectionAreaView.isIntersect()) {
				TGToast.showToast(R.string.detection_area_intersect);
				return;
            }
		}
		sendMotionDetectSettings();
	}

	/**
	 * 发送移动侦测设置到摄像机
	 */
	private void sendMotionDetectSettings() {
        if (camera == null) {
            return;
        }
		// The dirty flag is cleared before the buffer is built, so back presses no longer prompt
		// until the next edit.
		startSendui();
		areaChanged = false;
		// Grid mode needs at least one selected cell. An empty grid ends the sending UI with a
		// toast and sends nothing.
		if (areaMode == MD_AT_RECTS) {
			collectRectZones();

			if (zoneList.size() > 0) {
				hasZone = 1;
				excludeZone = 0;
                motionDetectData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
			} else {
				hasZone = 0;
				completeSend();
				showToast(R.string.detection_area_empty);
				return;
			}
		} else {
			// Level 0 sends both zone flags as zero, which means no area.
			if (selectedLevel == 0) {
				collectRectZones();
				hasZone = excludeZone = 0;
                motionDetectData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
			} else {
				hasZone = 1;
				// Level 1 includes the drawn area (excludeZone 0) and level 2 excludes it
				// (excludeZone 1). Polygon mode sends the editor's polygon bytes through the
				// five-argument parseContent.
				excludeZone = selectedLevel == 1 ? (byte) 0 : (byte) 1;
				if (usesPolygonArea()) {
                    byte[] zones = detectionAreaView.getPolygonsData();
                    motionDetectData = parseContent(sensitivity, hasZone, excludeZone, null, zones);
                } else {
					collectRectZones();
					if (zoneList.size() > 0) {
						hasZone = 1;
					} else {
						hasZone = 0;
                    }
					excludeZone = 0;
                    motionDetectData = parseContent(sensitivity, hasZone, excludeZone, zoneList);
				}
			}
		}
		// The buffer is also kept in motionDetectData, so a successful 805 reply can store it as
		// the cached settings.
		camera.sendIOCtrl(
                804,
				motionDetectData);
    }

	/**
	 * Last buffer sent with 804; it is written into deviceSettingsInfo once the save succeeds.
	 */
	public byte[] motionDetectData;

	private void requestMotionDetectSettings() {
		if (camera != null) {
			// A single zero byte requests the settings; the 807 reply is applied by
			// applyMotionDetectSettings.
			camera.sendIOCtrl(806,
					new byte[]{0});
		}
	}

	/**
	 * Every cell marked true becomes a 16-byte MdZone record of left, top, areaUnit and areaUnit.
	 * For example, cell 7 is row 1, column 2, so left = 4000 and top = 2000, with sides of 2000.
	 */
	private void collectRectZones() {
		zoneList.clear();
		int left;
		int top;
        for (Map.Entry<Integer, Boolean> entry : adapter.getAreaList().entrySet()) {
            int areaNumber = entry.getKey();
            boolean state = entry.getValue();
            int vIndex = areaNumber / 5;
            int hIndex = areaNumber % 5;
            if (state)
            {
                left = hIndex * areaUnit;
                top = vIndex * areaUnit;
                TGLog.i(TAG, "setDetectAreas number:%d  left :%d top :%d , width:%d height:%d ", areaNumber, left, top, areaUnit, areaUnit);
                byte[] info = AVIOCTRLDEFs.MdZone.parseContent(left, top, areaUnit, areaUnit);
                zoneList.add(info);
            }
        }
	}

	/**
	 * Builds the motion detection settings buffer.
	 *
	 * @param sensitivity Sensitivity.
	 * @param hasZone     Enable area detection.
	 * @param zoneList    Area bean list.
	 * @return Result buffer.
	 */
    public byte[] parseContent(int sensitivity, byte hasZone, byte excludeZone, List<byte[]> zoneList) {
		// Layout: bytes 0-3 int 0, 4-5 short 1, 6-7 flags, 8-11 sensitivity, 12 hasZone, 13
		// excludeZone, then with a list a short count at 14 and 16-byte records from 16. Three
		// zones give 3 * 16 + 2 + 14 = 64 bytes, a null list gives 14 bytes, and an empty list
		// gives 16 bytes with a count of 0.
		int size = 0;
		if (zoneList != null) {
			size = zoneList.size() * 16 + 2;
		}
		byte[] buf = new byte[size + 4 + 2 + 2 + 4 + 1 + 1];
		byte[] ret = Packet.intToByteArray_Little(0);
        byte[] num = Packet.shortToByteArray_Little((short) 1);
        byte[] flags = Packet.shortToByteArray_Little(this.flags);
        byte[] sen = Packet.intToByteArray_Little(sensitivity);
        System.arraycopy(ret, 0, buf, 0, 4);
		System.arraycopy(num, 0, buf, 4, 2);
		System.arraycopy(flags, 0, buf, 6, 2);
		System.arraycopy(sen, 0, buf, 8, 4);
		buf[12] = hasZone;
		buf[13] = excludeZone;
		if (size > 0) {
			System.arraycopy(Packet.shortToByteArray_Little((short) zoneList.size()), 0, buf, 14, 2);
			int index = 0;
			for (byte[] b : zoneList) {
				System.arraycopy(b, 0, buf, 14 + 2 + 16 * index++, 16);
			}
		}
		return buf;
	}

    /**
     * Wraps the four-argument buffer, replaces bytes 6-7 with 1 (no list) or 2 (with a list), and
     * appends the polygon bytes after it. With a null list and 40 polygon bytes the buffer is 56
     * bytes: header 0-13, polygons from 14, and bytes 54-55 left zero. polygons must be non-null,
     * because it is always copied.
     */
    public byte[] parseContent(int sensitivity, byte hasZone, byte excludeZone, List<byte[]> zoneList, byte[] polygons) {
		int size = 0;
		short polygonFlag;
		if (zoneList != null) {
			size = zoneList.size() * 16;
			polygonFlag = 2;
		} else {
			polygonFlag = 1;
		}
		if (polygons != null) {
			size += polygons.length;
		}
		byte[] buf = new byte[size + 16];
        byte[] zone = parseContent(sensitivity, hasZone, excludeZone, zoneList);
		if (zone != null && zone.length > 0) {
			System.arraycopy(zone, 0, buf, 0, zone.length);
            byte[] fl = Packet.shortToByteArray_Little(polygonFlag);
            System.arraycopy(fl, 0, buf, 6, 2);
            System.arraycopy(polygons, 0, buf, zone.length, polygons.length);
        }
		return buf;
	}

	@Override
	public void onSetupFailed() {

	}

	@Override
	public boolean onBackClick() {
		// With unsaved edits the dialog decides between saving and quitting, and false is returned
		// in that case.
		if (areaChanged) {
			showExitDialog();
            return false;
        }
		return true;
	}

	/**
	 * Updates the add button background by area count.
	 *
	 * @param size number of areas.
	 */
	private void updateAddButtonBackground(int size) {
		// Five or more areas gray the button, matching addArea's cap of five.
		if (size >= 5) {
			addButton.setBackgroundResource(R.drawable.global_rounded_btn_background_gray);
            return;
        }
		addButton.setBackgroundResource(R.drawable.global_rounded_btn_background);
	}


	private void applyMotionDetectSettings(byte[] result) {
		// At least 14 bytes are needed to read the header fields up to excludeZone; shorter
		// replies change nothing.
		if (result.length <= 13) {
			return;
        }
        enabled = 0x01;
        flags = Packet.byteArrayToShort_Little(result, 6);
        sensitivity = Packet.byteArrayToInt_Little(result, 8);
        hasZone = Packet.byteArrayToByte_Little(result, 12);
        excludeZone = Packet.byteArrayToByte_Little(result, 13);
        if (result.length > 15) {
            short areaNum = Packet.byteArrayToShort_Little(result, 14);
        }

		TGLog.d(TAG, "flags = " + flags + ", sensitivity = " + sensitivity + ", hasZone = " + hasZone + ", excludeZone = " + excludeZone);
        areaMode = flags & 0x3;

		boolean noZone = isNoZone(hasZone, excludeZone);
		if (enabled == 0x01) {
			if (areaMode == MD_AT_RECTS) {
				findViewById(com.tg.app.R.id.label_select_area).setVisibility(View.GONE);
			} else {
                // Outside grid mode, bit 0x8000 shows the low row. No zone picks level 0;
                // otherwise level 1, unless the bit is set and excludeZone is 1, which picks level
                // 2. For example, flags 0x8001 with hasZone 1 and excludeZone 1 give polygon mode,
                // a visible low row and level 2.
                boolean elimination = (flags & 0x8000) == 0x8000;
				lowSetting.setVisibility(elimination ? View.VISIBLE : View.GONE);
				if (noZone) {
					selectLevel(0);
                } else if (!elimination) {
					selectLevel(1);
                } else if (excludeZone == 0) {
					selectLevel(1);
                } else if (excludeZone == 1) {
					selectLevel(2);
				}
			}
			// Runs after the level is chosen; in grid mode restoreAreas then shows the player and
			// area views again.
			restoreAreas(result, flags);
		}
	}

    /**
     * Clears all three checks before setting one, so exactly one row stays checked for levels 0-2.
     * Level 0 hides the player, the area label and settings_base; any other level shows them.
     */
    private void selectLevel(int level) {
		selectedLevel = level;

        highSetting.setCheck(false);
        middleSetting.setCheck(false);
        lowSetting.setCheck(false);

        if (level == 0) {
            highSetting.setCheck(true);
        } else if (level == 1) {
            middleSetting.setCheck(true);
        } else if (level == 2) {
            lowSetting.setCheck(true);
        }

        findViewById(com.tg.app.R.id.label_select_player).setVisibility(level == 0 ? View.GONE : View.VISIBLE);
        findViewById(com.tg.app.R.id.label_area).setVisibility(level == 0 ? View.GONE : View.VISIBLE);
        findViewById(com.tg.app.R.id.settings_base).setVisibility(level == 0 ? View.GONE : View.VISIBLE);
    }

	@Override
	public void receiveIOCtrlData(int type, @NonNull byte[] data) {
		TGLog.i(TAG, "[receiveIOCtrlData] type =  " + Integer.toHexString(type));
        // Handled on the UI thread because every branch touches views or finishes the activity.
        runOnUiThread(() -> handleIOCtrlResponse(type, data));
    }

    private void handleIOCtrlResponse(int type, byte[] data) {
        // The fresh settings are applied, cached in deviceSettingsInfo and broadcast.
        if (type == 807) {
            applyMotionDetectSettings(data);
            deviceSettingsInfo.motionDetect = data;
            sendUpdateSettingBroadcast(deviceSettingsInfo);
            return;
        }
        // 805 answers the 804 save. A leading int of 0 means success and closes the screen; any
        // other value posts timeRunnable.
        if (type == 805) {
            if (Packet.byteArrayToInt_Little(data, 0) == 0) {
                deviceSettingsInfo.motionDetect = motionDetectData;
                sendUpdateSettingBroadcast(deviceSettingsInfo);
                completeSend();
                finish();
                showToast(R.string.setting_success);
                return;
            }
            // Any pending timeRunnable is removed first, so only one copy is queued.
            mHandler.removeCallbacks(timeRunnable);
            mHandler.post(timeRunnable);
            return;
        }

        // The reply to the 828 state request sets the display-area switch.
        if (type == 829) {
            TGLog.i(TAG, "[receiveIOCtrlData] TCI_CMD_GET_MDAREA_STATE_RESP");
            onReceiveDisplayAreaSwitchStatus(data);
            return;
        }

        if (type == 827) {
            TGLog.i(TAG, "[receiveIOCtrlData] TCI_CMD_SET_MDAREA_STATE_RESP");
            return;
        }

        // A generic set result: command 0x428 is ignored; otherwise a nonzero status shows a
        // failure toast and zero broadcasts the cached settings.
        if (type == 1) {
            int status = CameraHelper.getSetCommandResult(data);
            int command = CameraHelper.getSetCommand(data);
            TGLog.d(TAG, "TCI_CMD_SET_COMMAND_RESP command:[%x], [%d]", command, status);
            if (command != 0x428) {
                if (status != 0) {
                    showToast(R.string.setting_fail);
                    if (command == 826) {
                        // revert the switch to its previous state
                        displayAreaSwitch.setChecked(!displayAreaSwitch.isChecked());
                    }
                } else {
                    sendUpdateSettingBroadcast(deviceSettingsInfo);
                }
            }
        }
    }

	@Override
	public void receiveUpdateConnectStates(int state) {

	}

	/**
	 * Parse display area switch status onto ui elements.
	 *
	 * @param data display area status response data.
	 */
	private void onReceiveDisplayAreaSwitchStatus(byte[] data) {
		// Only an 8-byte reply is read, and the state is taken from byte 4; any other length
		// leaves the switch as it is.
		if (data == null || data.length != 8) {
			return;
        }
		int byte0 = Packet.byteArrayToInt_Little(new byte[]{data[4]});
        TGLog.i(TAG, "[onReceiveDisplayAreaSwitchStatus] state " + byte0);
        displayAreaSwitch.setChecked(byte0 == DISPLAY_AREA_STATUS_ON);
    }

	/**
	 * Get display area on/off status.
	 */
	private void getDisplayAreaSwitchStatus() {
		if (camera != null) {
			// Requests the current display-area state with a single zero byte; the 829 reply sets
			// the switch.
			camera.sendIOCtrl(828, new byte[1]);
			TGLog.i(TAG, "[getDisplayAreaSwitchStatus] send TCI_CMD_GET_MDAREA_STATE");
		}
	}

	private void onDisplayAreaCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switchDisplayArea(isChecked);
	}

	/**
	 * Enable or disable displaying area
	 *
	 * @param enabled true or false.
	 */
	private void switchDisplayArea(boolean enabled) {
		if (camera != null) {
			// If the type 1 result for command 826 fails, handleIOCtrlResponse flips the switch
			// back.
			camera.sendIOCtrl(
					826,
					AVIOCTRLDEFs.SMsgAVIoctrlSetAreaStateReq.parseContent(enabled)
			);
			TGLog.i(TAG, "[switchDisplayArea] send TCI_CMD_SET_MDAREA_STATE");
		}
	}
}

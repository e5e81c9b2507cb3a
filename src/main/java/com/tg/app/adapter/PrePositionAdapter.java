/*
 * Shows camera preset points as a fixed grid of six slots: slots holding a stored point show its
 * thumbnail and name, and the rest show an add tile. Points come from the local store or from
 * callers and live in prePositions. In edit mode, taps toggle points in selectedPresetPoints for
 * later deletion; otherwise a tap highlights the slot and sends a pan-tilt move request to the
 * camera. A listener registered globally in the constructor saves the current video frame as a
 * point's thumbnail when the camera reports arrival. getMode, which subclasses override, picks the
 * styling and numbering.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.camera.PrepositionProxy;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrePositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "PrePositionAdapter";
    protected final Context context;
    protected final PrePositionListener mPrePositionListener;
    /**
     * Ordered backing list of stored points; the base adapter maps slot index to list index, while
     * the switch subclass maps slot to point number.
     */
    protected final List<DevicePresetPoints> prePositions = new ArrayList<>();
    /**
     * Points ticked in edit mode; clearPointFromSelected removes them from prePositions.
     */
    protected final List<DevicePresetPoints> selectedPresetPoints = new ArrayList<>();
    public static final float BORDER_WIDTH_DP = 2.0F;
    protected boolean isEditEnable = false;
    /**
     * Idle time paired with the watch point; 30 is restored whenever no watch point is set.
     */
    protected int mIdleTime = 30;
    /**
     * Number of the point used as the watch position, or -1 for none.
     */
    protected int mWatchPosNumber = -1;
    /**
     * Slot index highlighted outside edit mode, or -1 when there is none.
     */
    protected int mSelectPosition = -1;
    /**
     * Channel sent along with each move request.
     */
    public int presetChannel;

    public static final int ACTION_ADD = 0;
    public static final int ACTION_ITEM = 1;

    public static final String MODE_SWITCH = "mode_switch";
    public static final String MODE_DIALOG = "mode_dialog";

    @SuppressLint("NotifyDataSetChanged")
    public void clearPointFromSelected() {
        // Deleting the point that is also the watch point drops the watch setting and restores the
        // default idle time. The selection list itself is left as is; clearSelectedPresetPoints
        // empties it.
        for (DevicePresetPoints point : this.selectedPresetPoints) {
            TGLog.d(TAG, "number  = " + point.num + "mWatchPosNumber = " + mWatchPosNumber);
            if (this.mWatchPosNumber == point.num) {
                this.mWatchPosNumber = -1;
                this.mIdleTime = 30;
            }
            this.prePositions.remove(point);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Slot size in dp. Every constructor overwrites these statics from the screen width, so all
     * adapter instances share the last computed size.
     */
    public static int IMAGE_HEIGHT = 67;
    public static int IMAGE_WIDTH = 110;
    protected Camera mCamera;

    public void clearSelectedPresetPoints() {
        this.selectedPresetPoints.clear();
    }

    @LayoutRes
    public int getAddResourceId() {
        return R.layout.layout_fragment_pre_position_add;
    }

    public DevicePresetPoints getDevicePresetPoints(int position) {
        return prePositions.get(position);
    }

    public int getIdleTime() {
        return mIdleTime;
    }

    @LayoutRes
    public int getItemResourceId() {
        return R.layout.layout_fragment_pre_position_item;
    }

    /**
     * In edit mode every slot that holds a point is an item. Slots past the end of the list become
     * add slots.
     */
    @Override
    public int getItemViewType(int position) {
        if (isEditEnable && position < prePositions.size()) {
            return ACTION_ITEM;
        }

        if (position < prePositions.size()) {
            return ACTION_ITEM;
        }

        return ACTION_ADD;
    }

    public String getMode() {
        return MODE_DIALOG;
    }

    /**
     * Returns the lowest point number from 1 to 6 that is not yet used. Because num is a boxed
     * Integer, remove(Object) drops the value rather than an index: with points numbered 1 and 3,
     * the list becomes 2,4,5,6 and 2 is returned. When all six numbers are taken, the list is
     * empty and get(0) throws, so callers need a free slot first.
     */
    public int getNewNum() {
        List<Integer> numbers = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
        for (DevicePresetPoints prePosition : prePositions) {
            Integer num = prePosition.num;
            TGLog.i("PrePositionAdapter", "getNewNum " + num);
            numbers.remove(num);
        }
        return numbers.get(0);
    }

    public List<DevicePresetPoints> getPrePositions() {
        return prePositions;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public List<DevicePresetPoints> getSelectedPresetPoints() {
        return selectedPresetPoints;
    }

    public int getWatchPosNumber() {
        return mWatchPosNumber;
    }

    public boolean isEditEnable() {
        return isEditEnable;
    }

    /**
     * 根据数字来判断，基于真实预置点的num进行比较
     */
    public boolean isExistDevicePresetPoints(int num) {
        for (DevicePresetPoints prePosition : prePositions) {
            if (prePosition.num == num) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGLog.d(TAG, "position = " + position + ", holder = " + holder);

        if (holder instanceof PrePositionAddViewHolder) {
            ((PrePositionAddViewHolder) holder).mTextView.setText(String.valueOf(position + 1));
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        } else if (holder instanceof PrePositionViewHolder) {
            bindItemView((PrePositionViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TGLog.d("viewType = " + viewType);
        // ACTION_ITEM slots get the thumbnail layout and every other type gets the add tile; both
        // are styled by getMode.
        if (viewType == ACTION_ITEM) {
            View inflate = LayoutInflater.from(this.context).inflate(this.getItemResourceId(), parent, false);
            return new PrePositionViewHolder(inflate, this.getMode());
        } else {
            View inflate = LayoutInflater.from(this.context).inflate(this.getAddResourceId(), parent, false);
            return new PrePositionAddViewHolder(inflate, this.getMode());
        }
    }

    private void onItemClick(int position, View view) {
        if (this.mPrePositionListener != null) {
            this.mPrePositionListener.click(position);
        }
    }

    public void saveImage(Bitmap bitmap, DevicePresetPoints devicePresetPoints) {
        if (bitmap != null) {
            // The thumbnail file name depends on the point and the current camera, so setCamera
            // must run first. A null bitmap or an empty name saves nothing.
            String fileName = devicePresetPoints.getFileName(mCamera);
            if (!StringUtils.isEmpty(fileName)) {
                LocalThumbnailUtils.getInstance().saveLocalThumbnail(bitmap, fileName);
            }
        }
    }

    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(String tag) {
        // Appends what the store holds for the tag without clearing the list first, so calling it
        // twice duplicates entries.
        List<DevicePresetPoints> devicePresetPoints = ObjectBoxUtil.getDevicePresetPoints(tag);
        if (devicePresetPoints != null) {
            this.prePositions.addAll(devicePresetPoints);
            this.notifyDataSetChanged();
        }
    }


    public void addData(DevicePresetPoints data) {
        // The point is appended even when null; only the selection update is skipped.
        prePositions.add(data);
        if (data != null) {
            // Switch mode lays out slots by point number, so point 4 selects slot 3. Dialog mode
            // selects the new last list index.
            if (StringUtils.equalsIgnoreCase(getMode(), MODE_SWITCH)) {
                //按照num去保存
                mSelectPosition = data.num - 1;
            } else {
                mSelectPosition = prePositions.size() - 1;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditEnable(boolean editEnable) {
        this.isEditEnable = editEnable;
        if (isEditEnable) {
            // Entering edit mode drops the highlight, and it stays at -1 until the next tap
            // outside edit mode.
            mSelectPosition = -1;
        }
        notifyDataSetChanged();
    }

    public void setPresetChannel(int presetChannel) {
        this.presetChannel = presetChannel;
    }

    public void setWatchPosInfo(int watchPosNumber, int idleTime) {
        this.mWatchPosNumber = watchPosNumber;
        // A value of -1 means no watch point; it resets idle time to 30 and ignores the idleTime
        // argument.
        if (this.mWatchPosNumber == -1) {
            this.mIdleTime = 30;
        } else {
            this.mIdleTime = idleTime;
        }
    }

    public final Bitmap loadThumbnail(DevicePresetPoints devicePresetPoints) {
        String fileName = devicePresetPoints.getFileName(mCamera);
        if (StringUtils.isEmpty(fileName)) return null;
        return LocalThumbnailUtils.getInstance().getBitmap(fileName);
    }


    public final void bindItemView(@NonNull PrePositionViewHolder holder, int position) {
        // Looks up the point through the overridable getDevicePresetPoints, so the switch subclass
        // binds by number while the base binds by list index.
        DevicePresetPoints devicePresetPoints = getDevicePresetPoints(position);
        Bitmap b = loadThumbnail(devicePresetPoints);

        TGLog.d(TAG, "position = " + devicePresetPoints.num);
        TGLog.d(TAG, "position = " + position);
        TGLog.d(TAG, "position.name = " + devicePresetPoints.name);
        TGLog.d(TAG, "b = " + b);

        String mode = getMode();

        // 设置图片
        if (b != null) {
            holder.imageView.setImageBitmap(b);
        } else {
            // 否则使用默认背景图
            int bgImgResource;
            bgImgResource = R.mipmap.fragment_pre_position_item_bg;
            holder.imageView.setImageResource(bgImgResource);
        }

        if (!StringUtils.isEmpty(devicePresetPoints.name))
            holder.textView.setText(devicePresetPoints.name);
        else
            holder.textView.setText("");

        // The number shown is the slot, not the point's num; in switch mode the two match because
        // slots are keyed by num.
        holder.tvNumber.setText(String.valueOf(position + 1));

        // 更新选择框状态
        holder.checkBox.setVisibility(isEditEnable ? View.VISIBLE : View.GONE);
        // The checkbox state is rebuilt from the selection list on every bind, so a recycled
        // holder does not keep an old tick.
        holder.checkBox.setChecked(selectedPresetPoints.contains(devicePresetPoints));

        // 非编辑模式时设置选中状态
        if (!isEditEnable && mSelectPosition == position) {
            ImageView imageView = holder.imageView;
            if (imageView instanceof SelectableRoundedImageView) {
                imageView.setSelected(true);
                setBorderWidth((SelectableRoundedImageView) holder.imageView, BORDER_WIDTH_DP);
            }
        } else {
            holder.imageView.setSelected(false);
        }

        // 模式切换时显示守望状态
        boolean isWatching = StringUtils.equalsIgnoreCase(mode, MODE_SWITCH) && mWatchPosNumber == devicePresetPoints.num;
        if (null != holder.mRelativeLayout)
            holder.mRelativeLayout.setVisibility(isWatching ? View.VISIBLE : View.GONE);

        // 统一点击监听
        View.OnClickListener clickListener = v -> handleItemClick(holder, devicePresetPoints, position, mode, v);

        // 设置监听
        holder.imageView.setOnClickListener(clickListener);
        holder.checkBox.setOnClickListener(clickListener);
    }

    public final void handleImageUpdate(Context context, int num) {
        // Posted to the UI thread because saving reads the player's texture view and refreshes the
        // adapter, and both touch views.
        TGThreadPool.executeOnUiThread(() -> saveArrivedImage(num, context));
    }


    public final void setBorderWidth(SelectableRoundedImageView imageView, float width) {
        imageView.setBorderWidthDP(width);
    }

    public final void handleItemClick(PrePositionViewHolder holder,
                                 DevicePresetPoints data,
                                 int position, String mode, View v) {
        if (isEditEnable) {
            // A checkbox toggles itself before its click listener runs, so checked already holds
            // the new state. A tap on the image leaves the box unchanged, so the wanted state is
            // the inverse. Example: with the box clear, tapping the image gives !false and adds
            // the point; tapping the box gives true and also adds it.
            boolean checked = holder.checkBox.isChecked();
            // 如果点击的是ImageView，则select的行为与默认一致，否则是反向行为
            if (v instanceof ImageView ? !checked : checked) {
                // This check keeps the selection free of duplicates.
                if (!selectedPresetPoints.contains(data)) {
                    selectedPresetPoints.add(data);
                }
            } else {
                selectedPresetPoints.remove(data);
            }
            notifyItemChanged(position);
            if (this.mPrePositionListener != null) {
                // Tells the host that the selection changed.
                this.mPrePositionListener.updateDelStatus();
            }
        } else {
            // notify is set only when a border was drawn, so the full refresh clears the old
            // highlight on other slots.
            boolean notify = false;
            if (v instanceof ImageView) {
                v.setSelected(true);
                mSelectPosition = position;

                if (v instanceof SelectableRoundedImageView) {
                    setBorderWidth((SelectableRoundedImageView) v, BORDER_WIDTH_DP);
                    notify = true;
                }
            }

            // mCamera is dereferenced here, so setCamera must have been called. When the camera is
            // offline, only a failure toast is shown and no request is sent.
            if (!mCamera.isConnected()) {
                TGToast.showToast(com.welveto.custom.R.string.camera_send_failed);
                if (notify) {
                    notifyDataSetChanged();
                }
            } else {
                CameraHelper.setPtzPosReq(mCamera, data.pos, presetChannel, data.num);
                // Dialog mode names the target by its stored name; switch mode names it by its
                // 1-based slot.
                TGToast.showToast(StringUtils.equalsIgnoreCase(mode, MODE_DIALOG) ?
                        String.format(ResourcesUtil.getString(com.welveto.custom.R.string.txt_turning_position), data.name) :
                        String.format(ResourcesUtil.getString(com.welveto.custom.R.string.txt_turning_position), position + 1));
                if (notify) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public final void saveArrivedImage(int num, Context context) {
        TGLog.d("num = " + num);
        // The context must be a CameraViewActivity or the cast throws; the bitmap is the frame its
        // player currently shows.
        CameraViewActivity cameraViewActivity = (CameraViewActivity) context;
        Bitmap bmp = cameraViewActivity.getPlayerView().getTextureViewBmp();
        DevicePresetPoints data = null;
        // Finds the arrived point by num, not by slot. An unknown num saves nothing and skips the
        // refresh.
        for (int i = 0; i < prePositions.size(); i++) {
            if (prePositions.get(i).num == num) {
                data = prePositions.get(i);
                break;
            }
        }
        if (data != null) {
            this.saveImage(bmp, data);
            // The arrival toast appears only while the camera view is the foreground activity.
            if (TGApplicationBase.getAppLifecycleCallbacks().getCurrentActivity() instanceof CameraViewActivity)
                TGToast.showToast(com.welveto.custom.R.string.txt_arrived_position);

            this.notifyDataSetChanged();
        }

        TGLog.d("mSelectPosition = " + mSelectPosition);
    }

    public void setData(List<DevicePresetPoints> putPresetPoints) {
        // Replaces the list without notifying, so the caller must refresh the view.
        this.prePositions.clear();
        this.prePositions.addAll(putPresetPoints);
    }

    @Override
    public int getItemCount() {
        // There are always six slots, however many points exist; missing points show as add tiles.
        return 6;
    }


    public static class PrePositionViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;
        final CheckBox checkBox;

        final TextView tvNumber;    //数字
        final RelativeLayout mRelativeLayout;

        public PrePositionViewHolder(@NonNull View itemView, @NonNull String mode) {
            super(itemView);

            // Sizes the slot by changing the inflated layout params in place, using the dp values
            // computed by the constructor.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), IMAGE_WIDTH);
            params.height = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), IMAGE_HEIGHT);

            this.imageView = itemView.findViewById(R.id.pre_position_item_img);
            this.textView = itemView.findViewById(R.id.pre_position_item_text);
            this.checkBox = itemView.findViewById(R.id.pre_position_item_checkbox);

            this.tvNumber = itemView.findViewById(R.id.text);
            this.mRelativeLayout = itemView.findViewById(R.id.rl_guard);
            if (null != mRelativeLayout) {
                itemView.findViewById(R.id.rl_bkg).setVisibility(View.VISIBLE);
            }

            // Names are shown only in dialog mode. The next line decides the final visibility of
            // rl_bkg by mode, whatever was set just above.
            this.textView.setVisibility(StringUtils.equalsIgnoreCase(mode, MODE_DIALOG) ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.rl_bkg).setVisibility(StringUtils.equalsIgnoreCase(mode, MODE_SWITCH) ? View.VISIBLE : View.GONE);
        }
    }

    public static class PrePositionAddViewHolder extends RecyclerView.ViewHolder {

        final TextView mTextView;

        public PrePositionAddViewHolder(@NonNull View itemView, @NonNull String mode) {
            super(itemView);
            this.mTextView = itemView.findViewById(R.id.text);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), IMAGE_WIDTH);
            params.height = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), IMAGE_HEIGHT);
            itemView.setLayoutParams(params);

            itemView.findViewById(R.id.rl_bkg).setVisibility(StringUtils.equalsIgnoreCase(mode, MODE_SWITCH) ? View.VISIBLE : View.GONE);
        }
    }

    public PrePositionAdapter(Context context, PrePositionListener prePositionlistener) {
        this.context = context;
        this.mPrePositionListener = prePositionlistener;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Fits three slots per row: the screen width minus 44 dp is converted to dp and split
        // three ways, and the height keeps the 67:110 ratio. On a 1080 px screen at density 3,
        // that gives 948 px, then 316 dp, a width of 105 and a height of 105*67/110 = 63.
        IMAGE_WIDTH = (int) DimenUtil.px2dp(context, metrics.widthPixels - DimenUtil.dp2px(context, 44.0F)) / 3;
        IMAGE_HEIGHT = IMAGE_WIDTH * 67 / 110;
        TGLog.d(TAG, "Width = " + IMAGE_WIDTH + ", height = " + IMAGE_HEIGHT);

        // Stored as a global object under the adapter's tag so that other code can report the
        // number of an arrived point.
        PrePositionImageListener listener = num -> handleImageUpdate(context, num);

        // getMode is virtual, so a PrePositionFragmentAdapter already returns switch mode during
        // this super constructor, and its listener goes under the fragment adapter's tag.
        if (StringUtils.equalsIgnoreCase(getMode(), MODE_SWITCH)) {
            TGApplicationBase.getInstance().putGlobalObject(PrePositionFragmentAdapter.TAG, listener);
        } else {
            TGApplicationBase.getInstance().putGlobalObject(PrePositionDialogAdapter.TAG, listener);
        }

        if (context instanceof CameraViewActivity) {
            Camera camera = ((CameraViewActivity) context).getCamera();
            if (camera instanceof Cs2Camera) {
                PrepositionProxy.attach((Cs2Camera) camera);
            }
        }
    }

    public interface PrePositionListener {

        /**
         * Called with the slot position of a tapped add tile.
         */
        void click(int position);

        /**
         * Called after each selection change in edit mode.
         */
        void updateDelStatus();
    }

    public interface PrePositionImageListener {
        /**
         * Receives the number of the preset point the camera reached.
         */
        void updateImage(int num);
    }
}

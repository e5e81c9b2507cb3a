/*
 * Shows a camera's pan-tilt cruise controls: a cruise entry, a line-scan entry and a list of
 * numbered tracks, each of which can be started or stopped on the device. setCamera must run
 * first, because later steps read camera.uid; if the camera is connected it asks for the track
 * list, and the reply comes back through receiveIOCtrlData, where handleTrackPacket parses it into
 * trackList, saves it and redraws. Taps go through settingDialog, which decides between stop (3)
 * and start (4) and then calls selectTrack, either directly or through a PrePositionListDialog.
 * active_track is the shared state: -1 is cruise, -2 is line scan, 0 is idle, and any other value
 * is a track number; it is also published as the global "device_track_no".
 */
package com.tg.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.settings.CruiseActivity;
import com.tg.app.adapter.CruiseItemAdapter;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.TrackBean;
import com.tg.data.helper.ObjectBoxHelper;

import java.util.ArrayList;
import java.util.List;

public class CruiseControlView extends LinearLayout implements PrePositionAdapter.PrePositionListener
{

    public ListView listView;
    public CruiseItemAdapter adapter;
    /**
     * Tapping this layout opens CruiseActivity; it is hidden for shared devices.
     */
    public RelativeLayout backgroundLayout;
    public SettingItemTextViewEx cruiseSetting;
    public SettingItemTextViewEx lineScan;

    /**
     * These three fields are filled from the header of a type-1143 packet in handleTrackPacket.
     */
    protected short tracks = 0;
    protected short trackTime = 0;
    protected short pspType;
    /**
     * -1 means cruise is running, -2 means line scan is running, 0 means nothing is running, and
     * any other value is the track_no of the running list track.
     */
    protected int active_track = 0;
    protected Camera camera;
    /**
     * setCamera replaces this with the host Activity, which openCruiseSettings checks.
     */
    protected Context context;

    /**
     * The adapter holds this same list instance, so clearing or refilling it and then calling
     * notifyDataSetChanged updates the rows.
     */
    public final List<TrackBean> trackList = new ArrayList<>();

    public CruiseControlView(Context context)
    {
        super(context);
        initView(context);
    }

    public CruiseControlView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CruiseControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout, adds it as a child and wires the two arrow taps, the background tap and
     * list row taps.
     */
    public void initView(Context context)
    {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_cruise_ctl, null);
        addView(root);

        cruiseSetting = root.findViewById(com.tg.app.R.id.setting_cruise);
        lineScan = root.findViewById(com.tg.app.R.id.line_scan);
        cruiseSetting.getRightArrow().setOnClickListener((v) -> onCruiseClick(v));
        lineScan.getRightArrow().setOnClickListener((v) -> onLineScanClick(v));
        backgroundLayout = root.findViewById(com.tg.app.R.id.rl_bkg);
        backgroundLayout.setOnClickListener((v) -> onBackgroundClick(v));

        adapter = new CruiseItemAdapter(trackList, this.context);
        adapter.setPrePositionListener(this);
        listView = findViewById(com.tg.app.R.id.settings_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onTrackItemClick(parent, view, position, id));
    }

    /**
     * Hides the settings background for shared devices and requests the track list only while
     * connected; the answer arrives later in receiveIOCtrlData.
     */
    public void setCamera(@NonNull Camera camera, Activity context, DeviceItem deviceItem)
    {
        this.camera = camera;
        this.context = context;

        if ((deviceItem != null) && deviceItem.isShare())
        {
            backgroundLayout.setVisibility(View.GONE);
        }

        if (camera.isConnected())
        {
            CameraHelper.getPtzTracks(camera);
        }
    }

    public void receiveIOCtrlData(int sType, @NonNull byte[] data)
    {
        TGLog.d("type = " + sType);
        // Type 1143 carries the track list. Type 1 is decoded as two little-endian ints at offsets
        // 0 and 4.
        if (sType == 1143)
        {
            handleTrackPacket(data);
        } else if (sType == 1)
        {
            int mode = Packet.byteArrayToInt_Little(data, 0);
            int sensitivity = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    /**
     * Replaces the list contents with the parcelable "device_track_bean_list" extra and redraws. A
     * null intent is ignored, but the intent is expected to carry that extra.
     */
    public void updateCruiseUI(Intent data)
    {
        if (data != null)
        {
            ArrayList<TrackBean> trackList = data.getParcelableArrayListExtra("device_track_bean_list");
            this.trackList.clear();
            this.trackList.addAll(trackList);
            refreshTrackUi();
        }
    }

    @Override
    public void updateDelStatus()
    {

    }

    public final void onTrackItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (trackList.size() <= 0)
            return;

        // A position outside the list is ignored.
        if ((position >= 0) && (position < trackList.size()))
        {
            TrackBean track = trackList.get(position);
        }
    }

    /**
     * Posts the redraw through TGThreadPool.executeOnUiThread so that the view changes happen on
     * the UI thread, whoever the caller is.
     */
    private void refreshTrackUi()
    {
        TGThreadPool.executeOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Only the running fixed entry gets the cruise drawable here; the other arrow is
                // left as it was.
                if (active_track == -1)
                {
                    getCruiseSetting(CruiseControlView.this).setRightArrow(com.module.commonui.R.drawable.cruise);
                } else if (active_track == -2)
                {
                    getLineScan(CruiseControlView.this).setRightArrow(com.module.commonui.R.drawable.cruise);
                }
                getListView(CruiseControlView.this).setVisibility((getTrackList(CruiseControlView.this).size() == 0) ?
                        View.GONE :
                        View.VISIBLE);

                // index counts every track, named or not, so in a list with a named first track
                // and an unnamed second one, the second is named the cruise string followed by
                // "2".
                int index = 1;
                for (TrackBean track : getTrackList(CruiseControlView.this))
                {
                    // 2 marks the row of the running track, and 1 marks every other row.
                    track.track = (active_track == track.track_no) ? 2 : 1;

                    String name = track.name;
                    if (StringUtils.isEmpty(name))
                        name = ResourcesUtil.getString(R.string.cruise) + index;
                    index++;
                    track.name = name;
                }
                getAdapter(CruiseControlView.this).notifyDataSetChanged();
            }
        });

    }

    /**
     * Types 1 and 2 stand for the two fixed entries; list rows use position + 3, as in click.
     */
    private void onLineScanClick(View v)
    {
        settingDialog(2);
    }

    private void onCruiseClick(View v)
    {
        settingDialog(1);
    }

    private void onBackgroundClick(View v)
    {
        openCruiseSettings();
    }

    /**
     * Uses startActivityForResult with request code 0 only when the host is a CameraViewActivity;
     * any other context just starts the activity.
     */
    public final void openCruiseSettings()
    {
        Intent intent = new Intent(getContext(), CruiseActivity.class);
        intent.putExtra("device_uuid", camera.uid);

        if (context instanceof CameraViewActivity)
        {
            ((Activity) context).startActivityForResult(intent, 0);
        } else
            context.startActivity(intent);
    }

    /**
     * type 1 is cruise, type 2 is line scan, and type n ≥ 3 is list row n − 3. For example,
     * click(0) gives type 3, which is row 0: if active_track equals that row's track_no the action
     * is 3 (stop), otherwise it is 4 (start).
     */
    private void settingDialog(int type)
    {
        // 3 stops the currently active track, 4 starts the selected one
        int enabled = 4;
        if (type == 1)
        {
            if (active_track == -1)
                enabled = 3;
        } else if (type == 2)
        {
            if (active_track == -2)
                enabled = 3;
        } else
        {
            int pos = type - 3;
            if ((pos > -1) && (pos < trackList.size()))
            {
                if (active_track == trackList.get(pos).track_no)
                    enabled = 3;
            }
        }

        List<DevicePresetPoints> points = ObjectBoxUtil.getDevicePresetPoints(camera.uid);
        // When nothing is running, the choice goes straight to selectTrack; otherwise the user
        // confirms in a dialog first. In both branches, starting anything except line scan needs
        // at least two stored preset points, and stopping is never blocked.
        if (active_track == 0)
        {
            if ((enabled == 4) && (type != 2) && (points.size() < 2))
            {
                TGToast.showToast(R.string.please_create_preposition);
                return;
            }
            selectTrack(type, enabled);
        } else
        {
            if ((enabled == 4) && (type != 2) && (points.size() < 2))
            {
                TGToast.showToast(R.string.please_create_preposition);
                return;
            }
            // The dialog gets the type and the action; its callback comes back through listener to
            // onPrePositionSelected.
            PrePositionListDialog dialog = new PrePositionListDialog(context).builder(type, enabled);
            dialog.setListener(listener);
            dialog.show();
        }
    }

    public final PrePositionListDialog.PrePositionListDialogListener listener = (view, type, enabled) -> onPrePositionSelected(view, type, enabled);

    /**
     * Only a tap on the tv3 view applies the choice. The third argument is forwarded as
     * selectTrack's position, where 3 means stop.
     */
    public final void onPrePositionSelected(View view, int type, int position)
    {
        if (view.getId() == com.tg.app.R.id.tv3)
        {
            selectTrack(type, position);
        }
    }

    /**
     * position 3 stops the current movement, and any other value starts the entry that type
     * selects. Nothing happens unless the camera exists and is connected; in that case the global
     * is not updated either.
     */
    private void selectTrack(int type, int position)
    {
        if ((camera == null) || !camera.isConnected())
        {
            TGToast.showToast(R.string.txt_network_anomaly);
            return;
        }

        if (position == 3)
        {
            // Stopping sends PTZ command 0, sets the view to idle, and resets only the arrow or
            // row of the given type.
            camera.sendPTZCMD(0, 0);
            active_track = 0;

            if (type == 1)
            {
                cruiseSetting.setRightArrow(R.drawable.ic_brirolin_line_scan);
            } else if (type == 2)
            {
                lineScan.setRightArrow(R.drawable.ic_brirolin_line_scan);
            } else
            {
                int pos = type - 3;
                if ((pos < trackList.size()) && (pos > -1))
                {
                    trackList.get(pos).track = 1;
                    adapter.notifyDataSetChanged();
                }
            }
        } else
        {
            if ((active_track == 0))
            {

                // The toast shows only when starting from idle, not when switching from one
                // running entry to another.
                TGToast.showToast(R.string.start_cruise);
            }

            if (type == 1)
            {
                active_track = -1;
                // Cruise uses command 10 and line scan uses command 9. List tracks use command 10
                // with the track number cast to a byte, so only its low 8 bits go out: track 300
                // is sent as 44.
                camera.sendPTZCMD(10, 0);
            } else if (type == 2)
            {
                active_track = -2;
                camera.sendPTZCMD(9, 0);
            } else
            {
                int pos = type - 3;
                if ((pos < trackList.size()) && (pos > -1))
                {
                    active_track = trackList.get(pos).track_no;
                    camera.sendPTZCMD(10, 0, (byte) active_track);
                }
            }

            // Both arrows are reset first and then the started one is marked, so only one fixed
            // entry can show as running.
            cruiseSetting.setRightArrow(R.drawable.ic_brirolin_line_scan);
            lineScan.setRightArrow(R.drawable.ic_brirolin_line_scan);
            if (type == 1)
            {
                cruiseSetting.setRightArrow(com.module.commonui.R.drawable.cruise);
            } else if (type == 2)
            {
                lineScan.setRightArrow(com.module.commonui.R.drawable.cruise);
            }

            for (TrackBean track : trackList)
                track.track = 1;

            // For types 1 and 2, pos is negative, so after the loop above no list row stays
            // marked.
            int pos = type - 3;
            if ((pos < trackList.size()) && (pos > -1))
                trackList.get(pos).track = 2;

            adapter.notifyDataSetChanged();
        }

        // Runs after both stop and start, so 0 is published after a stop.
        TGApplicationBase.getInstance().putGlobalObject("device_track_no", active_track);
    }

    /**
     * The header holds little-endian shorts at offsets 4, 6, 8 and 10: pspType, track count, track
     * time and active track. Packets shorter than 12 bytes are ignored entirely. Records start at
     * offset 12: for pspType 1 each record has a 32-byte name, then track_no, act and n_psp (2
     * bytes each), then n_psp 2-byte preset points; pspType 2 leaves out the name. For example, a
     * pspType 2 record with n_psp 3 uses bytes 12–17 for its header and bytes 18–23 for its
     * points.
     */
    private void handleTrackPacket(byte[] data)
    {
        if (data.length >= 12)
        {
            this.pspType = Packet.byteArrayToShort_Little(data, 4);
            this.tracks = Packet.byteArrayToShort_Little(data, 6);
            this.trackTime = Packet.byteArrayToShort_Little(data, 8);
            this.active_track = Packet.byteArrayToShort_Little(data, 10);
            TGApplicationBase.getInstance().putGlobalObject("device_track_no", active_track);

            TGLog.d("len = " + data.length);
            TGLog.d("trackside = " + trackTime);
            // Zero tracks empties the list. Any other pspType keeps the previous list, but that
            // list is still saved and redrawn.
            if (this.tracks == 0)
            {
                trackList.clear();
            }
            // A track count of zero empties the list. Any other pspType keeps the previous list,
            // but that list is still saved and redrawn.
            if (this.tracks > 0 && (this.pspType == 1 || this.pspType == 2))
            {
                trackList.clear();

                int offset = 12;
                for (int i = 0; i < this.tracks; i++)
                {
                    int headerLength = (pspType == 1) ? 38 : 6;
                    // Parsing stops at the first record whose header would run past the data, so a
                    // short packet yields fewer tracks than the count says.
                    if (offset + headerLength > data.length)
                        break;

                    TrackBean bean = new TrackBean();
                    bean.track = 1;
                    if (pspType == 1)
                    {
                        // The name comes from the 32-byte field at offset and is trimmed when it
                        // is not empty.
                        String name = StringUtils.toString(Packet.sub(data, 32, offset));
                        if (!TextUtils.isEmpty(name))
                            name = name.trim();
                        bean.name = name;
                        offset += 32;
                    }
                    bean.track_no = Packet.byteArrayToShort_Little(data, offset);
                    bean.act = Packet.byteArrayToShort_Little(data, offset + 2);
                    bean.n_psp = Packet.byteArrayToShort_Little(data, offset + 4);
                    offset += 6;

                    List<String> pos = new ArrayList<>();
                    // Reading points also stops at the end of the data, so a cut-off record keeps
                    // the points that were read.
                    for (int j = 0; (j < bean.n_psp) && (offset + 2 <= data.length); j++)
                    {
                        short point = Packet.byteArrayToShort_Little(data, offset);
                        offset += 2;
                        pos.add(String.valueOf(point));
                    }
                    // Points are stored as a comma-joined string, for example "1,4,7"; a track
                    // with no points keeps its default prePosition.
                    if (pos.size() > 0)
                        bean.prePosition = StringUtils.join(pos, ",");

                    if (bean.track_no == active_track)
                    {
                        bean.track = 2;
                    }
                    trackList.add(bean);
                }
            }

            // The list is saved under the camera's uid each time, even when this packet did not
            // refill it.
            ObjectBoxHelper.saveTrackBeans(this.trackList, camera.uid);
            refreshTrackUi();
        }
    }


    /**
     * Maps an adapter row to the settingDialog type for that row, so row 0 becomes type 3.
     */
    @Override
    public void click(int position)
    {
        settingDialog(position + 3);
    }


    /**
     * These static accessors take the instance as an argument; the anonymous Runnable in
     * refreshTrackUi reads the view's fields through them.
     */
    public static SettingItemTextViewEx getLineScan(CruiseControlView publicStaticThis)
    {
        return publicStaticThis.lineScan;
    }

    public static List<TrackBean> getTrackList(CruiseControlView publicStaticThis)
    {
        return publicStaticThis.trackList;
    }

    public static SettingItemTextViewEx getCruiseSetting(CruiseControlView publicStaticThis)
    {
        return publicStaticThis.cruiseSetting;
    }

    public static CruiseItemAdapter getAdapter(CruiseControlView publicStaticThis)
    {
        return publicStaticThis.adapter;
    }

    public static ListView getListView(CruiseControlView publicStaticThis)
    {
        return publicStaticThis.listView;
    }

}

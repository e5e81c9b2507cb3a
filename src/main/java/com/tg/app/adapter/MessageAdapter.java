/*
 * Binds the message list: each row shows a Glide thumbnail, the device nickname, a shortened start
 * time, and an event icon and label chosen from the message tag. Edit mode shows a checkbox on
 * each row and shifts the thumbnail. Checked rows are those whose msg id is in a selection list
 * the caller supplies. Clicks go to an OnMessageItemListener: in edit mode they report a check
 * change, otherwise a plain click. The adapter never changes the selection list itself, so the
 * caller must keep it in step with the check events.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tg.app.R;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DimenUtil;
import com.tg.appcommon.android.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * The data list is used as given, so changes the caller makes to it appear after the caller
     * notifies the adapter.
     */
    Context mContext;
    List<MessageDataBean.ItemsBean> mDatas;
    /**
     * Holds the msg ids of checked rows. It is only read here, to set each checkbox while binding.
     */
    private List<String> mSelectedList;
    private boolean isEdit;

    /**
     * Stores the list without refreshing any rows, so callers must notify the adapter for visible
     * rows to update.
     */
    public void setSelectedList(List<String> mSelectedList) {
        this.mSelectedList = mSelectedList;
    }

    /**
     * Switches edit mode without a refresh. Rows change only when they are bound again.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public MessageAdapter(Context context, List<MessageDataBean.ItemsBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * onCheckedChange carries the row position, the msg id and the new checked state. onClick
     * fires only outside edit mode.
     */
    public interface OnMessageItemListener {
        void onCheckedChange(int position, String msgId, boolean isChecked);

        void onClick(int position);
    }

    private OnMessageItemListener onMessageItemListener;

    public void setOnMessageItemListener(OnMessageItemListener onMessageItemListener) {
        this.onMessageItemListener = onMessageItemListener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        // The image path and tag are read before the null check further down, so each item must be
        // non-null.
        MessageDataBean.ItemsBean itemsBean = mDatas.get(position);

        // An empty path hides the thumbnail and skips loading. A non-empty one loads into the
        // thumbnail with placeholder and error images.
        boolean isEmpty = StringUtils.isEmpty(itemsBean.getImage_path());
        if (isEmpty) {
            holder.iv.setVisibility(View.GONE);
        } else {
            Glide.with(mContext)
                    .load(itemsBean.getImage_path())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.message_img_defalut)
                            .error(R.mipmap.message_list_img_error))//占位图
                    .into(holder.iv);
        }
        if (itemsBean != null) {
            TGLog.d("tag = " + itemsBean.getTag() + ", imagePath = " + itemsBean.getImage_path());
        }
        holder.devicetv.setText(itemsBean.getNickname());
        // Margins are set on the holder's own layout params in both branches, because recycled
        // rows keep earlier values. Edit mode uses a negative 33dp right margin and normal mode a
        // positive 20dp one.
        if (isEdit) {
            holder.check.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
            params.rightMargin = -DimenUtil.dp2px(mContext, 33);
            holder.iv.setLayoutParams(params);
        } else {
            holder.check.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
            params.rightMargin = DimenUtil.dp2px(mContext, 20);
            holder.iv.setLayoutParams(params);
        }


        // The checked state is set on every bind, since a recycled checkbox would otherwise keep
        // the previous row's state.
        if (mSelectedList != null &&
                mSelectedList.contains(itemsBean.getMsg_id())) {
            LogUtils.d("onCheckedChange " + itemsBean.getMsg_id());
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }

        // Drops the first 11 characters and the last 3 of the start time. For a 19-character
        // value, this keeps characters 11 to 15, a 5-character span. The start time must be at
        // least 14 characters long, or substring throws.
        holder.timetv.setText(itemsBean.getStart_time().substring(11, itemsBean.getStart_time().length() - 3));
        // Set again for both cases, because the branch above only hides the view. A recycled row
        // that was hidden would otherwise stay hidden when its new item has an image.
        holder.iv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        int resid = -1;
        // Turns the string tag into an index from 0 to 19. An unmatched tag leaves -1, which falls
        // to the default case below. The tag must not be null, since switching on a null String
        // throws NullPointerException.
        switch (itemsBean.getTag()) {
            case "sound":
                resid = 0;
                break;
            case "motion":
                resid = 1;
                break;
            case "body":
                resid = 2;
                break;
            case "pir":
                resid = 3;
                break;
            case "lowbattery":
                resid = 4;
                break;
            case "g-sensor":
                resid = 5;
                break;
            case "speed-up":
                resid = 6;
                break;
            case "speed-down":
                resid = 7;
                break;
            case "power-off":
                resid = 8;
                break;
            case "power-on":
                resid = 9;
                break;
            case "short-linger":
                resid = 10;
                break;
            case "efence-in":
                resid = 11;
                break;
            case "efence-out":
                resid = 12;
                break;
            case "set-off":  //开始使用
                resid = 13;
                break;
            case "trip_start": //启动
                resid = 14;
                break;
            case "trip_end": //停车
                resid = 15;
                break;
            case "stay": //逗留
                resid = 16;
                break;
            case "passby": //过路
                resid = 17;
                break;
            case "answered": //通话中
                resid = 18;
                break;
            case "missed":  //未接来电
                resid = 19;
                break;
        }

        // Each index picks a fixed icon and a string resource. The call events (18, 19) and
        // unknown tags use the item's own tag message as the text. The default case clears the
        // icon with resource 0, so a recycled row shows no old icon.
        switch (resid) {
            case 0: // 声音
                holder.tagiv.setBackgroundResource(R.mipmap.voice_small);
                holder.msgtv.setText(R.string.message_event_sound);
                break;
            case 1: // 移动侦测
                holder.tagiv.setBackgroundResource(R.mipmap.move_small);
                holder.msgtv.setText(R.string.message_event_move);
                break;
            case 2: //人体侦测
                holder.tagiv.setBackgroundResource(R.mipmap.person_small);
                holder.msgtv.setText(R.string.message_event_body);
                break;
            case 3: //人体红外
                holder.tagiv.setBackgroundResource(R.mipmap.pir_tip_small);
                holder.msgtv.setText(R.string.message_filter_event_pir);
                break;
            case 4:
                holder.tagiv.setBackgroundResource(R.mipmap.lowbattery_tip_small);
                holder.msgtv.setText(R.string.message_event_lowbattery);
                break;
            case 5:
                holder.tagiv.setBackgroundResource(R.mipmap.gsensor_small);
                holder.msgtv.setText(R.string.message_filter_event_gsensor);
                break;
            case 6:
                holder.tagiv.setBackgroundResource(R.mipmap.speed_up_small);
                holder.msgtv.setText(R.string.message_filter_event_speed_up);
                break;
            case 7:
                holder.tagiv.setBackgroundResource(R.mipmap.speed_down_small);
                holder.msgtv.setText(R.string.message_filter_event_speed_down);
                break;
            case 8:
                holder.tagiv.setBackgroundResource(R.mipmap.park_small);
                holder.msgtv.setText(R.string.message_filter_event_power_off);
                break;
            case 9:
                holder.tagiv.setBackgroundResource(R.mipmap.power_on_small);
                holder.msgtv.setText(R.string.message_filter_event_power_on);
                break;
            case 10://停车时长
                holder.tagiv.setBackgroundResource(R.mipmap.icon_event_park);
                holder.msgtv.setText(R.string.message_filter_event_stop);
                break;
            case 11: //进入地理围栏
                holder.tagiv.setBackgroundResource(R.mipmap.geofence_enter_small);
                holder.msgtv.setText(R.string.message_filter_event_geofence_enter);
                break;
            case 12: //离开地理围栏
                holder.tagiv.setBackgroundResource(R.mipmap.geofence_exit_small);
                holder.msgtv.setText(R.string.message_filter_event_geofence_exit);
                break;
            case 13: //开始使用
                holder.tagiv.setBackgroundResource(R.mipmap.car_setoff_small);
                holder.msgtv.setText(R.string.message_filter_event_start);
                break;
            case 14: //启动
                holder.tagiv.setBackgroundResource(R.mipmap.car_setoff_small);
                holder.msgtv.setText(R.string.message_filter_event_setoff);
                break;
            case 15: //停车
                holder.tagiv.setBackgroundResource(R.mipmap.power_on_small);
                holder.msgtv.setText(R.string.message_filter_event_park);
                break;
            case 16: //逗留
                holder.tagiv.setBackgroundResource(R.mipmap.icon_event_doorbell_stay);
                holder.msgtv.setText(R.string.message_filter_event_doorbell_stay);
                break;
            case 17: //路过
                holder.tagiv.setBackgroundResource(R.mipmap.person_small);
                holder.msgtv.setText(R.string.message_filter_event_doorbell_passby);
                break;
            case 18: //猫眼通话中
                holder.tagiv.setBackgroundResource(R.mipmap.icon_event_doorbell_call);
                holder.msgtv.setText(itemsBean.getTagMsg());
                break;
            case 19: //猫眼未接来电
                holder.tagiv.setBackgroundResource(R.mipmap.icon_event_doorbell_call);
                holder.msgtv.setText(itemsBean.getTagMsg());
                break;
            default:
                holder.tagiv.setBackgroundResource(0);
                holder.msgtv.setText(itemsBean.getTagMsg());
                break;
        }

        // The CheckBox has already toggled itself when this runs, so isChecked reports the new
        // state. The adapter does not update mSelectedList here.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMessageItemListener != null){
                    onMessageItemListener.onCheckedChange(position, itemsBean.getMsg_id(), holder.check.isChecked());
                }
            }
        });

        // In edit mode a row tap toggles the checkbox by hand and reports the new state, the same
        // way a checkbox tap does. Outside edit mode it reports only the position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    boolean isChecked = !holder.check.isChecked();
                    holder.check.setChecked(isChecked);
                    if (onMessageItemListener != null){
                        onMessageItemListener.onCheckedChange(position, itemsBean.getMsg_id(), isChecked);
                    }
                } else {
                    if (onMessageItemListener != null){
                        onMessageItemListener.onClick(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Finds each row view once so that binding does not look views up again.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView devicetv, msgtv, timetv;
        CheckBox check;
        ImageView iv, tagiv;

        public MessageViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tagiv = (ImageView) itemView.findViewById(R.id.tagiv);
            msgtv = (TextView) itemView.findViewById(R.id.msgtv);
            devicetv = (TextView) itemView.findViewById(R.id.devicetv);
            timetv = (TextView) itemView.findViewById(R.id.timetv);
            check = itemView.findViewById(R.id.message_item_checkbox);
        }
    }
}

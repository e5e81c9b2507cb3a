package com.tg.message.msg;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.welveto.custom.R;
import com.welveto.custom.base.MessageFilterBean;
import com.welveto.custom.constant.TrackingConstants;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarExtKt;
import com.kizitonwose.calendar.core.CalendarDay;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.message.query.FilteredMessagePager;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.MessageFilter_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.message.adapter.MessageFilterAdapter;
import com.tg.message.adapter.MessageMultiFilter2Adapter;
import com.tg.message.adapter.MessageMultiFilterAdapter;
import com.tg.message.helper.BadgeHelper;
import com.tg.message.helper.MessageHelper;

import io.objectbox.Box;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Message list page with device, date and event type filters
 */
public class MessageFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    public LocalDate calendarDate;
    public CharSequence pageTitle;
    public boolean hasSavedState;
    public MessageMultiFilter2Adapter multiFilter2Adapter;
    public TextView dateText;
    public TGServiceOpenView serviceOpenView;
    public List<String> pendingEvents;
    public MessageFilterAdapter filterAdapter;
    public DeviceItem selectedDevice;
    public Box<MessageFilter> filterBox;
    public ImageView deviceFilterIcon;
    public View eventLayout;
    public MessageAdapter messageAdapter;
    public List<String> filterNames;
    public TextView dateTextView;
    public LocalDate currentDate;
    public PullLoadMoreRecyclerView recyclerView;
    public TextView deviceNameText;
    public ImageButton editButton;
    public MessageMultiFilterAdapter multiFilterAdapter;
    public List<DeviceItem> deviceList;
    public MessageFilter currentFilter;
    public FilteredMessagePager<MessageDataBean.ItemsBean> sentryPager;
    public int pageIndex = 1;
    public int lastSceneId = -1;
    public final List<MessageDataBean.ItemsBean> messageItems = new ArrayList<>();
    public final List<MessageDataBean.ItemsBean> cachedItems = new ArrayList<>();
    public int selectedDeviceIndex = 0;
    public final ArrayList<String> selectedTags = new ArrayList<>();
    public final ArrayList<String> selectedDeviceIds = new ArrayList<>();
    public boolean isSharingUser = false;
    public final List<MessageFilterBean> filterBeans2 = new ArrayList<>();
    public final List<AlertMessageFilterBean> alertFilterBeans = new ArrayList<>();
    public final List<String> selectedEventTypes = new ArrayList<>();
    public final List<String> allEvents = new ArrayList<>();
    public String fromSource = "";

    /**
     * Check if AI Summary service is available for the selected device, or for every device
     */
    public final boolean isAiSummaryAvailable() {
        if (selectedDevice != null) {
            return !DeviceItemHelper.isAiSummaryServiceLocked(selectedDevice);
        } else if (deviceList != null && !deviceList.isEmpty()) {
            for (DeviceItem device : deviceList) {
                if (DeviceItemHelper.isAiSummaryServiceLocked(device)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the edit button only when there are messages and the list is not being edited
     */
    public final void updateEditButton() {
        if (isFilterMode()) {
            editButton.setVisibility(View.GONE);
            return;
        }
        if (messageAdapter.isEdit()) {
            editButton.setVisibility(View.GONE);
            return;
        }
        // The pop window banner occupies one item of the list
        if (messageAdapter.getPopWindowBean() != null) {
            // The pop window item is one of messageItems, so at least one real message means a
            // size above 1.
            editButton.setVisibility(messageItems.size() > 1 ? View.VISIBLE : View.GONE);
            return;
        }
        editButton.setVisibility(messageItems.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void onAnimalRecognitionClick(View view) {
        DeviceItem targetDevice = selectedDevice;
        // With no device selected, the first device that offers the service is used. Nothing opens
        // when none does.
        if (targetDevice == null) {
            targetDevice = getServiceDevice("CLOUD_SERVICE_ANIMAL_RECOGNITION");
        }
        if (targetDevice != null) {
            SpmHelper.openServiceByMessage(requireActivity(), targetDevice, "CLOUD_SERVICE_ANIMAL_RECOGNITION");
        }
    }

    public final void removeWebBannerItem() {
        int webItemIndex = messageAdapter.getWebItemIndex();
        // An index of -1 means there is no web item. The upper bound keeps get() inside the list.
        if (webItemIndex > -1 && webItemIndex <= messageItems.size() - 1) {
            MessageHelper.saveMessageWebViewTime(requireContext());
            // The item is read before it is removed so its data type can still be reported after
            // the list changes.
            MessageDataBean.ItemsBean item = messageItems.get(webItemIndex);
            messageAdapter.closeWebItem();
            messageAdapter.notifyItemRemoved(webItemIndex);
            messageItems.remove(item);
            messageAdapter.setPopWindowBean(null);
            messageAdapter.notifyDataSetChanged();
            if (item != null) {
                if (item.getDataType() == 4) {
                    BadgeHelper.getInstance().reportSpm("Alert_AISentinel_AdBanner");
                }
                if (item.getDataType() == 3) {
                    BadgeHelper.getInstance().reportSpm("Alert_AdBanner_ExpiryReminder");
                }
            }
        }
    }

    /**
     * Restores the date, title, filters and devices saved when simulation mode was entered
     */
    public final void restoreSavedState() {
        if (hasSavedState) {
            // The flag is cleared first so the next enterSimulationMode takes a fresh snapshot.
            hasSavedState = false;
            LocalDate date = calendarDate;
            // With no saved date, the page falls back to today.
            if (date == null) {
                date = LocalDate.now();
            }
            currentDate = date;
            updateDateDisplay(dateText, dateTextView, date);
            deviceNameText.setText(pageTitle);
            selectedEventTypes.clear();
            List<String> savedEvents = pendingEvents;
            if (savedEvents != null) {
                selectedEventTypes.addAll(savedEvents);
            }
            allEvents.clear();
            // allEvents must mirror selectedEventTypes after a restore, as it does after every
            // applied filter.
            allEvents.addAll(selectedEventTypes);
            selectedTags.clear();
            List<String> savedTags = filterNames;
            if (savedTags != null) {
                selectedTags.addAll(savedTags);
            }
            messageAdapter.setDeviceItems(deviceList);
            if (multiFilterAdapter != null) {
                multiFilterAdapter.setSelectList(selectedEventTypes);
                multiFilterAdapter.notifyDataSetChanged();
            }
            if (multiFilter2Adapter != null) {
                multiFilter2Adapter.setSelectList(selectedEventTypes);
                multiFilter2Adapter.notifyDataSetChanged();
            }
        }
    }

    public final void onNextDayClick(View view) {
        loadMessagesForDate(CalendarExtKt.getNextDay(currentDate));
    }

    /**
     * Finds a device that has the service for the given event tag and supports that tag
     */
    public final DeviceItem findDeviceWithService(String tag) {
        List<DeviceItem> list = deviceList;
        // Returns null for an empty device list, an empty tag, or a tag that maps to no service
        // name. Otherwise it returns the first non-null device that has the service and supports
        // the tag.
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(tag)) {
            String serviceName = getServiceName(tag);
            if (TextUtils.isEmpty(serviceName)) {
                return null;
            }
            for (DeviceItem device : deviceList) {
                if (device == null || device.findService(serviceName) == null || !supportsTag(device, tag)) {
                    continue;
                }
                return device;
            }
        }
        return null;
    }

    public final void onPreviousDayClick(View view) {
        loadMessagesForDate(CalendarExtKt.getPreviousDay(currentDate));
    }

    /**
     * Returns the selected device, or else the first device that has the given service
     */
    public final DeviceItem getServiceDevice(String serviceName) {
        // A selected device is returned even if it lacks the service. Otherwise the result is null
        // when no device has it.
        if (selectedDevice != null) {
            return selectedDevice;
        }
        for (DeviceItem device : deviceList) {
            if (device != null && device.findService(serviceName) != null) {
                return device;
            }
        }
        return null;
    }

    public final boolean isSingleDeviceView() {
        // Sharing users and pages opened from the preview never get the single-device view.
        if (isSharingUser) {
            return false;
        }
        if (StringUtils.equalsIgnoreCase(fromSource, "ext_message_device_from_preview")) {
            return false;
        }
        List<DeviceItem> list = deviceList;
        // A null list counts as zero devices, which gives the single-device view.
        return (list == null ? 0 : list.size()) <= 1;
    }

    /**
     * Wraps a page of sentry messages into a successful response
     */
    public final RxResponse toSentryResponse(List list) throws Exception {
        MessageDataBean bean = new MessageDataBean();
        bean.setItems(list);
        RxResponse response = new RxResponse<>();
        // The page is always reported as successful, even when the list is empty.
        response.isSuccess = true;
        response.content = bean;
        // The counts are only logged and do not change the response.
        TGLog.i("TGAdvertLog_MessageFragment",
                "[sentryPaging] display=" + list.size() + ", buffered=" + sentryPager.getBufferedCount() + ", fetchedPages="
                + sentryPager.getFetchedPages() + ", hasMore=" + sentryPager.hasMore());
        return response;
    }

    /**
     * Applies the selected event types; AI event types whose service is not open lead to the service page instead
     */
    public final void applyEventTypeFilter() {
        if (isFilterMode()) {
            allEvents.clear();
            allEvents.addAll(selectedEventTypes);
            selectedTags.clear();
            // "all" means no tag restriction, so selectedTags stays empty.
            if (!selectedEventTypes.contains("all")) {
                selectedTags.addAll(selectedEventTypes);
            }
            updateFilterArrow();
            // Paging restarts at page 1, and both lists are emptied before the reload so old pages
            // are not mixed in.
            pageIndex = 1;
            resetState();
            messageItems.clear();
            cachedItems.clear();
            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToTop();
            recyclerView.setRefreshing(true);
            loadMessageList();
            return;
        }

        BadgeHelper.getInstance().reportSpm("message.alert_eventtype");
        // Determine whether there are selected AI service events and non-AI service events
        boolean hasNonAiEvents;
        String openAlertType = null;

        if (!selectedEventTypes.contains("all")) {
            List<String> selectedAiEvents = new ArrayList<>();
            boolean hasAI = false;
            boolean hasNonAI = false;
            for (String event : selectedEventTypes) {
                // An AI event counts as locked only when a filter bean with the same tag has a
                // status other than 1. AI events with no matching bean count as open. Only the
                // first bean with a matching tag is checked.
                if (TrackingConstants.INSTANCE.getMessageAiTags().contains(event)) {
                    selectedAiEvents.add(event);
                    hasAI = true;
                    continue;
                }
                hasNonAI = true;
            }
            boolean hasLockedAiEvent;
            // With both AI and non-AI events selected, one locked AI event still blocks the whole
            // filter, exactly as in the AI-only branch. openAlertType ends up as the last locked
            // AI event in selection order.
            if (hasAI && hasNonAI) {
                hasLockedAiEvent = false;
                for (String eventType : selectedAiEvents) {
                    for (AlertMessageFilterBean aiFilter : alertFilterBeans) {
                        if (aiFilter.getTag().equals(eventType)) {
                            if (aiFilter.getStatus() != 1) {
                                hasLockedAiEvent = true;
                                openAlertType = eventType;
                            }
                            break;
                        }
                    }
                }
                hasNonAiEvents = !hasLockedAiEvent;
            } else if (!hasAI || hasNonAI) {
                hasNonAiEvents = true;
            } else {
                hasLockedAiEvent = false;
                for (String eventType : selectedAiEvents) {
                    for (AlertMessageFilterBean aiFilter : alertFilterBeans) {
                        if (aiFilter.getTag().equals(eventType)) {
                            if (aiFilter.getStatus() != 1) {
                                hasLockedAiEvent = true;
                                openAlertType = eventType;
                            }
                            break;
                        }
                    }
                }
                hasNonAiEvents = !hasLockedAiEvent;
            }
        } else {
            hasNonAiEvents = true;
        }
        // Hide Service Open View
        serviceOpenView.setVisibility(View.GONE);

        TGLog.d("TGAdvertLog_MessageFragment", "hasNonAiEvents = " + hasNonAiEvents + " mEventTypeSelected = " + selectedEventTypes);

        if (hasNonAiEvents) {
            updateServiceExpiredView(false, "4");
            // Events can be filtered normally
            updateFilterArrow();
            allEvents.clear();
            allEvents.addAll(selectedEventTypes);
            updateActiveEvents();

            pageIndex = 1;
            resetState();

            recyclerView.setRefreshing(true);
            recyclerView.scrollToTop();
            loadMessageList();

            // Save filter settings
            if (filterBox != null) {
                // deviceId 0 stores the filter used when no single device is selected.
                long deviceId;
                if (selectedDevice != null) {
                    deviceId = selectedDevice.id;
                } else {
                    deviceId = 0L;
                }
                currentFilter = filterBox.query()
                        .equal(MessageFilter_.deviceId, deviceId)
                        .build()
                        .findFirst();

                // The saved filter is the list text without brackets; for example, [body, sound]
                // is stored as "body, sound".
                String alertNameString = selectedEventTypes.toString().replace("[", "").replace("]", "");
                TGLog.d(alertNameString);
                if (currentFilter == null) {
                    currentFilter = new MessageFilter();
                    currentFilter.deviceId = deviceId;
                }
                currentFilter.filter = alertNameString;
                filterBox.put(currentFilter);
            }
            return;
        }
        // The AI service is not open: pick the device for the service page
        if (selectedDeviceIds.isEmpty()) {
            selectedDevice = findDeviceWithService(openAlertType);
        }
        updateServiceExpiredView(true, "1");
    }

    /**
     * Enter simulation mode with the scenario selected by the user and show simulated data
     */
    public final void enterSimulationMode() {
        int scenario = SentryMessageSimulation.getSavedScenario(requireContext());

        // The event filter is only kept when the same scenario is entered again
        boolean needRestoreState = !(hasSavedState && lastSceneId == scenario);
        // Remember the current scene ID
        lastSceneId = scenario;

        // Save current state
        if (!hasSavedState) {
            hasSavedState = true;
            calendarDate = currentDate;
            pageTitle = deviceNameText.getText();
            pendingEvents = new ArrayList<>(selectedEventTypes);
            filterNames = new ArrayList<>(selectedTags);
        }

        // Setting the simulation date
        LocalDate date = currentDate = SentryMessageSimulation.BASE_DATE;
        updateDateDisplay(dateText, dateTextView, date);

        // Set the Title
        deviceNameText.setText("全部摄像机（模拟3台，1台过期）");

        // Initialize the event filter (show All by default)
        if (needRestoreState) {
            selectedEventTypes.clear();
            selectedEventTypes.add("all");
        }
        allEvents.clear();
        allEvents.addAll(selectedEventTypes);

        // Setting up multi-filtered data
        filterBeans2.clear();
        String[] eventValues = {"all", "ai_summary", "body", "sound", "motion"};
        String[] eventNames = {"全部类型", "AI哨兵", "人形", "声音", "移动"};
        // The bound 5 must match the lengths of eventValues and eventNames.
        for (int i = 0; i < 5; i++) {
            MessageFilterBean bean = new MessageFilterBean();
            bean.id = i;
            bean.event = eventValues[i];
            bean.name = eventNames[i];
            bean.status = 1;
            filterBeans2.add(bean);
        }
        eventLayout.setVisibility(View.VISIBLE);
        if (multiFilterAdapter != null) {
            multiFilterAdapter.setSelectList(selectedEventTypes);
            multiFilterAdapter.notifyDataSetChanged();
        }
        if (multiFilter2Adapter != null) {
            multiFilter2Adapter.setSelectList(selectedEventTypes);
            multiFilter2Adapter.notifyDataSetChanged();
        }

        // Set device list
        messageAdapter.setDeviceItems(SentryMessageSimulation.createSimulatedDevices());

        // Hide the Service status bar
        serviceOpenView.setVisibility(View.GONE);
        updateServiceExpiredView(false, "simulation");

        // Display statistics button
        updateStatsButton();
    }

    public final void onCalendarDayClick(CalendarDay day) {
        loadMessagesForDate(day.getDate());
    }

    /**
     * Handles a device filter item; action 1 applies the selection and reloads the messages
     */
    public final void onFilterSelected(int position, int action) {
        MessageFilterBean itemById = filterAdapter.getItemById(position);
        // Tags are cleared for every action, including ones that only move the highlight.
        selectedTags.clear();
        int color;
        Drawable drawable;
        // Position 0 is the "all" entry and uses the black style. Any other device uses the main
        // colour.
        if (position == 0) {
            color = safetyGetResources().getColor(R.color.global_customize_fixed_color_black);
            drawable = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_black);
        } else {
            color = safetyGetResources().getColor(R.color.global_customize_main_color);
            drawable = safetyGetResources().getDrawable(R.drawable.ic_brirolin_global_icon_ptz_up_main_color);
        }
        // Other actions only move the highlight and leave the filter and messages unchanged.
        if (action == 1) {
            selectedDeviceIndex = position;
            if (itemById != null) {
                deviceNameText.setText(itemById.name);
            }
            if (color != 0) {
                deviceNameText.setTextColor(color);
            }
            if (drawable != null) {
                deviceFilterIcon.setImageDrawable(drawable);
            }
            updateDateDisplay(dateText, dateTextView, currentDate);
            dateText.setTextColor(safetyGetResources().getColor(R.color.global_customize_fixed_color_black));
            selectedDeviceIds.clear();
            // Index 0 adds no device id, so the query covers all devices.
            if (selectedDeviceIndex > 0) {
                selectedDeviceIds.add(String.valueOf(itemById.id));
            }
            updateFilterArrow();
            pageIndex = 1;
            resetState();
            reloadMessages();
        }
        filterAdapter.setSelectIndex(position);
        filterAdapter.notifyDataSetChanged();
    }

    public final void onAiSummaryClick(View view) {
        DeviceItem targetDevice = selectedDevice;
        if (targetDevice == null) {
            targetDevice = getServiceDevice("CLOUD_SERVICE_AI_SUMMARY");
        }
        if (targetDevice != null) {
            SpmHelper.openServiceByMessage(requireActivity(), targetDevice, "CLOUD_SERVICE_AI_SUMMARY");
        }
    }

    public final void onActionViewClick(View view) {
        handleActionClick();
    }

    private void showToast(String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Toast.makeText(TGApplicationBase.getApplication(), text, Toast.LENGTH_SHORT).show();
            });
        }
    }

    public static MessageFragment newInstance(Bundle bundle, boolean showTopBar, boolean fromCameraView) {
        final MessageFragment fFragment = new MessageFragment();
        // A bundle passed by the caller is changed in place and becomes the fragment's arguments.
        final Bundle args = (bundle == null) ? new Bundle() : bundle;
        args.putBoolean("PARAM_SHOW_TOP_BAR", showTopBar);
        args.putBoolean("fromCameraView", fromCameraView);
        fFragment.setArguments(args);
        return fFragment;
    }

    /**
     * Device List Callback Interface
     */
    public interface DeviceListCallback {
        List<DeviceItem> getDeviceList();
    }

    /**
     * Applies the same spacing on every side of each item
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spaceSize;

        public SpaceItemDecoration(int spaceSize) {
            this.spaceSize = spaceSize;
        }

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every side gets the same offset, so neighbouring items are separated by twice the
            // value; for example, spaceSize 8 gives a 16 px gap.
            outRect.left = spaceSize;
            outRect.right = spaceSize;
            outRect.bottom = spaceSize;
            outRect.top = spaceSize;
        }
    }
}

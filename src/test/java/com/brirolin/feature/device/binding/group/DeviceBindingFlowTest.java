package com.brirolin.feature.device.binding.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.feature.device.binding.R;
import com.brirolin.feature.device.binding.permission.DeviceBindingPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The router-based binding flow from the type list: a group with children opens the list again
 * with that group, a leaf group starts the binding chain, whose first step is the permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingFlowTest {

    private static final String GROUPS = "{\"name\":\"\",\"child\":["
            + "{\"name\":\"Camera\",\"type\":\"ap\"},"
            + "{\"name\":\"More\",\"child\":[{\"name\":\"Wired camera\",\"type\":\"wired\"}]}]}";

    @Test
    public void typeListOpensNestedGroupsAndStartsTheChainAtThePermissionStep() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceBindingTypeDistributionActivity.class)
                .putExtra("param_device_group", GROUPS);
        DeviceBindingTypeDistributionActivity activity =
                Robolectric.buildActivity(DeviceBindingTypeDistributionActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent nested = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a group with children opened nothing", nested);
        assertEquals(DeviceBindingTypeDistributionActivity.class.getName(), nested.getComponent().getClassName());
        assertTrue(nested.getStringExtra("param_device_group").contains("Wired camera"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult step = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a leaf group started no binding step", step);
        assertEquals(DeviceBindingPermissionActivity.class.getName(), step.intent.getComponent().getClassName());
        assertEquals("ap", step.intent.getStringExtra("param_bind_type"));
        assertTrue(step.intent.getStringExtra("param_device_group").contains("Camera"));
    }
}

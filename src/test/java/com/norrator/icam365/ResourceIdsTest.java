package com.norrator.icam365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The generated R classes keep the numeric ids that the first commit's R files gave, in every package
 * that the code takes R from, and those ids reach the linked resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void idsKeepTheirFirstCommitValues() {
        assertEquals(2131492892, com.tg.app.R.layout.activity_about);
        assertEquals(0x7f091893, com.tg.app.R.id.tv_add);
        assertEquals(com.tg.app.R.layout.activity_about, com.welveto.custom.R.layout.activity_about);
    }

    @Test
    public void aKeptIdStillNamesItsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("activity_device_list_home", context.getResources().getResourceEntryName(2131492983));
        // The layout holds the home's Mine page (a fragment container), so only an activity inflates it whole.
        assertNotNull(context.getResources().getLayout(2131492983));
    }
}

package com.tg.app.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Help lists the backend's common questions and categories; a category opens its questions. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void questionsAndCategoriesFromTheBackendAreListedAndACategoryOpens() throws Exception {
        String faqKey = RuntimeEnvironment.getApplication().getString(com.welveto.custom.R.string.application_base);
        String typeKey = RuntimeEnvironment.getApplication().getString(com.welveto.custom.R.string.account_problem);
        JSONObject data = new JSONObject();
        data.put(faqKey, new JSONArray().fluentAdd(new JSONObject().fluentPut("title", "How to reset?")));
        data.put(typeKey, new JSONObject().fluentPut("Network",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("title", "No Wi-Fi"))));
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-feedback-list", "{\"ok\":1,\"code\":200,\"data\":" + data.toJSONString() + "}");
            HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
            LoopbackBackend.awaitMain(() -> help.typelayout.getChildCount() > 0);

            assertEquals("How to reset?", ((TextView) help.usuallayout.getChildAt(0).findViewById(R.id.tv)).getText().toString());
            help.typelayout.getChildAt(0).performClick();
            Intent next = shadowOf(help).getNextStartedActivity();
            assertEquals(QuestionTypeActivity.class.getName(), next.getComponent().getClassName());

            QuestionTypeActivity type = Robolectric.buildActivity(QuestionTypeActivity.class, next).setup().get();
            assertEquals("Network", type.typetv.getText().toString());
            TextView question = type.typelayout.getChildAt(0).findViewById(R.id.tv);
            assertNotNull(question);
            assertEquals("No Wi-Fi", question.getText().toString());
        }
    }

    @Test
    public void aListKeyedInTheOtherLanguageIsReadOnTheRetry() throws Exception {
        JSONObject data = new JSONObject();
        data.put("常见问题", new JSONArray().fluentAdd(new JSONObject().fluentPut("title", "如何重置")));
        data.put("问题分类", new JSONObject().fluentPut("网络", new JSONArray()));
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-feedback-list", "{\"ok\":1,\"code\":200,\"data\":" + data.toJSONString() + "}");
            HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
            LoopbackBackend.awaitMain(() -> help.typelayout.getChildCount() > 0);

            assertEquals("如何重置", ((TextView) help.usuallayout.getChildAt(0).findViewById(R.id.tv)).getText().toString());
            assertEquals("网络", ((TextView) help.typelayout.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        }
    }

    @Test
    public void aListKeyedInNeitherLanguageIsAskedForOnceMoreOnly() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/app/get-feedback-list", "{\"ok\":1,\"code\":200,\"data\":{\"Other\":[]}}");
            Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
            LoopbackBackend.awaitMain(() -> feedbackListAsks(backend) >= 2);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }

            assertEquals(2, feedbackListAsks(backend));
        }
    }

    private static long feedbackListAsks(LoopbackBackend backend) {
        return backend.paths.stream().filter(path -> path.endsWith("/v2/app/get-feedback-list")).count();
    }
}

/*
 * Loads the help-center question lists from the backend and shows them as two stacks of tappable
 * rows: a flat list of common questions and a list of question categories. loadFeedbackList
 * fetches the data and re-parses it with org.json. It reads the two sections under the keys held
 * in faqKey and typeKey, and addUsualQuestions and addTypeItems inflate one row per entry. If
 * building the rows throws, the keys are switched to the other language's section names and the
 * whole request runs once more. Tapping a row opens the answer screen or the category screen with
 * the parsed entries attached.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.FeedBackInfo;
import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndFeedbackActivity extends BaseActivity {

    /**
     * Containers for the question rows and the category rows; both are emptied before a retry so a
     * failed partial pass leaves no duplicates.
     */
    LinearLayout usuallayout, typelayout;
    /**
     * Section names looked up in the response; they start from localized strings and may be
     * overwritten by the language-swap retry, which then keeps them for later loads.
     */
    public String faqKey;
    public String typeKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_help_feedback);
        hideActionBar();
        initView();

        // Set after initView and before initData because the success callback reads these fields
        // when the response arrives.
        faqKey = getString(R.string.application_base);
        typeKey = getString(R.string.account_problem);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化顶部widgets
     */
    @Override
    public void initView() {
        ((TextView) findViewById(com.tg.app.R.id.tv_help_feedback_title)).setText(R.string.text_help_and_feedback);
        ((ImageButton) findViewById(com.tg.app.R.id.back_toolbar)).setOnClickListener(v -> onBackClicked(v));
        TextView tv = new TextView(this);
        tv.setText(R.string.faq);
        tv.setPadding(18, 18, 18, 18);
        tv.setTextColor(Color.parseColor("#838385"));
        usuallayout = findViewById(com.tg.app.R.id.usuallayout);
        typelayout = findViewById(com.tg.app.R.id.typelayout);
    }

    private void initData() {
        loadFeedbackList();
    }

    /**
     * 响应返回按钮
     */
    private void onBackClicked(View v) {
        finish();
    }


    /**
     * Opens the feedback form; it takes a View so it has the shape of a click handler.
     */
    public void doSubmit(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    /**
     * Shows the loading indicator, runs the request on the io scheduler and delivers the result on
     * the main thread; onFinish hides the indicator again.
     */
    public final void loadFeedbackList() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        TGHttp.getInstance().getFeedbackList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result type is not fixed, so it is turned back into JSON text with
                        // fastjson and parsed with org.json; on a JSONException only the stack
                        // trace is printed and no rows are added.
                        String json = JSON.toJSONString(result);
                        try {
                            JSONObject object = new JSONObject(json);
                            // optJSONArray and optJSONObject return null when the key is absent or
                            // holds another type; the add methods then throw on that null, and the
                            // catch below reads this as a language mismatch.
                            final JSONArray usualArray = object.optJSONArray(faqKey);
                            final JSONObject typeObject = object.optJSONObject(typeKey);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        addUsualQuestions(usualArray);
                                        addTypeItems(typeObject);
                                    } catch (Exception e) {
                                        // Retry with the keys of the other language
                                        String oldFaqKey = faqKey;
                                        String oldTypeKey = typeKey;
                                        // Retries are bounded: the language does not change
                                        // between attempts, so a second failure picks the same
                                        // pair of keys, the equality test fails and no further
                                        // request is sent.
                                        if (LanguageUtils.isZh(HelpAndFeedbackActivity.this)){
                                            faqKey = "FAQ";
                                            typeKey = "Problem classification";
                                        }else {
                                            faqKey = "常见问题";
                                            typeKey = "问题分类";
                                        }
                                        // When the swap changes the keys, the whole request is sent
                                        // again with them, and faqKey and typeKey keep the new values afterwards.
                                        if (!faqKey.equals(oldFaqKey) || !typeKey.equals(oldTypeKey)) {
                                            // Removes rows already added before the exception, for
                                            // example when the question list was built but the
                                            // category part failed.
                                            usuallayout.removeAllViews();
                                            typelayout.removeAllViews();
                                            initData();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOtherError(String errorMessage) {

                    }

                    @Override
                    public void onResponseError(int code, String errorMessage) {

                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Adds one row per array element, showing the entry's title. Each row's click listener
     * captures its own parsed FeedBackInfo, so the row opens the answer screen for exactly that
     * entry. A null array throws, which triggers the caller's retry.
     */
    public final void addUsualQuestions(JSONArray usualArray) {
        for (int i = 0; i < usualArray.length(); i++) {
            String entryJson = usualArray.optString(i);
            final FeedBackInfo feedInfo = JSON.parseObject(entryJson, FeedBackInfo.class);
            RelativeLayout topLayout = (RelativeLayout) LayoutInflater.from(this).inflate(com.tg.app.R.layout.layout_question_item, null);
            // MATCH_PARENT and WRAP_CONTENT give full width and the content's
            // height. The row is inflated without a parent, so its XML layout params are not
            // applied and must be set here.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topLayout.setLayoutParams(params);
            TextView itemTV = topLayout.findViewById(com.tg.app.R.id.tv);
            itemTV.setText(feedInfo.getTitle());
            usuallayout.addView(topLayout);
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpAndFeedbackActivity.this, QuestionAnswerActivity.class);
                    intent.putExtra("key_title", getString(R.string.faq));
                    intent.putExtra("key_feedinfo", feedInfo);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Each key of the category object becomes one row, and the array under that key becomes the
     * row's entry list. For example, {"Account":[a,b],"Device":[c]} gives two rows carrying two
     * entries and one entry.
     */
    public final void addTypeItems(JSONObject object) {
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            RelativeLayout topLayout = (RelativeLayout) LayoutInflater.from(this).inflate(com.tg.app.R.layout.layout_question_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topLayout.setLayoutParams(params);
            TextView itemTV = topLayout.findViewById(com.tg.app.R.id.tv);
            final String typeName = keys.next().toString();
            itemTV.setText(typeName);
            typelayout.addView(topLayout);
            // A category whose value is not an array yields null here, and arr.length() throws,
            // which the caller catches.
            final JSONArray arr = object.optJSONArray(typeName);
            final ArrayList<FeedBackInfo> feedInfoList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                String entryJson = arr.optString(i);
                FeedBackInfo feedInfo = JSON.parseObject(entryJson, FeedBackInfo.class);
                feedInfoList.add(feedInfo);
            }
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpAndFeedbackActivity.this, QuestionTypeActivity.class);
                    intent.putExtra("key_type", typeName);
                    // putParcelableArrayListExtra requires an ArrayList of Parcelable elements, so
                    // FeedBackInfo must implement Parcelable for this to compile.
                    intent.putParcelableArrayListExtra("key_feedinfolist", feedInfoList);
                    startActivity(intent);
                }
            });
        }
    }
}

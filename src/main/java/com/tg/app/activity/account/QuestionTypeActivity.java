/*
 * Lists the questions in one feedback category and opens the answer to whichever one is tapped.
 * The caller supplies the category label under KEY_TYPE and a parcelable list of FeedBackInfo
 * under KEY_FEEDINFOLIST. initView shows the label and inflates one row per entry into typelayout;
 * each row starts QuestionAnswerActivity with its own entry. doSubmit has the signature of an XML
 * onClick handler and opens FeedBackActivity.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.base.FeedBackInfo;
import com.base.BaseActivity;
import com.tg.app.R;

import java.util.ArrayList;

public class QuestionTypeActivity extends BaseActivity {
    public static final String KEY_TYPE = "key_type";

    public static final String KEY_FEEDINFOLIST = "key_feedinfolist";

    LinearLayout typelayout;

    TextView typetv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_questiontype);
        hideActionBar();
        initView();
    }

    public void doSubmit(View v) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    @Override
    public void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        typetv = (TextView) findViewById(R.id.typetv);
        typelayout = (LinearLayout) findViewById(R.id.typelayout);
        // If KEY_TYPE is missing, getStringExtra returns null and the TextView shows empty text.
        typetv.setText(getIntent().getStringExtra(KEY_TYPE));

        // The list extra is required: getParcelableArrayListExtra returns null when it is absent,
        // and the for-each loop would then throw a NullPointerException. An empty list simply
        // leaves typelayout with no rows.
        ArrayList<FeedBackInfo> list = getIntent().getParcelableArrayListExtra(KEY_FEEDINFOLIST);
        for (FeedBackInfo feedInfo : list) {
            // Inflating with a null parent drops the root's layout params from XML, which is why
            // the next line sets full width and wrap-content height explicitly.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_question_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(feedInfo.getTitle());
            typelayout.addView(view);

            // feedInfo is a fresh loop variable on each pass, so every row's listener captures its
            // own entry rather than the last one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionTypeActivity.this, QuestionAnswerActivity.class);
                    intent.putExtra("key_title", getString(com.welveto.custom.R.string.faq));
                    intent.putExtra("key_feedinfo", feedInfo);
                    startActivity(intent);
                }
            });
        }
    }
}

package com.tg.app.activity.account;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.base.BaseActivity;
import com.tg.app.R;
import com.welveto.custom.base.FeedBackInfo;

/**
 * 常见问题解答：one question of the help page with its answer (the answer may hold simple HTML).
 */
public class QuestionAnswerActivity extends BaseActivity {
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_FEEDINFO = "key_feedinfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionanswer);
        hideActionBar();
        initView();
    }

    @Override
    public void initView() {
        setClickBack(null);
        TextView title = findViewById(R.id.device_name_toolbar);
        if (title != null) {
            title.setText(getIntent().getStringExtra(KEY_TITLE));
        }
        FeedBackInfo info = getIntent().getParcelableExtra(KEY_FEEDINFO);
        if (info != null) {
            ((TextView) findViewById(R.id.tv_question)).setText(info.getTitle());
            String content = info.getContent() != null ? info.getContent() : "";
            ((TextView) findViewById(R.id.tv_answer)).setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        }
    }
}

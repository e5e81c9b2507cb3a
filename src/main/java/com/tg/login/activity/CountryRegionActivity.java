/*
 * Shows a fixed list of country regions from a string array and stores the user's pick in
 * preferences under "pre_country_region_code". The list is rebuilt in every onResume, and the
 * stored value, or the first entry if none is stored, marks the selected row. Tapping a row saves
 * that entry's name and closes the screen.
 */
package com.tg.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.CountryRegionBean;
import com.tg.login.adapter.CountryRegionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CountryRegionActivity extends BaseActivity {
    public final List<CountryRegionBean> regionBeans = new ArrayList<>();
    public CountryRegionAdapter regionAdapter;
    public ListView regionListView;

    @Override
    public void initView() {
        this.regionListView = findViewById(com.tg.login.R.id.region_list);
        ((TextView) findViewById(com.tg.login.R.id.device_name)).setText(R.string.country_region_title2);
        findViewById(com.tg.login.R.id.back_toolbar).setOnClickListener(view -> onBackClick(view));
        this.regionAdapter = new CountryRegionAdapter(this, this.regionBeans);
        this.regionListView.setAdapter(this.regionAdapter);
        this.regionListView.setOnItemClickListener((adapterView, view, position, id) -> onRegionItemClick(adapterView, view, position, id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tg.login.R.layout.activity_country_region2);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        initView();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and refills the shared list that the adapter holds, so resuming never duplicates
        // entries.
        loadRegionBeans();
        String countryRegionCode = PreferenceUtil.getString(this, "pre_country_region_code");
        if (StringUtils.isEmpty(countryRegionCode)) {
            // Falls back to the first entry's name, which needs the string array to be non-empty.
            countryRegionCode = this.regionBeans.get(0).getName();
        }
        this.regionAdapter.setSelectedCode(countryRegionCode);
    }

    private void onRegionItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // ListView positions count header views, so the header count is taken off to index
        // regionBeans; a negative result means a header was tapped and is ignored.
        int position2 = position - this.regionListView.getHeaderViewsCount();
        if (position2 >= 0) {
            String countryRegionCode = this.regionBeans.get(position2).getName();
            // The full entry name is stored, not the digit code, and onResume compares against
            // that same name.
            PreferenceUtil.setString(this, "pre_country_region_code", countryRegionCode);
            this.regionAdapter.setSelectedCode(countryRegionCode);
            finish();
        }
    }

    private void loadRegionBeans() {
        this.regionBeans.clear();
        for (String value : getResources().getStringArray(R.array.country_regionEx)) {
            CountryRegionBean bean = new CountryRegionBean();
            // For example, an entry "Region +852" gets the name "Region +852" and the code "852".
            bean.setName(value);
            // the code is the digits contained in the entry
            bean.setCode(Pattern.compile("[^0-9]").matcher(value).replaceAll(""));
            this.regionBeans.add(bean);
        }
    }
}

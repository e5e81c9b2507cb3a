/*
 * A horizontal tab strip whose tabs are either comma-separated text labels or image icons, built
 * from XML attributes in the constructor and rebuilt later through setText or setImages. Every tab
 * is a TabViewItemView whose tag is its index in tabViews, and that index is shared by the click
 * handler, setSelect, setSelectIndex and an optional ViewPager. A tap passes the optional
 * interceptor, reports onPageClick, marks the tab selected and moves the pager. Once a pager is
 * attached, its scroll callbacks slide bgImageView by tabWidth per page and blend text colours.
 * With rejectMultiTouch set, touch dispatch also drops any gesture that uses a second finger.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.module.commonui.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TGTabSwitchView extends LinearLayout {

    public static final int colorWhite = 0xffffff;
    public static final int colorGray = 0x82c23f;

    /**
     * Order matters: the position of a view here equals its tag, its index for setSelectIndex and
     * the ViewPager page it stands for.
     */
    public final ArrayList<View> tabViews = new ArrayList<>();

    /**
     * Tab count. Text mode sets it to the number of labels and setImages sets it to the number of
     * distinct image ids.
     */
    public int viewNum;

    /**
     * Chosen by the isText attribute and set false by setImages; while false, setText only resizes
     * the indicator and leaves the tabs as they are.
     */
    public boolean isText = true;

    public int curPageIndex = 0;
    /**
     * Pixel step the indicator moves per tab index, so its translation is tabWidth * index.
     */
    public int tabWidth;//item宽度

    public ViewPager viewPager;
    public ImageView bgImageView;
    LinearLayout mTabContent;

    /**
     * Image resource ids already turned into tabs by setImages; used to skip ids that are already
     * present and to decide when to start over.
     */
    public final List<Integer> imageIds = new ArrayList<>();

    public int textColorNormal, textColorPressed;

    public TabEventListener tabEventListener;
    public TabClickInterceptor tabClickInterceptor;
    /**
     * -1 means no selected-item background was configured; setSelect then leaves the selected
     * tab's background alone.
     */
    public int itemSelBackground = -1;

    public TGTabSwitchView(Context context) {
        this(context, null);
    }

    public TGTabSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGTabSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Reads the TGTabSwitchView attributes, styles the outer layout and the indicator, builds the
     * first set of tabs and selects tab 0. The TypedArray stays open until the image branch has
     * read its drawables and is closed in the finally block.
     */
    public final void initViews(Context context, @Nullable AttributeSet attrs) {
        View rootView = View.inflate(context, R.layout.layout_tabs_switch, this);
        LinearLayout mTabLayout = rootView.findViewById(R.id.ll_tab);
        FrameLayout mBgLayout = rootView.findViewById(R.id.bg_tab);
        bgImageView = rootView.findViewById(R.id.bg_iv_tab);
        mTabContent = rootView.findViewById(R.id.ll_tab_content);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGTabSwitchView);
        try {
            int layoutBackground = typedArray.getResourceId(R.styleable.TGTabSwitchView_layoutBackground,
                    android.R.color.white);
            int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingLeft, 20);
            int paddingTop = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingTop, 20);
            int paddingRight = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingRight, 20);
            int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.TGTabSwitchView_layoutPaddingBottom, 20);

            int switch_Background = typedArray.getResourceId(R.styleable.TGTabSwitchView_switch_Background,
                    R.mipmap.bg_gray);

            itemSelBackground = typedArray.getResourceId(R.styleable.TGTabSwitchView_itemSelBg, -1);

            // Default of 2 tabs; text mode replaces it with the label count, so it only counts
            // tabs in image mode.
            viewNum = typedArray.getInteger(R.styleable.TGTabSwitchView_itemNum, 2);
            String itemText = typedArray.getString(R.styleable.TGTabSwitchView_itemText);

            textColorNormal = typedArray.getColor(R.styleable.TGTabSwitchView_itemTextColorNormal, 0xff82C23F);
            textColorPressed = typedArray.getColor(R.styleable.TGTabSwitchView_itemTextColorPressed, 0xffffffff);

            isText = typedArray.getBoolean(R.styleable.TGTabSwitchView_isText, true);

            mTabLayout.setBackgroundResource(layoutBackground);
            mTabLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            mBgLayout.setBackgroundResource(switch_Background);

            if (itemSelBackground != -1) {
                bgImageView.setBackgroundResource(itemSelBackground);
            }

            // Indicator fixed at 80dp by 40dp, and tabWidth copies that width so indicator steps
            // match the 80dp tab width set below.
            ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
            layoutParams.width = DimenUtil.dp2px(context, 80);
            layoutParams.height = DimenUtil.dp2px(context, 40);
            bgImageView.setLayoutParams(layoutParams);
            tabWidth = layoutParams.width;

            // Text mode needs both isText and a non-empty itemText; otherwise the image branch
            // builds viewNum icon tabs.
            if (isText && !StringUtils.isEmpty(itemText)) {
                String[] strs = itemText.split(",");
                viewNum = strs.length;
                //动态添加标签布局
                for (int i = 0; i < viewNum; i++) {
                    TabViewItemView item = new TabViewItemView(context);
                    item.setText(strs[i]);
                    item.setTextMode(true);

                    // Each tab gets its own ColorStateList: pressed colour while pressed or
                    // selected, normal colour otherwise.
                    ColorStateList colorStateList = createTextColorStateList(textColorNormal, textColorPressed);
                    item.setTextColor(colorStateList);

                    item.setGravity(Gravity.CENTER);
                    item.setOnClickListener(tabClickListener);
                    item.setTag(i);
                    tabViews.add(item);
                    // Weight 1 with an explicit 80dp width: the strip shares any spare space
                    // equally and each tab is at least 80dp wide.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;

                    params.width = DimenUtil.dp2px(context, 80);
                    item.setLayoutParams(params);
                    mTabContent.addView(item);
                }
            } else {
                // Only three image attributes exist, so tabs at index 3 or higher get no drawable
                // but are still clickable and tagged.
                Drawable switch_image_1 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_1);
                Drawable switch_image_2 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_2);
                Drawable switch_image_3 = typedArray.getDrawable(R.styleable.TGTabSwitchView_switch_image_3);

                //动态添加标签布局
                for (int i = 0; i < viewNum; i++) {
                    TabViewItemView item = new TabViewItemView(context);
                    if (i == 0) {
                        item.setImageDrawable(switch_image_1);
                    } else if (i == 1) {
                        item.setImageDrawable(switch_image_2);
                    } else if (i == 2) {
                        item.setImageDrawable(switch_image_3);
                    }

                    item.setOnClickListener(tabClickListener);
                    item.setTag(i);
                    item.setTextMode(false);
                    tabViews.add(item);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.weight = 1.0f;

                    params.width = DimenUtil.dp2px(context, 80);
                    params.gravity = Gravity.CENTER;
                    item.setLayoutParams(params);
                    mTabContent.addView(item);
                }
            }

            // Selects the first tab without moving the indicator or notifying listeners.
            if (!tabViews.isEmpty()) setSelect(tabViews.get(0));

        } finally {
            typedArray.close();
        }
    }

    /**
     * ColorStateList takes the first state set that matches, so pressed wins over selected and the
     * empty set is the fallback. A pressed but unselected tab shows the pressed colour.
     */
    public final ColorStateList createTextColorStateList(int normal, int pressed) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},  // 按下状态
                new int[]{android.R.attr.state_selected}, // 选中状态
                new int[]{}                               // 默认状态
        };
        int[] colors = new int[]{
                pressed,    // 按下状态的颜色
                pressed,    // 选中状态的颜色
                normal    // 默认状态的颜色
        };
        return new ColorStateList(states, colors);
    }

    // 页面点击监听接口
    public interface TabEventListener {
        // 普通点击回调（无论是否切换）
        void onPageClick(int position);

        // 页面选中回调（仅当实际切换时）
        void onPageSelected(int position);
    }

    /**
     * Optional gate checked before any click handling; returning false drops the tap, so no
     * listener call, selection change or page change happens.
     */
    public interface TabClickInterceptor {

        boolean shouldProceed(int position);
    }

    /**
     * Shortcut for 80dp tabs with no descriptions and the first tab selected.
     */
    public void setImages(Context context, List<Integer> imageIds) {
        setImages(context, imageIds, null, DimenUtil.dp2px(context, 80), 0);
    }

    /**
     * Switches the strip to image mode and adds one tab per image id not seen before. The first
     * call, or any call while no ids are recorded, clears the old tabs first; later calls append.
     * Example: calling with [a, b] and then with [b, c] yields tabs a, b, c tagged 0, 1, 2.
     */
    public void setImages(Context context, List<Integer> imageIds, List<String> descs, int itemWidth, int selectIndex) {
        isText = false;
        tabWidth = itemWidth;

        // Indicator shrinks to 30dp square, while tabWidth takes itemWidth, so its step per tab
        // differs from its own size.
        ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(context, 30);
        layoutParams.height = DimenUtil.dp2px(context, 30);
        bgImageView.setLayoutParams(layoutParams);

        if (this.imageIds.isEmpty()) {
            if (mTabContent.getChildCount() > 0) {
                mTabContent.removeAllViews();
            }

            if (!tabViews.isEmpty()) tabViews.clear();
        }

        //动态添加标签布局
        for (int i = 0; i < imageIds.size(); i++) {
            // Duplicate ids, both within one list and across calls, are skipped; the description
            // index i still follows the argument list.
            if (!this.imageIds.contains(imageIds.get(i))) {
                this.imageIds.add(imageIds.get(i));

                TabViewItemView item = new TabViewItemView(context);

                item.setTextMode(false);
                item.setImageResource(imageIds.get(i));
                item.showDesc((descs != null && i < descs.size()) ? descs.get(i) : "");
                item.setOnClickListener(tabClickListener);
                // The tag is the position in tabViews, across all calls.
                item.setTag(tabViews.size());
                tabViews.add(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                params.width = itemWidth;
                params.gravity = Gravity.CENTER;
                item.setLayoutParams(params);
                mTabContent.addView(item);
            }
        }

        // Counts all distinct ids so far, not just those passed in this call.
        this.viewNum = this.imageIds.size();

        // An out-of-range selectIndex falls back to tab 0; with no tabs nothing is selected.
        if (selectIndex < tabViews.size() && selectIndex >= 0) {
            setSelect(tabViews.get(selectIndex));
        } else if (!tabViews.isEmpty()) {
            setSelect(tabViews.get(0));
        }
    }

    /**
     * Shared by every tab. Order: interceptor veto, onPageClick, visual selection, pager move,
     * then curPageIndex.
     */
    public final View.OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Relies on every tab's tag being an Integer set when the tab was built.
            int index = (int) v.getTag();

            if (tabClickInterceptor != null) {
                if (!tabClickInterceptor.shouldProceed(index)) {
                    return;
                }
            }

            // onPageClick fires for every tap that passes the interceptor, even on the tab already
            // selected.
            if (tabEventListener != null) {
                tabEventListener.onPageClick(index);
            }

            // 更新选中状态
            setSelect(v);

            // 关联了 ViewPager 时同步切换页面
            if (viewPager != null) {
                // With a pager attached, the page change runs the pager listener from
                // setViewPager, which reports onPageSelected and sets curPageIndex as well.
                viewPager.setCurrentItem(index);
            }
            curPageIndex = index;

        }
    };

    public void setText(String text, Context context) {
        setText(text, null, context, DimenUtil.dp2px(context, 80), 0);
    }

    public void setText(String text, Context context, int itemWidth, int selectIndex) {
        setText(text, null, context, itemWidth, selectIndex);
    }

    /**
     * Rebuilds text tabs from a comma-separated string, giving every tab itemWidth and an optional
     * description by index. Example: "Day,Week,Month" with selectIndex 5 gives three tabs tagged 0
     * to 2 and selects tab 0.
     */
    public void setText(String text, List<String> descs, Context context, int itemWidth, int selectIndex) {

        tabWidth = itemWidth;
        // The indicator is resized even when the tabs are not rebuilt below.
        ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = DimenUtil.dp2px(context, 40);

        bgImageView.setLayoutParams(layoutParams);

        // Nothing is rebuilt for empty text or after setImages has cleared isText.
        if (!StringUtils.isEmpty(text) && isText) {
            String[] strs = text.split(",");

            if (mTabContent.getChildCount() > 0) {
                mTabContent.removeAllViews();
            }

            if (!tabViews.isEmpty()) tabViews.clear();

            // viewNum follows the split result, so empty segments between commas become blank
            // tabs.
            viewNum = strs.length;

            //动态添加标签布局
            for (int i = 0; i < viewNum; i++) {
                TabViewItemView item = new TabViewItemView(context);
                item.setText(strs[i]);

                item.showDesc((descs != null && i < descs.size()) ? descs.get(i) : "");
                ColorStateList colorStateList = createTextColorStateList(textColorNormal, textColorPressed);
                item.setTextColor(colorStateList);

                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(tabClickListener);
                item.setTextMode(true);
                item.setTag(i);
                tabViews.add(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;

                params.width = itemWidth;
                item.setLayoutParams(params);
                mTabContent.addView(item);
            }

            if (selectIndex < tabViews.size() && selectIndex >= 0) {
                setSelect(tabViews.get(selectIndex));
            } else {
                setSelect(tabViews.get(0));
            }
        }
    }

    /**
     * 设置点击回调监听器
     */
    public void setTabEventListener(TabEventListener listener) {
        this.tabEventListener = listener;
    }

    public void setTabClickInterceptor(TabClickInterceptor clickInterceptor) {
        this.tabClickInterceptor = clickInterceptor;
    }

    /**
     * 切换选中状态
     */
    public void setSelect(View view) {
        // Exactly one tab stays selected. Unselected tabs always get a transparent background,
        // even when no selected-item background is set.
        for (View mView : tabViews) {
            if (view == mView) {
                mView.setSelected(true);
                if (itemSelBackground != -1) {
                    mView.setBackgroundResource(itemSelBackground);
                }
            } else {
                mView.setSelected(false);
                mView.setBackgroundResource(com.welveto.custom.R.color.transparent);
            }
        }
    }

    /**
     * Programmatic selection: ignores out-of-range indexes, jumps the indicator straight to index
     * * tabWidth and fires no tab listener. Example: tabWidth 240 and index 2 give a translation
     * of 480 px.
     */
    public void setSelectIndex(int index) {
        if (index < tabViews.size() && index >= 0) {
            curPageIndex = index;
            setSelect(tabViews.get(index));

            bgImageView.setTranslationX(tabWidth * index);

            // Moves the pager without smooth scrolling, and only when it is on another page.
            if (viewPager != null && viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * 与viewPager关联
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            // The listener keeps the indicator on the pager's scroll position: tabWidth 200 at
            // position 1 with offset 0.5 gives a translation of 300 px.
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Colours are only recalculated when a scroll settles exactly on a page, where
                    // the current tab gets the pressed colour and the rest get the normal colour.
                    if (positionOffset == 0) {//划页结束
                        // 当前选中项
                        View currentTab = tabViews.get(position);
                        updateItemState(positionOffset, currentTab, true);

                        // 下一个选中项
                        View nextTab;
                        // From the last tab the next tab wraps to index 0.
                        if (position < tabViews.size() - 1) {
                            nextTab = tabViews.get(position + 1);
                        } else {//循环,跳到第一个
                            nextTab = tabViews.get(0);
                        }
                        updateItemState(1 - positionOffset, nextTab, false);

                        for (View tab : tabViews) {
                            if (tab != currentTab && tab != nextTab) {
                                updateItemState(1, tab, false);
                            }
                        }
                    }

                    //设置背景图片的偏移
                    bgImageView.setTranslationX(tabWidth * position + tabWidth * positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // Fires on pager page changes, whether from a swipe or a tab tap.
                    curPageIndex = position;
                    // 通知页面选中事件
                    if (tabEventListener != null) {
                        tabEventListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * 更新 item 状态：文本颜色渐变、图片选中状态
     *
     * @param position 滚动偏移（0~1）
     * @param view     当前 item
     */
    public final void updateItemState(float position, View view, boolean selected) {
        // Tabs are TabViewItemView instances, so the first branch handles them: fraction 0 yields
        // textColorPressed and fraction 1 yields textColorNormal.
        if (view instanceof TabViewItemView) {
            ((TabViewItemView) view).setTextColor(evaluate(position, textColorPressed, textColorNormal));
        } else if (view instanceof ImageView) {
            view.setSelected(selected);
        }
    }

    /**
     * Linear blend of the red, green and blue bytes from startValue towards endValue. Example:
     * fraction 0.5 between 0xFF0000 and 0x000000 gives red 255 + (int)(0.5 * -255) = 128, i.e.
     * 0xFF800000.
     */
    public int evaluate(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 16) & 0xff;
        int startB = (startValue >> 8) & 0xff;
        int startC = startValue & 0xff;

        // Input alpha is dropped and the result is always fully opaque.
        return ((0xff) << 24) |
                (startA + (int) (fraction * (((endValue >> 16) & 0xff) - startA)) << 16)
                | (startB + (int) (fraction * (((endValue >> 8) & 0xff) - startB)) << 8)
                | (startC + (int) (fraction * ((endValue & 0xff) - startC)));
    }

    public int getViewNum() {
        return viewNum;
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    /**
     * True from the moment a second pointer appears until that gesture ends with UP or CANCEL.
     */
    public boolean multiTouchActive;
    public boolean rejectMultiTouch;

    /**
     * With rejectMultiTouch off, events pass through unchanged. With it on, a gesture is handed to
     * the children until a second pointer appears; from then on every event of that gesture is
     * consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (!rejectMultiTouch) {
            return super.dispatchTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        // 每次 DOWN 重置状态
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts clean, so a stale flag from an earlier multi-touch gesture
            // cannot block it.
            multiTouchActive = false;
        }
        // 检测多指开始
        if (!multiTouchActive &&
                (action == MotionEvent.ACTION_POINTER_DOWN || ev.getPointerCount() > 1)) {

            multiTouchActive = true;

            // 取消子 View 手势（长按、滑动）
            MotionEvent cancel = MotionEvent.obtain(ev);
            // The children get a CANCEL copy so presses or long presses they started with the
            // first finger end and no click fires.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // 多指阶段：拦截整条手势
        if (multiTouchActive) {
            // The flag clears on the gesture's final event, yet that event is still consumed
            // below.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL) {
                multiTouchActive = false;
            }
            return true; // 直接消费，不下发子 View
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turning rejection off also clears any active multi-touch state, so the next event passes
     * straight through.
     */
    public void setRejectMultiTouch(boolean rejectMultiTouch) {
        this.rejectMultiTouch = rejectMultiTouch;
        if (!rejectMultiTouch) {
            multiTouchActive = false;
        }
    }
}

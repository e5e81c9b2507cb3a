/*
 * Wraps an inflated edit-text layout as a login input field with an optional show-password
 * checkbox, a send-code text, a trailing image icon, a left icon and a bottom split line. The
 * attribute constructor runs parseAttributes to fill the public fields, then initView, which reads
 * them to inflate, configure and restyle the children by two global page-style integers. The
 * context-only constructor skips parsing, so defaults such as the email input type apply. Right
 * padding on the edit text is set in posted runnables after measurement, so the checkbox, image
 * icon and send-code view each reserve room for themselves. Most public methods delegate straight
 * to the inner EditText.
 */
package com.tg.login.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.FontUtil;
import com.tg.login.R;

public class TGEditText extends LinearLayout {

    /**
     * Maximum length used by the no-argument setLetterOrDigitFilterSymbolsLength.
     */
    public static final int DEFAULT_FILTER_LENGTH = 20;
    public CheckBox checkBox;
    public TextView codeText;
    public EditText editText;
    public ImageView leftIconView;
    public ImageView imageIcon;
    /**
     * Compared case-insensitively by getInputType, setCheckBox and updateTransformation;
     * parseAttributes overwrites it with the XML value, which may be absent.
     */
    public String inputType = "textEmailAddress";
    public String digits;


    public final static String NUMBER_INPUT_TYPE = "number";
    public final static String TEXT_PASSWORD_INPUT_TYPE = "textPassword";
    public final static String NUMBER_PASSWORD_INPUT_TYPE = "numberPassword";

    public boolean leftIconVisible = false;
    public boolean drawableStartVisible = false;
    public boolean showValidateCode = false;
    public boolean imageIconVisible = false;
    /**
     * Only honoured when the input type is textPassword; for any other type setCheckBox hides the
     * checkbox regardless.
     */
    public int checkBoxVisibility = View.GONE;
    public float splitLineHeight = 0;
    /**
     * Zero means "not set", so the layout's own split-line colour is kept.
     */
    public int splitLineColor = 0;
    public int hintTextColor = 0;
    public Drawable leftIcon;
    public String hint;
    public float splitLineMarginStart = 0;
    public float splitLineMarginEnd = 0;
    /**
     * -1 means no background override for the inner rl_edit container.
     */
    public int backgroundResId = -1;
    /**
     * Passed to FontUtil with the hint; parseAttributes keeps 14 when the attribute is absent.
     */
    public int hintTextSize = 14;
    /**
     * Punctuation accepted by the letter-or-digit filter in addition to ASCII letters and digits.
     */
    public String allowedSymbols = "'-!\"#$%&()*,./:;?@[\\]^_`{|}~+<=>";

    public TGEditText(Context context) {
        super(context);
        initView(context);
    }

    public TGEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * parseAttributes must run before initView, because initView reads the parsed fields.
     */
    public TGEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        initView(context);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getCodeText() {
        return codeText;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the raw text, untrimmed.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Only acts when the send-code view is enabled. It first resets the width to wrap_content so
     * the next layout pass measures the natural width, then measures in a posted runnable once
     * layout has happened.
     */
    public void refreshSendCodeViewLocation(){
        if (showValidateCode) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) codeText.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            codeText.setLayoutParams(layoutParams);
            codeText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int measuredWidth = codeText.getMeasuredWidth();
                        int[] location = new int[2];
                        codeText.getLocationInWindow(location);

                        // keep the code button from reaching past the middle of the screen
                        int limitWidth = location[0] + measuredWidth - UIUtil.getScreenWidth(getContext()) / 2;

                        if (measuredWidth > limitWidth) {
                            measuredWidth = limitWidth;
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) codeText.getLayoutParams();
                        layoutParams.width = measuredWidth;
                        codeText.setLayoutParams(layoutParams);

                        if (editText != null){
                            // Reserves the code view's width plus 20dp on the right so typed text
                            // doesn't run under it; this also resets left, top and bottom padding
                            // to 0.
                            editText.setPadding(0, 0, measuredWidth + UIUtil.dip2px(getContext(), 20), 0);
                        }
                    } catch (Throwable ignored) {}
                }
            });
        }
    }

    public void setCheckBoxClickListener(@Nullable OnClickListener listener) {
        this.checkBox.setOnClickListener(listener);
    }

    public void setCodeTextTypeface(@Nullable Typeface typeface) {
        codeText.setTypeface(typeface);
    }

    /**
     * You could set inputType by this function
     * @param inputType like InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
     */
    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public final void setHint(@StringRes int resid) {
        FontUtil.SetEditTextHintFontSize(editText, hintTextSize, resid);
    }

    public void setImageResource(@DrawableRes int resId) {
        imageIcon.setImageResource(resId);
    }

    /**
     * Padding is set in a posted runnable because measured widths are only valid after layout; the
     * visible checkbox's width is added so both trailing views keep room.
     */
    public void setImageVisibility(int imageVisibility) {
        imageIcon.setVisibility(imageVisibility);
        if (imageVisibility == View.VISIBLE){
            imageIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (editText != null){
                        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE){
                            editText.setPadding(0, 0, checkBox.getMeasuredWidth() + imageIcon.getMeasuredWidth(), 0);
                        } else{
                            editText.setPadding(0, 0, imageIcon.getMeasuredWidth(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces every filter on the edit text, including any set through setFilters, with a
     * character filter followed by a length cap.
     */
    public void setLetterOrDigitFilterSymbolsLength(int length) {
        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int j = start; j < end; j++) {
                    char c = source.charAt(j);

                    if (Character.isWhitespace(c)) {
                        return "";
                    }

                    if (allowedSymbols.contains(String.valueOf(c))) {
                        continue;
                    }

                    // Characters that pass isLetterOrDigit but are not letters, such as non-ASCII
                    // digits, are accepted by this check.
                    if (!Character.isLetterOrDigit(c)) {
                        return "";
                    }
                    // Non-ASCII letters such as accented or CJK characters are rejected.
                    if (Character.isLetter(c) && !isAsciiLetter(c)) {
                        return "";
                    }
                }

                return null;
            }

            public boolean isLowerCase(char c) {
                return c >= 'a' && c <= 'z';
            }

            public boolean isAsciiLetter(char c) {
                return isUpperCase(c) || isLowerCase(c);
            }

            public boolean isUpperCase(char c) {
                return c >= 'A' && c <= 'Z';
            }

        }, new InputFilter.LengthFilter(length)});
    }

    public void setLetterOrDigitFilterSymbolsLength() {
        setLetterOrDigitFilterSymbolsLength(DEFAULT_FILTER_LENGTH);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.editText.setOnClickListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.editText.setOnFocusChangeListener(listener);
    }

    public void setSelection(int index) {
        this.editText.setSelection(index);
    }

    public void setSendCodeClickListener(@Nullable OnClickListener listener) {
        this.codeText.setOnClickListener(listener);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        editText.setTransformationMethod(transformationMethod);
    }

    public void setTypeface(@Nullable Typeface typeface) {
        editText.setTypeface(typeface);
    }

    /**
     * Maps the string attribute to an InputType mask; any unmatched value, including an absent
     * attribute, falls back to an email-address text field.
     */
    private int getInputType() {
        if (StringUtils.equalsIgnoreCase(inputType, TEXT_PASSWORD_INPUT_TYPE)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (StringUtils.equalsIgnoreCase(inputType, NUMBER_INPUT_TYPE)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if (StringUtils.equalsIgnoreCase(inputType, NUMBER_PASSWORD_INPUT_TYPE)) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }

        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    /**
     * The clicked view is ignored and the checkbox field is used instead.
     */
    public final void onCheckBoxClicked(View view) {
        updateTransformation(this.checkBox);
    }

    /**
     * Applies the override to the inner rl_edit container, not to this layout; initView can later
     * replace it when the page style is 1.
     */
    private void setBackgroundResource(@NonNull View parent) {
        if (this.backgroundResId != -1) {
            ((RelativeLayout)parent.findViewById(R.id.rl_edit)).setBackgroundResource(this.backgroundResId);
        }
    }

    @SuppressLint("WrongConstant")
    private void setCheckBox(@NonNull View parent) {
        this.checkBox = parent.findViewById(R.id.checkBox);
        this.checkBox.setOnClickListener(view -> TGEditText.this.onCheckBoxClicked(view));
        if (!StringUtils.equalsIgnoreCase(this.inputType, TEXT_PASSWORD_INPUT_TYPE)) {
            this.checkBox.setVisibility(View.GONE);
        } else {
            this.checkBox.setVisibility(this.checkBoxVisibility);
            if (this.checkBoxVisibility == View.VISIBLE) {
                // After layout, reserves the checkbox width, plus the image icon width when that
                // is visible, as right padding.
                this.checkBox.post(new Runnable() {
                    public void run() {
                        if (TGEditText.this.editText != null) {
                            if (TGEditText.this.imageIcon != null && TGEditText.this.imageIcon.getVisibility() == View.VISIBLE){
                                TGEditText.this.editText.setPadding(0, 0, TGEditText.this.checkBox.getMeasuredWidth() + TGEditText.this.imageIcon.getMeasuredWidth(), 0);
                            } else{
                                TGEditText.this.editText.setPadding(0, 0, TGEditText.this.checkBox.getMeasuredWidth(), 0);
                            }
                        }
                    }
                });
            }
        }
    }

    private void setSendCodeView(@NonNull View parent) {
        this.codeText = parent.findViewById(R.id.tv_get_code);
        if (this.showValidateCode) {
            this.codeText.setVisibility(View.VISIBLE);
        }
        // The width adjustment still applies when the view is visible, and so is skipped when
        // showValidateCode is false.
        refreshSendCodeViewLocation();
    }

    /**
     * Only positive height and margins overwrite the layout's values, and layout params are
     * reapplied only if something changed.
     */
    private void setSplitLineView(@NonNull View parent) {
        View splitLineView = parent.findViewById(R.id.et_split_line);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) splitLineView.getLayoutParams();
        boolean layoutChanged = false;
        if (this.splitLineHeight > 0) {
            layoutParams.height = (int)this.splitLineHeight;
            layoutChanged = true;
        }

        if (this.splitLineMarginStart > 0){
            layoutParams.leftMargin = (int)this.splitLineMarginStart;
            layoutChanged = true;
        }

        if (splitLineMarginEnd > 0){
            layoutParams.rightMargin = (int)this.splitLineMarginEnd;
            layoutChanged = true;
        }

        if (layoutChanged) {
            splitLineView.setLayoutParams(layoutParams);
        }

        if (this.splitLineColor != 0) {
            splitLineView.setBackgroundColor(this.splitLineColor);
        }
    }

    /**
     * A checked box shows the password in plain text and an unchecked box masks it; other input
     * types are left untouched.
     */
    public final void updateTransformation(@NonNull CheckBox checkBox) {
        if (StringUtils.equalsIgnoreCase(this.inputType, TEXT_PASSWORD_INPUT_TYPE)) {
            if (checkBox.isChecked()) {
                this.editText.setTransformationMethod(android.text.method.HideReturnsTransformationMethod.getInstance());
            } else {
                this.editText.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
            }

            // Moves the cursor to the trimmed length, so "abc  " puts it at 3, not at the end.
            if(this.editText.getText().toString().trim().length() > 0) {
                this.editText.setSelection(this.editText.getText().toString().trim().length());
            }
        }
    }

    /**
     * Fills the public fields from XML; the hint colour defaults to a shared custom colour
     * resource and the dimensions default to 0dp.
     */
    public final void parseAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGEditText);
        this.inputType = typedArray.getString(R.styleable.TGEditText_edit_inputType);
        this.leftIcon = typedArray.getDrawable(R.styleable.TGEditText_edit_left_icon);
        this.leftIconVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_left_icon_visible, false);
        this.drawableStartVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_drawableStart, false);
        this.showValidateCode = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_validateCode, false);
        this.checkBoxVisibility = typedArray.getInt(R.styleable.TGEditText_edit_visibility_checkBox, View.GONE);
        this.splitLineHeight = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_height, DimenUtil.dp2px(context, 0.0F));
        this.splitLineMarginStart = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_marginStart, DimenUtil.dp2px(context, 0.0F));
        this.splitLineMarginEnd = typedArray.getDimension(R.styleable.TGEditText_edit_splitLine_marginEnd, DimenUtil.dp2px(context, 0.0F));
        this.splitLineColor = typedArray.getColor(R.styleable.TGEditText_edit_splitLine_color, 0);
        this.hintTextColor = typedArray.getColor(R.styleable.TGEditText_edit_hint_textColor, context.getResources().getColor(com.welveto.custom.R.color.tg_edit_hint_password));
        this.backgroundResId = typedArray.getResourceId(R.styleable.TGEditText_edit_background, -1);
        this.hintTextSize = typedArray.getInt(R.styleable.TGEditText_edit_hint_textSize, this.hintTextSize);
        this.hint = typedArray.getString(R.styleable.TGEditText_edit_hint);
        this.digits = typedArray.getString(R.styleable.TGEditText_edit_digits);
        this.imageIconVisible = typedArray.getBoolean(R.styleable.TGEditText_edit_visibility_imageIcon, false);
        typedArray.recycle();
    }

    /**
     * Needs this.checkBox to be set already, since it ends by applying the password transformation
     * from the checkbox state.
     */
    public final void initEditText(@NonNull View parent, Context context, boolean inputTypeTextPassword) {
        this.editText = parent.findViewById(R.id.tg_edit);

        this.editText.setInputType(this.getInputType());
        this.editText.setHintTextColor(this.hintTextColor);

        if (!StringUtils.isEmpty(this.hint)) {
            FontUtil.SetEditTextHintFontSize(this.editText, this.hintTextSize, this.hint);
        }

        if (!StringUtils.isEmpty(this.digits)) {
            // A digits attribute restricts typed characters to that set, replacing the key
            // listener chosen by the input type.
            editText.setKeyListener(DigitsKeyListener.getInstance(this.digits));
        }

        updateTransformation(this.checkBox);
    }

    /**
     * Order matters: setCheckBox must run before initEditText. Callbacks posted by earlier steps
     * run after this method returns, in posting order. The image-icon padding posted below
     * therefore runs after the checkbox and send-code padding and replaces it, keeping room for a
     * visible checkbox.
     */
    public final void initView(Context context) {
        View parent = LayoutInflater.from(context).inflate(R.layout.edit_text, this, true);
        this.setCheckBox(parent);
        this.setSendCodeView(parent);
        this.setBackgroundResource(parent);
        boolean inputTypeTextPassword = StringUtils.equalsIgnoreCase(this.inputType, TEXT_PASSWORD_INPUT_TYPE);
        // Password fields never show the send-code view, even when showValidateCode is set.
        if (inputTypeTextPassword) {
            this.codeText.setVisibility(View.GONE);
        }

        leftIconView = findViewById(R.id.left_icon_iv);
        this.imageIcon = findViewById(R.id.iv_image_icon);
        this.imageIcon.setVisibility(this.imageIconVisible ? VISIBLE : GONE);
        this.initEditText(parent, context, inputTypeTextPassword);
        if (this.imageIcon.getVisibility() == View.VISIBLE){
            this.imageIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (editText != null){
                        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE){
                            editText.setPadding(0, 0, checkBox.getMeasuredWidth() + imageIcon.getMeasuredWidth(), 0);
                        } else{
                            editText.setPadding(0, 0, imageIcon.getMeasuredWidth(), 0);
                        }
                    }
                }
            });
        }

        this.setSplitLineView(parent);

        // Two global integer resources pick the page style (0 or 1) and edit-text style; other
        // page-style values leave the left icon and margins as inflated.
        int pageStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_style);
        int editTextStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_edit_text_style);

        if (pageStyle == 0) {
            // In page style 0 the left icon appears only with the visibility flag, a drawable and
            // edit-text style 1; otherwise it is hidden and the text gets a 22dp left margin
            // instead.
            if (leftIconVisible && leftIcon != null && editTextStyle == 1) {
                leftIconView.setVisibility(View.VISIBLE);
                leftIconView.setImageDrawable(leftIcon);
            }else{
                leftIconView.setVisibility(View.GONE);
                EditText tgEditText = parent.findViewById(R.id.tg_edit);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tgEditText.getLayoutParams();
                int marginLeft = DimenUtil.dp2px(context, 22.0f);
                params.leftMargin = marginLeft;
                tgEditText.setLayoutParams(params);
            }
        }else if(pageStyle == 1){
            // In page style 1 the edit-text style is not needed to show the icon; without it the
            // text gets a 10dp left margin and the icon's visibility is left unchanged.
            if (leftIconVisible && leftIcon != null){
                leftIconView.setVisibility(View.VISIBLE);
                leftIconView.setImageDrawable(leftIcon);
            }else{
                EditText editText = parent.findViewById(R.id.tg_edit);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                int marginLeft = DimenUtil.dp2px(context, 10.0f);
                params.leftMargin = marginLeft;
                editText.setLayoutParams(params);
            }
            // Page style 1 always hides the split line and replaces the container background,
            // overriding any backgroundResId applied earlier.
            RelativeLayout rlEdit = (RelativeLayout)parent.findViewById(R.id.rl_edit);

            View spit_line = parent.findViewById(R.id.et_split_line);
            spit_line.setVisibility(GONE);
            if (editTextStyle == 0){
                rlEdit.setBackgroundResource(com.welveto.custom.R.drawable.light_gray2_line_bg);
            }else{
                rlEdit.setBackgroundResource(com.welveto.custom.R.drawable.light_gray2_rounded_bg);
            }
        }
    }
}

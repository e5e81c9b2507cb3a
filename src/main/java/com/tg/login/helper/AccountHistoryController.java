/*
 * Adds a remembered-accounts picker to a login form. The constructor loads the stored entries and
 * places a chevron button inside the account field, shown only when entries exist. It pads the
 * text so it does not run under the button, clears the password whenever the account text changes,
 * and fills the form from the first entry. Tapping the chevron builds a bottom dialog that lists
 * the entries, with the one matching the current input moved to the top and highlighted. The
 * dialog field holds the most recent dialog, and the click handlers assume showHistoryDialog has
 * already set it.
 */
package com.tg.login.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.AccountHistoryStore;

import java.util.List;

public final class AccountHistoryController {

    /**
     * Lets the controller read and set the host screen's area code without knowing how the screen
     * stores it.
     */
    public interface AreaSelection {
        String current();
        void select(String areaCode);
    }

    public final Activity activity;
    public final TGEditText accountInput;
    public final TGEditText passwordInput;
    public final AreaSelection areaSelection;
    public final ImageView arrowView;
    /**
     * Null until showHistoryDialog first runs, then replaced on each call.
     */
    public Dialog dialog;

    public AccountHistoryController(Activity activity, TGEditText accountInput, TGEditText passwordInput,
            AreaSelection areaSelection) {
        this.activity = activity;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.areaSelection = areaSelection;
        // Loaded here only to set the chevron's visibility and prefill the form; the dialog
        // reloads its own list every time it opens.
        List<AccountHistoryStore.Entry> entries = AccountHistoryStore.load();

        RelativeLayout editLayout = accountInput.findViewById(R.id.rl_edit);
        arrowView = new ImageView(activity);
        arrowView.setImageResource(R.drawable.ic_account_history_chevron);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setContentDescription(activity.getString(com.welveto.custom.R.string.history_accounts_title));
        // The button is 48 dp wide, matching the end padding given to the edit text below, so
        // typed text stops before the button.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        editLayout.addView(arrowView, params);

        View editText = accountInput.getEditText();
        editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(), dp(48),
                editText.getPaddingBottom());
        // Visibility is decided only here, from the entries loaded at construction.
        arrowView.setVisibility(entries.isEmpty() ? View.GONE : View.VISIBLE);
        arrowView.setOnClickListener(this::onArrowClick);

        // Editing the account invalidates the remembered password
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit that removes or inserts characters empties the password; a change with
                // zero before and zero count is ignored.
                if (before != 0 || count != 0) {
                    passwordInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // This runs after the watcher is attached, so filling the account also fires the password
        // clear.
        if (!entries.isEmpty()) {
            fillFromEntry(entries.get(0));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void fillFromEntry(AccountHistoryStore.Entry entry) {
        // Accounts containing @ leave the area selection unchanged; any other account switches the
        // area to the entry's code.
        if (!entry.account.contains("@")) {
            areaSelection.select(entry.areaCode);
        }
        // The account must be set before the password, because setting it fires the watcher that
        // empties the password; in the reverse order the password would end up blank.
        accountInput.setText(entry.account);
        // Unchecking the box and restoring the password transformation keep the filled password
        // masked.
        passwordInput.getCheckBox().setChecked(false);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setText(entry.password());
    }

    public final void onEntryClick(AccountHistoryStore.Entry entry, View view) {
        fillFromEntry(entry);
        // Relies on dialog having been set by showHistoryDialog before any row could be clicked.
        dialog.dismiss();
    }

    public final void onArrowClick(View view) {
        showHistoryDialog();
    }

    public final void onCancelClick(View view) {
        dialog.dismiss();
    }

    public final void onClearClick(View view) {
        accountInput.setText("");
        // The password is also cleared by the watcher when the account text changes; focus then
        // moves to the account field so a new one can be typed.
        passwordInput.setText("");
        accountInput.getEditText().requestFocus();
        dialog.dismiss();
    }

    public final void onDialogDismiss(DialogInterface dialogInterface) {
        // Undoes the 180-degree turn showHistoryDialog applies while the dialog is open.
        arrowView.setRotation(0.0f);
    }

    public final void showHistoryDialog() {
        List<AccountHistoryStore.Entry> entries = AccountHistoryStore.load();
        // Move the entry matching the current input to the top
        for (int i = 0; i < entries.size(); i++) {
            // Compares the trimmed account text and the current area code, and moves only the
            // first match. For entries A, B, C with B matching, the order becomes B, A, C.
            if (entries.get(i).matches(accountInput.getText().trim(), areaSelection.current())) {
                entries.add(0, entries.remove(i));
                break;
            }
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Row height in dp. The scroll area below allows 45 dp per row to include the 1 dp
        // divider.
        int rowHeight = 44;
        // Entries beyond this many scroll inside the fixed-height area.
        int maxVisibleRows = 5;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(8), 0, dp(32));
        root.setBackgroundResource(R.drawable.account_history_surface);

        LinearLayout header = new LinearLayout(activity);
        header.setPaddingRelative(dp(24), 0, dp(12), 0);
        TextView title = createTextView(activity.getString(com.welveto.custom.R.string.history_accounts_title), 14);
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1.0f));
        TextView cancel = createTextView(activity.getString(android.R.string.cancel), 14);
        cancel.setTextColor(activity.getResources().getColor(R.color.account_history_muted));
        header.addView(cancel, new LinearLayout.LayoutParams(dp(48), dp(48)));
        cancel.setOnClickListener(this::onCancelClick);
        root.addView(header);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);

        int accent = activity.getResources().getColor(R.color.account_history_accent);
        int primary = activity.getResources().getColor(R.color.account_history_text);

        for (AccountHistoryStore.Entry entry : entries) {
            // Uses the same match test as the reorder above, and marks the current account with
            // the accent color and a badge.
            boolean current = entry.matches(accountInput.getText().trim(), areaSelection.current());
            String text = entry.account;
            // Phone accounts get a plus-code prefix, except those with area code 86, which show
            // the bare number. For example, area 44 with account 7700 becomes "+44 7700".
            if (!text.contains("@") && !"86".equals(entry.areaCode)) {
                text = "+" + entry.areaCode + " " + text;
            }

            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPaddingRelative(dp(24), 0, dp(24), 0);
            TextView name = createTextView(text, 14);
            name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTextColor(current ? accent : primary);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            if (current) {
                TextView badge = createTextView(activity.getString(com.welveto.custom.R.string.history_account_current), 14);
                badge.setTextColor(accent);
                badge.setPaddingRelative(dp(12), 0, 0, 0);
                row.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(rowHeight)));
            row.setBackgroundResource(R.drawable.account_history_row_background);
            // Each lambda captures its own entry from the enhanced for loop.
            row.setOnClickListener(view -> onEntryClick(entry, view));

            View divider = new View(activity);
            divider.setBackgroundColor(activity.getResources().getColor(R.color.account_history_divider));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
            dividerParams.setMarginStart(dp(24));
            dividerParams.setMarginEnd(dp(8));
            rows.addView(divider, dividerParams);
        }

        scrollView.addView(rows);
        // Height is visibleRows times 45 dp. Three entries give 135 dp, eight entries are capped
        // at 5 rows or 225 dp with the rest scrolling, and no entries give 0 dp.
        int visibleRows = Math.min(maxVisibleRows, entries.size());
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(visibleRows * 45)));

        TextView other = createTextView(activity.getString(com.welveto.custom.R.string.history_account_other), 12);
        other.setTextColor(accent);
        other.setBackgroundResource(R.drawable.account_history_other_background);
        other.setPaddingRelative(dp(12), 0, dp(12), 0);
        LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(36));
        otherParams.setMargins(dp(8), dp(8), dp(8), 0);
        root.addView(other, otherParams);
        other.setOnClickListener(this::onClearClick);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the surface drawable show.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.45f;
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.AccountHistoryAnimation);
        }
        dialog.setOnDismissListener(this::onDialogDismiss);
        // Flipped while the dialog is open; onDialogDismiss turns it back.
        arrowView.setRotation(180.0f);
        dialog.show();
        if (window != null) {
            // Set after show() so the sheet spans the full width and its height follows the
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final TextView createTextView(String text, int textSizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        // The single-argument setTextSize takes scaled pixels, so the size is in sp.
        view.setTextSize(textSizeSp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public final int dp(int value) {
        // Converts dp to pixels by screen density, rounding to the nearest pixel; 48 at density
        // 2.75 gives 132.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}

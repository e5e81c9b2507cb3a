// Part of the XXPermissions stand-in (com.hjq.permissions, JitPack only): a fragment without a view
// that asks Android for one batch of permissions and reports the outcome once.
package com.hjq.permissions;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequestFragment extends Fragment {
    private List<String> permissions;
    private OnPermissionCallback callback;
    private final List<String> pendingSpecial = new ArrayList<>();
    private boolean started;

    private final ActivityResultLauncher<String[]> runtimeLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> nextSpecialOrFinish());
    private final ActivityResultLauncher<android.content.Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> nextSpecialOrFinish());

    static void start(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated after the activity was: the caller that waited is gone.
            remove();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (started || callback == null) {
            return;
        }
        started = true;
        Context context = requireContext();
        List<String> runtime = new ArrayList<>();
        for (String permission : XXPermissions.deniedOf(context, permissions)) {
            if (XXPermissions.isSpecial(permission)) {
                pendingSpecial.add(permission);
            } else {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            nextSpecialOrFinish();
        } else {
            runtimeLauncher.launch(runtime.toArray(new String[0]));
        }
    }

    private void nextSpecialOrFinish() {
        if (callback == null || getContext() == null) {
            return;
        }
        if (!pendingSpecial.isEmpty()) {
            String permission = pendingSpecial.remove(0);
            settingsLauncher.launch(XXPermissions.settingsIntent(requireContext(), permission));
            return;
        }
        List<String> denied = XXPermissions.deniedOf(requireContext(), permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        boolean never = false;
        for (String permission : denied) {
            if (!XXPermissions.isSpecial(permission) && !shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        OnPermissionCallback done = callback;
        callback = null;
        remove();
        if (!granted.isEmpty()) {
            done.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            done.onDenied(denied, never);
        }
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

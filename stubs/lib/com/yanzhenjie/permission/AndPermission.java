/*
 * Stand-in for AndPermission (com.yanzhenjie.permission), which no reachable registry serves: only the chain the
 * app calls, AndPermission.with(activity).runtime().permission(...).onGranted(...).onDenied(...).start().
 * start() reports the permissions as granted when the system already holds them all, else as denied
 * (no system dialog is shown).
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    public interface Action<T> {
        void onAction(T data);
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest runtime() {
            return new PermissionRequest(activity);
        }
    }

    public static class PermissionRequest {
        private final Activity activity;
        private List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        PermissionRequest(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public PermissionRequest permission(String[]... groups) {
            List<String> all = new ArrayList<>();
            for (String[] g : groups) all.addAll(Arrays.asList(g));
            this.permissions = all;
            return this;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /**
         * Unlike the library, which asks the user for any missing permission and calls back only
         * after the answer, this stub runs either callback before start() returns; when a
         * permission is missing and no onDenied action was set, nothing is called.
         */
        public void start() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                if (granted != null) granted.onAction(permissions);
            } else if (denied != null) {
                denied.onAction(missing);
            }
        }
    }
}

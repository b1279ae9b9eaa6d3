/*
 * Asks for groups of Android runtime permissions and reports the outcome to an
 * OnPermissionListener. Each public helper builds a Request with a fresh code. request then checks
 * grants, rationale flags and a stored record of earlier prompts, and from these it grants at
 * once, hands over to the listener's dialog, shows the system prompt, or rejects. Pending requests
 * wait in a static map keyed by code until handleResult, fed from the activity's permission
 * callback, takes them out. handleResult marks them as asked and tells the listener after
 * rechecking the grants.
 */
package com.dortaria.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.DONUT)
public final class ActivityPermission {
    /**
     * Pending requests by code, shared by all callers. An entry is added before the system prompt
     * or listener dialog and removed only by handleResult, so one whose result never arrives stays
     * here.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Request> integerRequestMap = new HashMap<>();
    /**
     * Last code handed out; getRequestId advances it before use.
     */
    private static int requestId = 1;

    private ActivityPermission() {
    }

    /**
     * Each group helper only fixes the permission list; below Android M the listener hears
     * gotPermissions at once with no prompt.
     */
    public static void phoneStatePermissions(Activity activity, OnPermissionListener permissionListener) {
        String[] permissionsNeeded = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
        requestPermissions(activity, permissionsNeeded, permissionListener);
    }

    public static void cameraPermissions(Activity activity, OnPermissionListener permissionListener) {
        String[] permissionsNeeded = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        requestPermissions(activity, permissionsNeeded, permissionListener);
    }

    public static void recordAudioPermissions(Activity activity, OnPermissionListener permissionListener) {
        String[] permissionsNeeded = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        requestPermissions(activity, permissionsNeeded, permissionListener);
    }

    public static void filePermissions(Activity activity, OnPermissionListener permissionListener) {
        String[] permissionsNeeded = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        requestPermissions(activity, permissionsNeeded, permissionListener);
    }

    public static void locationPermissions(Activity activity, OnPermissionListener permissionListener) {
        String[] permissionsNeeded = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        requestPermissions(activity, permissionsNeeded, permissionListener);
    }

    /**
     * Advances and then returns, so codes run from 2 up to 1000 and then wrap: from 1000 the step
     * gives 1001, which resets to 1.
     */
    private static int getRequestId() {
        requestId++;
        if (requestId > 1000) {
            requestId = 1;
        }
        return requestId;
    }

    /**
     * Entry point for any custom list; a null listener or a null array makes request return
     * without any callback.
     */
    public static void requestPermissions(Activity activity, String[] permissionsNeeded, OnPermissionListener permissionListener) {
        request(activity, new Request(activity, getRequestId(), permissionsNeeded, permissionListener));
    }

    /**
     * permissions and grantResults are not read: the outcome comes from a fresh check of every
     * needed permission. Unknown codes are ignored. The entry is removed and marked asked before
     * the listener runs, so a request started from the callback begins clean.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (integerRequestMap.containsKey(requestCode)) {
            Request request = integerRequestMap.get(requestCode);
            integerRequestMap.remove(requestCode);
            request.setAsked();
            if (request.getPermissionListener() != null) {
                if (request.hasPermissions()) {
                    request.getPermissionListener().gotPermissions();
                    Log.e("TAG", "gotPermissions");
                } else {
                    // Rejection carries the permissions now denied with no rationale, plus the
                    // flag that is true only if every permission has one.
                    Pair<List<String>, Boolean> info = request.getRequestInfo();
                    request.getPermissionListener().rejectPermissions(info.first, info.second);
                    Log.e("TAG", "rejectPermissions");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static void request(Activity activity, Request request) {
        // Without a listener or a permission list nothing happens and no callback fires.
        if (request == null ||
                request.getPermissionListener() == null ||
                request.getPermissionsNeeded() == null) {
            // do nothing
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                request.getPermissionListener().gotPermissions();
            } else {
                if (!request.hasPermissions()) {
                    Pair<List<String>, Boolean> info = request.getRequestInfo();
                    // Every permission has a rationale flag, so the request is stored first so
                    // that its result can be matched. The listener may then show its own dialog
                    // and call request() later; if it never does, the entry stays in the map.
                    if (info.second) {
                        integerRequestMap.put(request.getRequestId(), request);
                        boolean flag = request.getPermissionListener().showDialog(activity, request);
                        if (!flag) {
                            // 没有自定义弹框显示，直接请求
                            request.request();
                        }
                    } else if (!request.wasAsked(info.first)) {
                        // Never asked yet, where the rationale flag is false too: the system
                        // prompt asks, and handleResult reports its outcome.
                        integerRequestMap.put(request.getRequestId(), request);
                        request.request();
                    } else {
                        // Asked before and denied for good: no system prompt is shown here, and
                        // rejection is reported at once with shouldRequest false.
                        request.getPermissionListener().rejectPermissions(info.first, info.second);
                    }
                } else {
                    // Already granted: no prompt and no map entry.
                    request.getPermissionListener().gotPermissions();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static void requestPermissions(Activity activity, String[] permissionsNeeded, int requestId) {
        // Below M nothing is sent and handleResult is never reached; request avoids this by
        // granting early on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissionsNeeded, requestId);
            Log.e("TAG", "requestPermissions");
        }
    }

    /**
     * showDialog returns true when it shows its own explanation and takes over calling
     * Request.request(); false makes request prompt at once.
     */
    public interface OnPermissionListener {
        boolean showDialog(final Activity activity, final Request request);

        void gotPermissions();

        /**
         * shouldRequest is the flag from getRequestInfo.
         */
        void rejectPermissions(List<String> rejectPermissions, boolean shouldRequest);
    }


    /**
     * One permission group tied to an activity and a code; while pending in the map it keeps that
     * Activity referenced.
     */
    public static class Request {
        private Activity activity;
        private int requestId;
        private String[] permissionsNeeded;
        private OnPermissionListener permissionListener;

        private Request(Activity activity, int requestId, String[] permissionsNeeded, OnPermissionListener permissionListener) {
            this.activity = activity;
            this.requestId = requestId;
            this.permissionsNeeded = permissionsNeeded;
            this.permissionListener = permissionListener;
        }

        /**
         * shouldRequest stays true only while every rationale flag is true. The list gathers
         * permissions whose flag is false and that are still not granted. Example: CAMERA with
         * flag true and STORAGE with flag false and not granted gives ([STORAGE], false). Below M
         * the loop adds nothing and returns (empty, true).
         */
        private Pair<List<String>, Boolean> getRequestInfo() {
            boolean shouldRequest = true;
            List<String> rejectPermissions = new ArrayList<>();
            for (int i = 0; i < getPermissionsNeeded().length; i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean should = this.activity.shouldShowRequestPermissionRationale(getPermissionsNeeded()[i]);
                    if (should && shouldRequest) {
                        shouldRequest = true;
                    } else {
                        shouldRequest = false;
                    }
                    if (should == false && this.activity.checkSelfPermission(getPermissionsNeeded()[i]) != PackageManager.PERMISSION_GRANTED) {
                        rejectPermissions.add(getPermissionsNeeded()[i]);
                    }
                }
            }
            return new Pair<>(rejectPermissions, shouldRequest);
        }

        /**
         * True only if every permission is granted; an empty array or an SDK below M also gives
         * true.
         */
        private boolean hasPermissions() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean flag = true;
                for (int i = 0; i < getPermissionsNeeded().length; i++) {
                    if (this.activity.checkSelfPermission(getPermissionsNeeded()[i]) == PackageManager.PERMISSION_GRANTED && flag) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                return flag;
            } else {
                return true;
            }
        }

        /**
         * Whether the system has answered a request for each of these permissions before; kept
         * across starts, since the rationale flag is false both before the first request and
         * after a permanent denial.
         */
        private boolean wasAsked(List<String> permissions) {
            // An empty list counts as asked, so request then reports rejection straight away.
            for (String permission : permissions) {
                if (!asked().getBoolean(permission, false)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Records every needed permission, granted or not. apply writes to disk in the background,
         * but later reads in this process see the values at once.
         */
        private void setAsked() {
            SharedPreferences.Editor editor = asked().edit();
            for (String permission : getPermissionsNeeded()) {
                editor.putBoolean(permission, true);
            }
            editor.apply();
        }

        private SharedPreferences asked() {
            // Opened by name, so any activity of the app reaches the same stored flags, keyed by
            // permission name.
            return activity.getSharedPreferences("permissions_asked", Context.MODE_PRIVATE);
        }

        private String[] getPermissionsNeeded() {
            return permissionsNeeded;
        }

        private int getRequestId() {
            return requestId;
        }

        private OnPermissionListener getPermissionListener() {
            return permissionListener;
        }

        /**
         * Public so that a listener's dialog can send the system prompt after showDialog returned
         * true.
         */
        public void request() {
            ActivityPermission.requestPermissions(this.activity, getPermissionsNeeded(), getRequestId());
        }
    }

}

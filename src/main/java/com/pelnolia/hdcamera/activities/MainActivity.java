/*
 * Home screen that opens the camera modes and the saved-media screen, each behind the same
 * permission gate. Every mode button goes through requestPermissionsAndOpen, which picks the
 * permission set for the running Android version, checks it, and either opens the target through
 * Pasa_N_Ac right away or asks PermissionX, whose result lands in onPermissionResult. The night,
 * thermal and creation buttons share lastClickTime as a one-second guard against repeat taps and
 * record lastSelection, which reloadContent replays after reloading the stored media paths. Back,
 * from the key or the back button, shows an exit dialog built around one view inflated in
 * onCreate.
 */
package com.pelnolia.hdcamera.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.MediaPathStore;
import utils.StringUtil;
import app.ui.LayoutIds;
import app.ui.ViewIdRes;

import com.pelnolia.hdcamera.MyCreation;
import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import base.BaseActivity;

import databinding.MainActivityBinding;

import java.util.List;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MainActivityBinding binding;
    View exitDialogView;
    LinearLayout exitDialogContainer;
    /**
     * Holds the string key of the last mode opened through onClick; reloadContent matches it case
     * by case, so the strings there and in onClick must stay identical. The HD camera button never
     * sets it.
     */
    String lastSelection = null;
    private boolean navigationLocked = false;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap, shared by onClick and reloadContent,
     * so a tap within 1000 ms of any accepted one is dropped.
     */
    public long lastClickTime = 0;

    /**
     * Permission set for devices below Android 13, where storage access uses the external-storage
     * permissions.
     */
    String[] legacyPermissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Permission set for Android 13 and later, where media reads use READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO in place of the external-storage permissions.
     */
    String[] permissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",

    };

    private void onPermissionResult(Class targetActivity, boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        // On a full grant the target is started directly, then showAdThenStart is called with a
        // null intent.
        if (allGranted) {
            startActivity(new Intent(MainActivity.this, targetActivity));
            Pasa_N_Ac.showAdThenStart(this, null);
        }
        // A denial ends here, with no new request; tapping the mode again asks once more.
    }

    private void onExitConfirmed(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity.
        finishAffinity();
    }

    private void onExitCancelled(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        Pasa_N_Ac.showAdThenStart(this, null);
    }

    private void openNightCamera() {
        requestPermissionsAndOpen(com.pelnolia.hdcamera.safwdtelescope.MainActivity.class);
    }

    private void openThermalCamera() {
        requestPermissionsAndOpen(com.pelnolia.hdcamera.thermalold.MainActivityOldWala.class);
    }

    private void openMyCreation() {
        requestPermissionsAndOpen(MyCreation.class);
    }

    private void requestPermissionsAndOpen(Class targetActivity) {
        String[] requiredPermissions;
        // TIRAMISU is API 33; on API 34, for example, the READ_MEDIA set is used, and on API 30
        // the legacy set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions = permissions;
        } else {
            requiredPermissions = legacyPermissions;
        }


        boolean allGranted = true;
        for (String permission : requiredPermissions) {
            // The first missing permission ends the scan.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        // When everything is already granted, the ad helper receives the intent and starts the
        // target, and no permission dialog appears.
        if (allGranted) {
            // Already granted → open the target screen
            Intent intent = new Intent(MainActivity.this, targetActivity);
            Pasa_N_Ac.showAdThenStart(this, intent);
        } else {
            // PermissionX calls showPermissionRationale when a reason should be explained and
            // showSettingsRationale when permissions must be granted in Settings, then reports
            // through onPermissionResult with the target class captured by the lambda.
            PermissionX.init(this)
                    .permissions(requiredPermissions)
                    .onExplainRequestReason((req, list) -> showPermissionRationale(req, list))
                    .onForwardToSettings((rej, list) -> showSettingsRationale(rej, list))
                    .request((granted, grantedList, deniedList) -> onPermissionResult(targetActivity, granted, grantedList, deniedList));
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The same exitDialogView is reused for every dialog, and a view may have only one parent,
        // so it is detached from the previous dialog before setView.
        if (exitDialogView.getParent() != null) {
            ((ViewGroup) exitDialogView.getParent()).removeView(exitDialogView);
        }

        // loadNative runs again into the container inside the reused view each time the dialog is
        // built.
        Pasa_N_Ac.loadNative(exitDialogContainer, null);

        builder.setView(exitDialogView);
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // The transparent window background lets the custom layout's own shape show in place
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        exitDialogView.findViewById(ViewIdRes.exit_yes).setOnClickListener(v -> onExitConfirmed(dialog, v));
        exitDialogView.findViewById(ViewIdRes.exit_cancel).setOnClickListener(v -> onExitCancelled(dialog, v));

        // Touches outside the dialog do not close it; the two buttons handle the choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void bindClickListeners() {
        binding.nightCameraButton.setOnClickListener(this);
        binding.thermalCameraButton.setOnClickListener(this);
        binding.myCreationButton.setOnClickListener(this);
    }

    private void openHdCamera() {
        requestPermissionsAndOpen(com.pelnolia.hdcamera.MainActivity.class);
    }

    private static void showPermissionRationale(ExplainScope scope, List<String> list) {
        scope.showRequestReasonDialog(list, "Core fundamental are based on these permissions", "OK", "Cancel");
    }

    private static void showSettingsRationale(ForwardScope scope, List<String> list) {
        scope.showForwardToSettingsDialog(list, "You need to allow necessary permissions in Settings manually", "OK", "Cancel");
    }

    @Override
    public void setupContent() {

    }

    @Override
    public void reloadContent() {
        // The stored media paths for the binocular, telescope and thermal modes are reloaded
        // before any mode is reopened.
        MediaPathStore.getInstance().loadBinocularPaths();
        MediaPathStore.getInstance().loadTelescopePaths();
        MediaPathStore.getInstance().loadThermalPaths();
        // Trace: with lastSelection "nightCamer", the last tap at 5000 ms and now at 5600 ms, 600
        // < 1000, so the method returns; at 6200 ms the guard passes, lastClickTime becomes 6200
        // and the night camera opens again. A null or empty selection skips the switch.
        if (StringUtil.isNotEmpty(this.lastSelection)) {
            switch (this.lastSelection) {
                case "myCreation":
                    if (SystemClock.elapsedRealtime() - this.lastClickTime >= 1000) {
                        this.lastClickTime = SystemClock.elapsedRealtime();
                        openMyCreation();
                        break;
                    } else {
                        return;
                    }
                case "nightCamer":
                    if (SystemClock.elapsedRealtime() - this.lastClickTime >= 1000) {
                        this.lastClickTime = SystemClock.elapsedRealtime();
                        openNightCamera();
                        break;
                    } else {
                        return;
                    }

                case "thurmalCamera":
                    if (SystemClock.elapsedRealtime() - this.lastClickTime >= 1000) {
                        this.lastClickTime = SystemClock.elapsedRealtime();
                        openThermalCamera();
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Also the code that onRequestPermissionsResult checks.
     */
    final int notificationRequestCode = 112;
    public void requestNotificationPermission() {
        try {
            // Runtime notification permission exists from API 33, hence the > 32 test; on older
            // versions nothing is requested.
            if (Build.VERSION.SDK_INT > 32) {
                String[] notificationPermissions = {"android.permission.POST_NOTIFICATIONS"};
                ActivityCompat.requestPermissions(this, notificationPermissions, notificationRequestCode);
                return;
            }
            return;
        } catch (Exception e) {
            // Any exception from the request is swallowed and nothing further happens.
            return;
        }
    }
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.binding.nightCameraButton.getId()) {
            if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                return;
            }
            this.lastClickTime = SystemClock.elapsedRealtime();
            openNightCamera();
            // lastSelection is recorded after the open call, whatever the permission outcome.
            this.lastSelection = "nightCamer";
        } else if (v.getId() == this.binding.thermalCameraButton.getId()) {
            if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                return;
            }
            this.lastClickTime = SystemClock.elapsedRealtime();
            openThermalCamera();
            this.lastSelection = "thurmalCamera";
        } else if (v.getId() == this.binding.myCreationButton.getId()) {
            if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                return;
            }
            this.lastClickTime = SystemClock.elapsedRealtime();
            openMyCreation();
            this.lastSelection = "myCreation";
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindClickListeners();
        exitDialogView = getLayoutInflater().inflate(LayoutIds.exit_dialog, null);
        exitDialogContainer = exitDialogView.findViewById(ViewIdRes.exit_ad_container);

        this.binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.binding.hdCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHdCamera();
            }
        });

        this.binding.comingSoonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pasa_N_Ac.showAd(MainActivity.this);
                Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
            }
        });
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, so the request is made only in those states and is
        // skipped after a single plain denial.
        if (Build.VERSION.SDK_INT > 32 && !shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            requestNotificationPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by requestNotificationPermission is handled here; any other code
        // stops after super.
        if (requestCode != notificationRequestCode) {
            return;
        }
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}

/*
 * Start screen with a banner ad and buttons for the camera modes, the saved-media screen, an ad,
 * an action dialog and the privacy policy. Each camera and creation button goes through
 * checkPermissionsAndLaunch, which picks the permission list for the Android version. It then
 * either hands the intent to Pasa_N_Ac at once, or asks PermissionX and does the same from
 * onPermissionResult on a full grant. Back shows an exit dialog built around one view inflated in
 * onCreate, which holds a native ad and can close the whole task.
 */
package com.pelnolia.hdcamera;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.LayoutIds;
import app.ui.ViewIdRes;

import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.dialogs.Privacy_policy;

import databinding.SplashMainBinding;

import dialog.ActionDialog;

import java.util.List;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

public class splashMainactivity extends AppCompatActivity {
    public SplashMainBinding binding;
    LinearLayout dialogContainer;
    View dialogView;
    String[] legacyPermissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Android 13+ list; unlike the legacy one it also asks for POST_NOTIFICATIONS, so a refused
     * notification permission keeps every mode from opening.
     */
    String[] permissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.POST_NOTIFICATIONS"
    };

    private void checkPermissionsAndLaunch(Class targetActivity) {
        String[] requiredPermissions;
        // API 33 or higher, for example, uses the five-entry list above, and API 32 the four-entry
        // legacy list.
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

        // With everything granted no dialog appears; the ad helper gets the intent and starts the
        // target.
        if (allGranted) {
            Intent intent = new Intent(splashMainactivity.this, targetActivity);
            Pasa_N_Ac.showAdThenStart(splashMainactivity.this, intent);
        } else {
            PermissionX.init(this)
                    .permissions(requiredPermissions)
                    .onExplainRequestReason((req, list) -> showPermissionRationale(req, list))
                    .onForwardToSettings((rej, list) -> showSettingsRationale(rej, list))
                    .request((granted, grantedList, deniedList) -> onPermissionResult(targetActivity, granted, grantedList, deniedList));
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(splashMainactivity.this);
        // A view can have only one parent, and dialogView is reused across dialogs, so it is
        // detached before setView.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }

        // The native ad is loaded into the container of the reused view each time the dialog is
        // built.
        Pasa_N_Ac.loadNative(dialogContainer, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogView.findViewById(ViewIdRes.exit_yes).setOnClickListener(v -> onExitConfirmed(dialog, v));
        dialogView.findViewById(ViewIdRes.exit_cancel).setOnClickListener(v -> onExitCancelled(dialog, v));

        // Outside touches do not close the dialog; the two buttons make the choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void showPermissionRationale(ExplainScope scope, List<String> list) {
        scope.showRequestReasonDialog(list, "Core fundamental are based on these permissions", "OK", "Cancel");
    }

    private static void showSettingsRationale(ForwardScope scope, List<String> list) {
        scope.showForwardToSettingsDialog(list, "You need to allow necessary permissions in Settings manually", "OK", "Cancel");
    }

    private void onPermissionResult(Class targetActivity, boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        // This goes through the same ad helper with the target intent as the already-granted path,
        // so both paths start the target the same way.
        if (allGranted) {
            Intent intent = new Intent(splashMainactivity.this, targetActivity);
            Pasa_N_Ac.showAdThenStart(splashMainactivity.this, intent);
        }
        // A denial ends here, with no new request; tapping the mode again asks once more.
    }

    private void onExitConfirmed(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity();
    }

    private void onExitCancelled(AlertDialog dialog, View view) {
        dialog.dismiss();
        dialog.cancel();
        // Cancelling passes a null intent to the ad helper, so no target screen is named.
        Pasa_N_Ac.showAdThenStart(splashMainactivity.this, null);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashMainBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // Inflated once with no parent; showExitDialog reuses it and its ad container for every
        // exit dialog.
        dialogView = getLayoutInflater().inflate(LayoutIds.exit_dialog, null);
        dialogContainer = dialogView.findViewById(ViewIdRes.exit_ad_container);
        Pasa_N_Ac.loadBanner(binding.bannerContainer);

        binding.myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndLaunch(MyCreation.class);
            }
        });

        binding.adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pasa_N_Ac.showAd(splashMainactivity.this);
            }
        });

        binding.actionDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StartActivityCallback.instance is the shared listener whose onAction calls
                // StartActivity.doNothing.
                Dialog dialog = new ActionDialog(splashMainactivity.this, StartActivityCallback.instance);
                // Requested before show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });

        binding.nightCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndLaunch(com.pelnolia.hdcamera.safwdtelescope.MainActivity.class);
            }
        });

        binding.thermalCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thermal mode here opens thermal.MainActivity, a different target from the
                // thermalold screen used by the home screen in the activities package.
                checkPermissionsAndLaunch(com.pelnolia.hdcamera.thermal.MainActivity.class);
            }
        });

        binding.hdCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity here resolves to com.pelnolia.hdcamera.MainActivity in this file's
                // package, not the home screen in the activities package.
                checkPermissionsAndLaunch(MainActivity.class);
            }
        });

        binding.privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy opens directly, with no permission check or ad.
                startActivity(new Intent(splashMainactivity.this, Privacy_policy.class));
            }
        });
    }

}

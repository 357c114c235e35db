/*
 * Start screen that guards MainActivity behind a runtime permission set chosen by Android version.
 * onStartClicked, showInfoDialog and openPrivacyPolicy share one 1000 ms debounce. onStartClicked
 * checks the set and either hands a MainActivity intent to Pasa_N_Ac.showAdThenStart or runs a
 * PermissionX request with rationale dialogs, whose outcome lands in onPermissionsResult. Back
 * opens an exit dialog built on a view inflated once in onCreate, and a native ad is loaded into
 * it each time it opens.
 */
package com.pelnolia.hdcamera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.FirstButtonClickListener;
import app.ui.LayoutIds;
import app.ui.SecondButtonClickListener;
import app.ui.ThirdButtonClickListener;
import app.ui.ViewIdRes;

import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;
import com.pelnolia.hdcamera.dialogs.Privacy_policy;

import java.util.List;

import dialog.ActionDialog;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

public class StartActivity extends AppCompatActivity
{
  /**
   * Used below Android 13. From TIRAMISU (API 33) on, mediaPermissions replaces the storage pair
   * with READ_MEDIA_IMAGES and READ_MEDIA_VIDEO.
   */
  String[] legacyPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
  String[] mediaPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

  FrameLayout adContainer;
  LinearLayout dialogContainer;
  View dialogView;

  /**
   * Shared by the start, info and privacy handlers, so a tap on one blocks the others for 1000 ms.
   */
  public long lastClickTime = 0;

  private void checkPermissionsAndStart()
  {
    // An API 33 device checks mediaPermissions, while an API 30 device checks legacyPermissions.
    String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? mediaPermissions : legacyPermissions;

    boolean allGranted = true;
    for (String p : perms)
    {
      if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
      {
        // The first missing permission ends the scan, and the whole array then goes to
        // PermissionX.
        allGranted = false;
        break;
      }
    }

    if (allGranted)
    {
      Pasa_N_Ac.showAdThenStart(StartActivity.this, new Intent(StartActivity.this, com.pelnolia.hdcamera.activities.MainActivity.class));
    }
    else
    {
      StartActivity activity = StartActivity.this;

      // onExplainRequestReason and onForwardToSettings attach the two static rationale dialogs,
      // and request passes the final outcome to onPermissionsResult.
      PermissionX.init(this)
        .permissions(perms)
        .onExplainRequestReason((scope, deniedPermissions) -> StartActivity.showCorePermissionRationale(scope, deniedPermissions))
        .onForwardToSettings((scope, deniedPermissions) -> StartActivity.showDeniedRationale(scope, deniedPermissions))
        .request((granted, grantedPermissions, deniedPermResults) -> activity.onPermissionsResult(granted, grantedPermissions, deniedPermResults));
    }
  }

  ImageView startButton;
  ImageView infoButton;
  ImageView privacyButton;

  private void showExitDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    // dialogView is inflated once and reused, and a view can have only one parent. It is therefore
    // detached from the last dialog before setView, because adding it while still attached throws
    // IllegalStateException.
    if (dialogView.getParent() != null)
    {
      ((ViewGroup) dialogView.getParent()).removeView(dialogView);
    }

    // A native ad is loaded into the dialog's container each time the dialog opens.
    Pasa_N_Ac.loadNative(dialogContainer, null);

    builder.setView(dialogView);
    AlertDialog dialog = builder.create();

    if (dialog.getWindow() != null)
    {
      // A fully transparent window background, so only the layout's own drawing shows.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    TextView btnYes = dialogView.findViewById(ViewIdRes.exit_yes);
    TextView btnNo = dialogView.findViewById(ViewIdRes.exit_cancel);

    StartActivity activity = StartActivity.this;

    btnYes.setOnClickListener(view -> activity.confirmExit(dialog, view));
    btnNo.setOnClickListener(view -> activity.cancelExit(dialog, view));

    // Touching outside does not close the dialog; the two buttons handle closing.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private static void showCorePermissionRationale(ExplainScope scope, List deniedPermissions)
  {
    String msg = "Core fundamental are based on these permissions";

    scope.showRequestReasonDialog(deniedPermissions, msg, "OK", "Cancel");
  }

  private static void showDeniedRationale(ForwardScope scope, List deniedPermissions)
  {
    String msg = "You need to allow necessary permissions in Settings manually";

    scope.showForwardToSettingsDialog(deniedPermissions, msg, "OK", "Cancel");
  }

  /**
   * A denial ends here, with no new request; tapping start again asks once more.
   */
  private void onPermissionsResult(boolean granted, List grantedPermissions, List deniedPermissions)
  {
    if (granted)
    {
      // All required permissions granted, proceed
      Intent i = new Intent(StartActivity.this, com.pelnolia.hdcamera.activities.MainActivity.class);

      // On a grant, MainActivity is started here and showAdThenStart gets a null intent. The
      // already-granted path in checkPermissionsAndStart instead hands the intent to
      // showAdThenStart.
      startActivity(i);
      Pasa_N_Ac.showAdThenStart(this, null);
    }
  }

  private void confirmExit(AlertDialog dialog, View view)
  {
    dialog.dismiss();
    dialog.cancel();
    // finishAffinity finishes this activity and those below it in the task that share its
    // affinity.
    finishAffinity();
  }

  private void cancelExit(AlertDialog dialog, View view)
  {
    dialog.dismiss();
    dialog.cancel();
    // Cancel stays on this screen and calls showAdThenStart with a null intent.
    Pasa_N_Ac.showAdThenStart(this, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_start);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    startButton = findViewById(ViewIdRes.start_button);
    ImageView moreAppsButton = findViewById(ViewIdRes.more_apps_button);
    infoButton = findViewById(ViewIdRes.info_button);
    privacyButton = findViewById(ViewIdRes.privacy_button);
    // Inflated once with no parent; showExitDialog reuses it each time.
    dialogView = getLayoutInflater().inflate(LayoutIds.exit_dialog, null);
    dialogContainer = dialogView.findViewById(ViewIdRes.exit_ad_container);
    adContainer = findViewById(ViewIdRes.start_ad_container);

    moreAppsButton.setOnClickListener(view -> Pasa_N_Ac.openMoreApps(StartActivity.this));
    // Each app.ui listener is built with this activity.
    startButton.setOnClickListener(new FirstButtonClickListener(this));
    infoButton.setOnClickListener(new SecondButtonClickListener(this));
    privacyButton.setOnClickListener(new ThirdButtonClickListener(this));
  }

  static void doNothing()
  {

  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onBackPressed()
  {
    showExitDialog();
  }

  public static void startActivitySafely(StartActivity a, Intent intent)
  {
    if (intent != null)
    {
      a.startActivity(intent);
    }
  }

  public void onStartClicked(View view)
  {
    // A second tap within 1000 ms of any debounced tap is ignored: a start tap at 2000 ms means a
    // privacy tap at 2500 ms does nothing.
    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

    lastClickTime = SystemClock.elapsedRealtime();

    checkPermissionsAndStart();
  }

  public void showInfoDialog(View view)
  {
    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

    lastClickTime = SystemClock.elapsedRealtime();

    // The info dialog gets StartActivityCallback.instance as its callback.
    Dialog infoDialog = new ActionDialog(StartActivity.this, StartActivityCallback.instance);
    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    infoDialog.show();
  }

  public void openPrivacyPolicy(View view)
  {
    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

    lastClickTime = SystemClock.elapsedRealtime();

    Intent i = new Intent(StartActivity.this, Privacy_policy.class);

    startActivitySafely(StartActivity.this, i);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}

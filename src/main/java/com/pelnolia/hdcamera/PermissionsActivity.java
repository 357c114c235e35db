/*
 * Keeps the user on this screen until the camera permission is granted, then starts MainActivity
 * and finishes. onResume checks the permission and, if it is missing, asks the system once per
 * instance. onRequestPermissionsResult then either opens MainActivity or reveals the settings
 * prompt, whose button sends the user to this app's system settings page. Coming back from
 * settings runs onResume again, which re-checks and moves on once the permission is granted.
 */
package com.pelnolia.hdcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.LayoutIds;
import app.ui.ViewIdRes;

public class PermissionsActivity extends AppCompatActivity
{
  /**
   * Builds a package: URI for this app, so the system opens this app's own detail settings page
   * rather than a general list.
   */
  public void btnTurnOn_Click(View v)
  {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }
  LinearLayout permissionLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_permissions);
    permissionLayout = findViewById(ViewIdRes.permissions_prompt);
  }

  /**
   * Set on the first openMainActivity call, so onResume and the permission result can both reach
   * it without starting MainActivity twice.
   */
  private boolean launched;

  private void openMainActivity()
  {
    if (!launched)
    {
      launched = true;
      Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
      startActivity(intent);
      finish();
    }
  }

  private static final int REQ = 100;

  /**
   * Limits the system request to one per instance. onResume may run again once the dialog closes,
   * and without this flag each denial would trigger a new request.
   */
  private boolean permissionRequested;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQ) return;

    // Any non-granted entry shows the settings prompt, and so does an interrupted request, whose
    // grantResults is empty.
    if (grantResults.length == 0)
    {
      permissionLayout.setVisibility(View.VISIBLE);
      return;
    }
    for (int r : grantResults)
    {
      if (r != PackageManager.PERMISSION_GRANTED)
      {
        permissionLayout.setVisibility(View.VISIBLE);
        return;
      }
    }

    openMainActivity();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

    if (cameraPermission == PackageManager.PERMISSION_GRANTED)
    {
      openMainActivity();
    }
    else
    {
      if (!permissionRequested)
      {
        permissionRequested = true;
        ActivityCompat.requestPermissions(
          PermissionsActivity.this,
          new String[]{Manifest.permission.CAMERA},
          REQ);
      }
    }
  }
}

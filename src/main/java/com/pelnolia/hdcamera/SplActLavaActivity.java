/*
 * Entry screen with two buttons. One calls Pasa_N_Ac.showAd; the other opens MainActivity when the
 * camera permission is already granted and PermissionsActivity otherwise. Back asks for
 * confirmation before finishing.
 */
package com.pelnolia.hdcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

public class SplActLavaActivity extends AppCompatActivity {

    Button inAppButton;
    Button nextButton;

    @Override
    public void onBackPressed() {
        // The dialog is cancelable, so dismissing it with back skips the Pasa_N_Ac call that the
        // No button makes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to exit");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No calls showInterstitialAd before closing the dialog; Yes finishes without it.
                Pasa_N_Ac.showInterstitialAd(SplActLavaActivity.this);
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);


        FrameLayout adContainerView = findViewById(R.id.fbbanner);

        Pasa_N_Ac.loadBanner(adContainerView);

        inAppButton=(Button)findViewById(R.id.inapp);
        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pasa_N_Ac.showAd(SplActLavaActivity.this);
            }
        });
        nextButton=(Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check only picks the next screen. This activity does not finish,
                // so it stays below that screen in the stack.
                if (ContextCompat.checkSelfPermission(
                        SplActLavaActivity.this, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED ) {
                    Intent intent = new Intent(
                            SplActLavaActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    // Called after MainActivity has been started, and only on the
                    // permission-granted path.
                    Pasa_N_Ac.showInterstitialAd(SplActLavaActivity.this);
                } else {
                    Intent intent = new Intent(
                            SplActLavaActivity.this,
                            PermissionsActivity.class);
                    startActivity(intent);
                }
            }
        });

    }


    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}

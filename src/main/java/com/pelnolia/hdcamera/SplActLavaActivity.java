package com.pelnolia.hdcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.pelnolia.hdcamera.adhelper.Pasa_N_Ac;

import billing.BillingHelper;

import e.b_2;

import z.a_2;

/**
 * Start screen with a purchase button and a Next button that needs the camera permission first.
 */
public class SplActLavaActivity extends b_2 {

    Button inAppButton;
    Button nextButton;
    BillingHelper billingHelper;

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.g("Are you sure want to exit");
        // The dialog can be dismissed without choosing either button.
        builder.d(true);
        builder.j("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.h("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining to exit shows an interstitial before the dialog closes.
                Pasa_N_Ac.showInterstitial(SplActLavaActivity.this);
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder.a();
        alert11.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);


        // Created with this activity so purchase() can launch from here.
        billingHelper = new BillingHelper(SplActLavaActivity.this);
        FrameLayout adContainerView = findViewById(R.id.fbbanner);

        Pasa_N_Ac.loadBanner(adContainerView);

        inAppButton=(Button)findViewById(R.id.inapp);
        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHelper.purchase();
            }
        });
        nextButton=(Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera screen when permission is already granted; otherwise sends the
                // user to the permission screen first.
                if (a_2.a(
                        SplActLavaActivity.this, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED ) {
                    Intent intent = new Intent(
                            SplActLavaActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    // The interstitial is requested right after starting MainActivity, on the
                    // granted path only.
                    Pasa_N_Ac.showInterstitial(SplActLavaActivity.this);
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

/*
 * Shows a two-column grid of modes from ModeAdapter and opens a screen when an item is clicked;
 * the activity is itself the adapter's click listener. onCreate sets up the toolbar, whose
 * navigation icon closes the screen, registers a local broadcast receiver and attaches the
 * adapter. onDestroy unregisters that receiver.
 */
package com.pelnolia.hdcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ModeAdapter;

import app.ui.DrawableIds;
import app.ui.LayoutIds;
import app.ui.ViewIdRes;

public class Main extends AppCompatActivity implements ModeAdapter.OnItemClickListener {
    ModeAdapter adapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    View headerView;
    int selectedIndex;
    BroadcastReceiver receiver;

    public void setupBroadcastReceiver() {
        // Receives local broadcasts with action "alltelescope"; a new receiver is registered on
        // each onCreate and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int index = selectedIndex;
                } catch (NullPointerException e) {
                }
            }
        }, new IntentFilter("alltelescope"));
    }


    @Override
    public void onItemClick(int i) {
        // Index 0 opens MainActivity, 1 opens black.MainActivity and 2 opens thermal.MainActivity;
        // any other index returns without starting anything.
        Intent intent;
        if (i == 0) {
            intent = new Intent(this, MainActivity.class);
        } else if (i != 1) {
            if (i != 2) {
                return;
            }
            intent = new Intent(this, com.pelnolia.hdcamera.thermal.MainActivity.class);
        } else  {
            intent = new Intent(this, com.pelnolia.hdcamera.black.MainActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_modes);
        this.recyclerView = (RecyclerView) findViewById(ViewIdRes.recycler_view);
        this.toolbar = (Toolbar) findViewById(ViewIdRes.toolbar);
        this.toolbar.setNavigationIcon(DrawableIds.navigation_icon);
        setSupportActionBar(this.toolbar);
        setupBroadcastReceiver();
        this.headerView = getLayoutInflater().inflate(LayoutIds.header_view, null);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon closes this screen instead of navigating up.
                finish();
            }
        });
        this.adapter = new ModeAdapter(this);
        // Two columns per row, so the adapter's items fill the grid in pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(receiver);
    }
}

/*
 * Hosts a ViewPager2 of creation pages, with three text tabs that map to pages 0, 1 and 2. Tapping
 * a tab moves the pager. Every page change, whether from a tap or a swipe, reaches updateTabColors
 * through pageChangeListener, so the tab colors follow the pager. The starting page comes from the
 * "isNight" extra, and the back button and system back both close the screen.
 */
package com.pelnolia.hdcamera;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import adapter.CreationPagerAdapter;

import databinding.MyCreationBinding;

import app.ui.ColorRes;

public class MyCreation extends AppCompatActivity {
    public MyCreationBinding binding;
    public long lastClickTime = 0;

    /**
     * The page callback is registered before setCurrentItem, so a move to the starting page
     * reaches updateTabColors.
     */
    private void setupViews() {
        this.binding.thirdTab.setOnClickListener(tabClickListener);
        this.binding.firstTab.setOnClickListener(tabClickListener);
        this.binding.secondTab.setOnClickListener(tabClickListener);

       int folderType =getIntent().getIntExtra("isNight",0);

        this.binding.viewPager.setAdapter(new CreationPagerAdapter(getSupportFragmentManager(), getLifecycle()));
        this.binding.viewPager.registerOnPageChangeCallback(this.pageChangeListener);
        // folderType 0, 1 or 2 opens the matching page; without the extra it defaults to 0, the
        // first page.
        this.binding.viewPager.setCurrentItem(folderType);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int currentItem;
            int id = view.getId();
            // One listener serves all three tabs, so it compares view ids: thirdTab goes to page
            // 2, firstTab to 0 and secondTab to 1. Any other view is ignored.
            if (id == binding.thirdTab.getId()) {
                currentItem = 2;
            } else if (id == binding.firstTab.getId()) {
                currentItem = 0;
            } else if (id == binding.secondTab.getId()) {
                currentItem = 1;
            } else {
                return;
            }
            binding.viewPager.setCurrentItem(currentItem);
        }
    };

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int i) {
            super.onPageScrollStateChanged(i);
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
            super.onPageScrolled(i, f, i2);
        }

        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            updateTabColors(i);
        }
    };

    /**
     * Gives the tab for page i the active color and the others the inactive color. For example, i
     * = 2 makes thirdTab active in its branch, and the shared lines after the branch make
     * secondTab inactive. Page 1 colors all three tabs inside its branch and returns early. An
     * index outside 0 to 2 only deselects firstTab.
     */
    public void updateTabColors(int i) {
        if (i == 0) {
            this.binding.firstTab.setTextColor(getResources().getColor(ColorRes.active_color));
            this.binding.thirdTab.setTextColor(getResources().getColor(ColorRes.inactive_color));
        } else if (i == 1) {
            this.binding.firstTab.setTextColor(getResources().getColor(ColorRes.inactive_color));
            this.binding.thirdTab.setTextColor(getResources().getColor(ColorRes.inactive_color));
            this.binding.secondTab.setTextColor(getResources().getColor(ColorRes.active_color));
            this.binding.firstTab.setSelected(false);
            return;
        } else if (i == 2) {
            this.binding.firstTab.setTextColor(getResources().getColor(ColorRes.inactive_color));
            this.binding.thirdTab.setTextColor(getResources().getColor(ColorRes.active_color));
        } else {
            this.binding.firstTab.setSelected(false);
            return;
        }
        // Reached only for pages 0 and 2, which leave secondTab's color to this shared line.
        this.binding.secondTab.setTextColor(getResources().getColor(ColorRes.inactive_color));
        this.binding.firstTab.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.binding = MyCreationBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupViews();
        this.binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap cannot
                // close the screen twice.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    onBackPressed();
                }
            }
        });
    }
}

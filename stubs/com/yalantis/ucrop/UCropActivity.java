package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for uCrop's UCropActivity (not served): shows the picture in a crop frame whose nearest
 * corner follows the finger; Crop writes the framed part as a JPEG to the destination, Cancel
 * returns RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // uCrop reports an unreadable source with RESULT_ERROR and the exception; this stub
        // returns RESULT_CANCELED with no data instead.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.STATUS_BAR_COLOR, Color.BLACK));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(UCrop.Options.TOOLBAR_COLOR, Color.DKGRAY));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        for (Button button : new Button[] {cancel, crop}) {
            button.setTextColor(intent.getIntExtra(UCrop.Options.TOOLBAR_WIDGET_COLOR, Color.WHITE));
            bar.addView(button);
        }
        cropView = new CropView(this, bitmap, intent.getIntExtra(UCrop.Options.ACTIVE_COLOR, Color.YELLOW));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private void crop() {
        Rect r = cropView.crop;
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = new FileOutputStream(destination.getPath())) {
            Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // uCrop's result also carries the crop's aspect ratio, size and offsets, but this one
            // carries only the destination Uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write also gives RESULT_CANCELED, not uCrop's RESULT_ERROR.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    static class CropView extends View {
        final Bitmap bitmap;
        final Rect crop;
        final Paint frame = new Paint();
        final Matrix toView = new Matrix();
        final Matrix toBitmap = new Matrix();

        CropView(Context context, Bitmap bitmap, int color) {
            super(context);
            this.bitmap = bitmap;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            crop = new Rect(w / 10, h / 10, w - w / 10, h - h / 10);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(6);
            frame.setColor(color);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            toView.invert(toBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, toView, null);
            RectF r = new RectF(crop);
            toView.mapRect(r);
            canvas.drawRect(r, frame);
        }

        /**
         * uCrop's crop screen also lets the user pinch-zoom and rotate, but here a touch only
         * moves the frame edge nearest the finger on each axis, clamped to the picture and kept at
         * least one pixel wide.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            toBitmap.mapPoints(p);
            int x = Math.max(0, Math.min(bitmap.getWidth(), (int) p[0]));
            int y = Math.max(0, Math.min(bitmap.getHeight(), (int) p[1]));
            if (Math.abs(x - crop.left) < Math.abs(x - crop.right)) {
                crop.left = Math.min(x, crop.right - 1);
            } else {
                crop.right = Math.max(x, crop.left + 1);
            }
            if (Math.abs(y - crop.top) < Math.abs(y - crop.bottom)) {
                crop.top = Math.min(y, crop.bottom - 1);
            } else {
                crop.bottom = Math.max(y, crop.top + 1);
            }
            invalidate();
            return true;
        }
    }
}

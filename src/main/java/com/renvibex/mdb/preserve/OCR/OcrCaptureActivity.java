/*
 * Reads food names off the camera preview. onCreate builds the text recognizer and asks for the
 * camera permission if it is missing; a grant recreates the activity, and only then does
 * surfaceCreated open the camera and start the preview. Scan asks the camera for exactly one
 * preview frame; onPreviewFrame crops that frame to the overlay's hole, turns its brightness into
 * a grey bitmap and runs text detection on it. Each non-blank line found becomes one entry of the
 * FOOD_LIST extra sent to AddActivity, and an empty result keeps the user on this screen.
 */
package com.renvibex.mdb.preserve.OCR;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.renvibex.mdb.preserve.AddActivity;
import com.renvibex.mdb.preserve.R;
import com.renvibex.mdb.preserve.ui.camera.OverlayWithHoleImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the camera's preview under OverlayWithHoleImageView. Scan reads the text lines inside the
 * hole of the next preview frame and opens AddActivity with them, one row each.
 */
public class OcrCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code sent with the camera permission request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private Camera camera;
    private TextRecognizer textRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_capture);
        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is null until the permission is granted and the surface exists, and
                // again once the surface is destroyed, so a tap then does nothing.
                if (camera != null) {
                    // One-shot means only the next frame is delivered, so each tap reads at most
                    // one frame and starts AddActivity at most once.
                    camera.setOneShotPreviewCallback(OcrCaptureActivity.this);
                }
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // start again, now with the camera
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // recreate runs onCreate again and builds a new surface, so surfaceCreated now passes
            // its permission check and opens the camera.
            recreate();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can be created before the user answers the request, so without the
        // permission no camera is opened here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // A failed preview display is only logged, and the preview is started anyway.
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps; the null keeps Scan from using the
            // released object and lets the next surface open a new one.
            camera.release();
            camera = null;
        }
    }

    // the frame is NV21: its first width * height bytes are the brightness, which is all the text needs
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the preview fills the screen, so the hole is scaled from the screen to the frame
        RectF hole = new RectF(OverlayWithHoleImageView.rect);
        // Sorting swaps the edges if the rectangle was stored with left above right or top above
        // bottom, so the loops below run forward.
        hole.sort();
        // Screen to frame scaling, for example hole.left 270 on a 1080 wide overlay and a 1920
        // wide frame gives 270 * 1920 / 1080 = 480; each edge is then clamped into the frame.
        int left = Math.max(0, (int) (hole.left * size.width / OverlayWithHoleImageView.width));
        int top = Math.max(0, (int) (hole.top * size.height / OverlayWithHoleImageView.height));
        int right = Math.min(size.width, (int) (hole.right * size.width / OverlayWithHoleImageView.width));
        int bottom = Math.min(size.height, (int) (hole.bottom * size.height / OverlayWithHoleImageView.height));

        // One int per pixel of the cropped area, stored row by row.
        int[] pixels = new int[(right - left) * (bottom - top)];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Row y of the brightness plane starts at y * size.width. The & 0xFF turns the
                // signed byte into 0 to 255, and * 0x010101 copies it into red, green and blue, so
                // 0x80 becomes the opaque grey 0xFF808080.
                pixels[(y - top) * (right - left) + x - left] = 0xFF000000 | (data[y * size.width + x] & 0xFF) * 0x010101;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, right - left, bottom - top, Bitmap.Config.ARGB_8888);
        // The recognizer returns text blocks keyed by id, read below by index.
        SparseArray<TextBlock> blocks = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());

        ArrayList<String> foodList = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            // A block can hold several lines, and each line becomes its own row in AddActivity.
            for (String line : blocks.valueAt(i).getValue().split("\n")) {
                // Blank lines are dropped and each kept line is trimmed, so "  milk " arrives as
                // "milk".
                if (!line.trim().isEmpty()) {
                    foodList.add(line.trim());
                }
            }
        }
        if (foodList.isEmpty()) {
            // Nothing is started, so the user can aim again and tap Scan once more.
            Toast.makeText(this, getString(R.string.no_text_found), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), AddActivity.class);
        // AddActivity reads this key, and the tests start it with the same key.
        intent.putStringArrayListExtra("FOOD_LIST", foodList);
        startActivity(intent);
    }
}

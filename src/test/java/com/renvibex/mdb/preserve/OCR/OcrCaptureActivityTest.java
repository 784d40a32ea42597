/*
 * Feeds camera preview frames to the OCR screen and checks what it does with them. A blank frame
 * gives a no-text toast and starts nothing, while a picture of a label opens the add screen with
 * one row per recognized line, in order. Pictures become NV21 byte arrays, are handed to the
 * activity's camera through its shadow's preview callback, and each scan idles so that the
 * handling finishes before the asserts.
 */
package com.renvibex.mdb.preserve.OCR;

import android.Manifest;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.renvibex.mdb.preserve.AddActivity;
import com.renvibex.mdb.preserve.AppTest;
import com.renvibex.mdb.preserve.FridgeActivity;
import com.renvibex.mdb.preserve.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OcrCaptureActivityTest extends AppTest {

    /** the picture as the camera hands a preview frame: NV21, brightness first, then neutral colour */
    private static byte[] frame(BufferedImage picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        // NV21 is a full-size luma plane followed by a half-height interleaved chroma plane, so
        // 640x480 takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 means no colour, so the chroma bytes left at this value make every pixel grey; the
        // luma bytes are overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                // Luma with the weights 0.299, 0.587 and 0.114 scaled by 1000: white, 255 in each
                // channel, gives (76245 + 149685 + 29070) / 1000 = 255.
                nv21[y * width + x] = (byte) ((((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
            }
        }
        return nv21;
    }

    private static void scan(OcrCaptureActivity ocr, BufferedImage picture) {
        ocr.findViewById(R.id.scan).performClick();
        // The activity keeps its camera in a private field, read by reflection to reach its
        // shadow.
        Camera camera = ReflectionHelpers.getField(ocr, "camera");
        shadowOf(camera).invokePreviewCallback(frame(picture));
        idle();
    }

    @Test
    public void linesInsideTheHoleBecomeRowsOfTheAddScreen() throws Exception {
        FridgeActivity fridge = newUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fridge.findViewById(R.id.camera).performClick();
        OcrCaptureActivity ocr = next(fridge, OcrCaptureActivity.class);
        // the system makes the preview's surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ocr.findViewById(R.id.preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // A new TYPE_INT_RGB image is all black, so every luma byte is 0 and no text can be found.
        scan(ocr, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
        assertTrue(ShadowToast.showedToast(ocr.getString(R.string.no_text_found)));
        assertNull(shadowOf(ocr).getNextStartedActivity());

        scan(ocr, ImageIO.read(getClass().getResource("/label.png")));
        AddActivity add = next(ocr, AddActivity.class);
        RecyclerView rows = add.findViewById(R.id.add_recycler);
        List<String> names = new ArrayList<>();
        // The rows are read in view order, so the assert also fixes the order of the lines.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.edit_name)).getText().toString());
        }
        assertEquals(asList("APPLES", "BREAD"), names);
    }
}

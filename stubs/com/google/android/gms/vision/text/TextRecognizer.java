/*
 * Stand-in for Google's play-services-vision text recognizer, which is not served here: it hands
 * the frame's pixels to Tesseract (Debian's tesseract-ocr and tesseract-ocr-eng, through tess4j)
 * and returns one TextBlock for each block of text that Tesseract finds.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;

public class TextRecognizer {
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private final Tesseract tesseract = new Tesseract();

    private TextRecognizer() {
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (Word word : tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK)) {
            if (!word.getText().trim().isEmpty()) {
                blocks.append(blocks.size(), new TextBlock(word.getText().trim()));
            }
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}

/*
 * Stand-in for Google's play-services-vision text block, which is not served here: the text of one
 * block, its lines separated by "\n".
 */
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

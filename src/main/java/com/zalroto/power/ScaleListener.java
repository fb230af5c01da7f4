/*
 * Callback for a new scale factor and an x and y translation.
 */
package com.zalroto.power;

public interface ScaleListener {
    public void onScale(float scale);

    public void onTranslate(float x, float y);
}

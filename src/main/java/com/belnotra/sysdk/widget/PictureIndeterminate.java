/*
 * Declares a single setter for animation speed, taking a float value.
 */
package com.belnotra.sysdk.widget;

public interface PictureIndeterminate {
    void setAnimationSpeed(float value);
}

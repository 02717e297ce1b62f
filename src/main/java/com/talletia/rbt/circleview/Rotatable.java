/*
 * Declares one operation for turning an implementing object to a given angle in degrees, with or
 * without animation.
 */
package com.talletia.rbt.circleview;

public interface Rotatable
{
    public void setOrientation( int degrees, boolean animation );
}

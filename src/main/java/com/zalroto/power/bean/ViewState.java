/*
 * Plain mutable holder with no logic. The four-argument constructor sets only id, name, x and y,
 * which have no setters, so they stay fixed after construction. Every other field keeps its Java
 * default until it is set: false for the flags, 0 for scale and both translations, and null for
 * the matrix.
 */
package com.zalroto.power.bean;

import android.graphics.Matrix;

/**
 * Holds one view's identity, position and transform state: matrix, scale, translation, touchability
 * and selection.
 */
public class ViewState {

    private int id;

    private String name;

    private boolean touchable;

    private int x;

    private int y;

    /**
     * Null until setMatrix is called; the reference is stored as given, so changes made through
     * getMatrix affect the same Matrix.
     */
    private Matrix matrix;

    /**
     * Defaults to 0 rather than 1, so a caller that scales by this value must set it first.
     */
    private float scale;

    private float translateX;

    private float translateY;

    private boolean selected;

    private boolean animated;

    public int getId() {
        return id;
    }

    public ViewState() {
    }


    public ViewState(int id, String name, int x, int y) {
        super();
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}

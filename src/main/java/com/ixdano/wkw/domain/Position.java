/*
 * A mutable pair of int coordinates, both 0 until set, with no checks on sign or range.
 */
package com.ixdano.wkw.domain;

/**
 * A child's centre in FlowCloudLayout, in pixels.
 */
public class Position {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}

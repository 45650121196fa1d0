/*
 * Abstract callback with one hook per toggle direction, invoked by SwitchButton.
 */
package com.ixdano.wkw.utils.mywidget;

/**
 * 切换按钮的点击事件
 */
public abstract class SwitchButtonClickListener {

    public abstract void onLeftClickListener();

    public abstract void onRightClickListener();
}

package com.talrera.common.utils.android;

/**
 * <pre>
 *
 * 1.定义了view要用到的方法（抽象）<br>
 * 2.监听组件的事件（show）<br>
 * 3.监听超时事件（timeout）<br>
 * 4.事件消失事件（dismiss）<br>
 *
 * </pre>
 */
public interface ViewEventListener {

    /**
     * <pre>
     * <p>
     * show方法，实现后注册后，可以在展现view的时候执行
     * </p>
     * </pre>
     * <p/>
     */
    public void onShow();

    /**
     * <pre>
     * <p>
     * timeOut 方法，实现后注册后，可以在view超时的时候调用
     * </p>
     * </pre>
     * <p/>
     */
    public void onTimeout();

    /**
     * <pre>
     * <p>
     * dismiss方法，实现后注册后，可以在dismiss view的时候执行
     * </p>
     * </pre>
     * <p/>
     */
    public void onDismiss();

}

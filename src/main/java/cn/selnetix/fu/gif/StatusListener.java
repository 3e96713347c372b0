package cn.selnetix.fu.gif;

public abstract interface StatusListener {
    /**
     * GifView ignores the call when paramBoolean is false. paramInt carries the stage code.
     */
    public abstract void onStatus(boolean paramBoolean, int paramInt);
}

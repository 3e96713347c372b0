package cn.selnetix.fu.gif;

public abstract interface StatusListener {
    /**
     * GifView ignores the call when parseOk is false. stage carries the decoding stage.
     */
    public abstract void onStatus(boolean parseOk, int stage);
}

/*
 * Selects when GifView starts showing frames, as handled in GifView.onStatus.
 */
package cn.selnetix.fu.gif;

public enum DecodeMode {
    WAIT_FINISH(0), SYNC_DECODER(1), COVER(2);

    final int value;

    private DecodeMode(int value) {
        this.value = value;
    }

}

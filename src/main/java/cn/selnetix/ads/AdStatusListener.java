package cn.selnetix.ads;

/**
 * Callback listener for ad events.
 *
 * <p>Used with {@link Pm#setAdRequestListener(AdStatusListener)} to
 * receive notifications about ad loading results and ad display/close events.
 *
 */
public interface AdStatusListener {

    /**
     * Called when ad status is successfully retrieved.
     *
     * @param succeeded always true
     */
    public void getAdStatusSucceed(boolean succeeded);

    /**
     * Called when ad status retrieval fails.
     *
     * @param succeeded always false
     */
    public void getAdStatusFail(boolean succeeded);

    /**
     * Called when ad is clicked.
     *
     * @param clicked always true
     */
    public void clickedAdNotify(boolean clicked);

    /**
     * Called when ad is closed.
     *
     * @param closed always true
     */
    public void closeAdSucceed(boolean closed);

    /**
     * Called when ad view is displayed.
     *
     * @param shown always true
     */
    public void showAdSucceed(boolean shown);

}

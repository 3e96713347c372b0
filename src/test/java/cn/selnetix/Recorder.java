/*
 * A test listener that appends each callback to calls as a string such as "showAdSucceed(true)",
 * in the order the callbacks arrive.
 */
package cn.selnetix;

import cn.selnetix.ads.AdStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A host's listener that keeps every callback it hears, as "name(value)". */
public final class Recorder implements AdStatusListener {
    /**
     * A CopyOnWriteArrayList lets a test iterate the list while callbacks are still being added,
     * without a ConcurrentModificationException.
     */
    public final List<String> calls = new CopyOnWriteArrayList<String>();

    public void getAdStatusSucceed(boolean b) { calls.add("getAdStatusSucceed(" + b + ")"); }
    public void getAdStatusFail(boolean b) { calls.add("getAdStatusFail(" + b + ")"); }
    public void clickedAdNotify(boolean b) { calls.add("clickedAdNotify(" + b + ")"); }
    public void closeAdSucceed(boolean b) { calls.add("closeAdSucceed(" + b + ")"); }
    public void showAdSucceed(boolean b) { calls.add("showAdSucceed(" + b + ")"); }
}

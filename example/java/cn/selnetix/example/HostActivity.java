/*
 * An Activity that registers itself as the listener for Pm's ad status callbacks. Only the success
 * callback acts: it calls show. The other four callbacks just print their flag to standard output.
 * onCreate calls the two-argument getInstance with a channel string before it calls the
 * one-argument getInstance and load.
 */
package cn.selnetix.example;

import android.app.Activity;
import android.os.Bundle;

import cn.selnetix.ads.AdStatusListener;
import cn.selnetix.ads.Pm;

/**
 * The example host app: sets its channel and listener, loads ads, and shows them once they are
 * there, as Pm's class comment says a host does.
 */
public class HostActivity extends Activity implements AdStatusListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pm.getInstance(this, "example-channel").setAdRequestListener(this);
        Pm.getInstance(this).load(this);
    }

    @Override
    public void getAdStatusSucceed(boolean succeeded) {
        System.out.println("[example] listener: getAdStatusSucceed(" + succeeded + ")");
        // show is called only from here, so in this class ads are shown only after the listener
        // has been told of success.
        Pm.getInstance(this).show(this);
    }

    @Override
    public void getAdStatusFail(boolean succeeded) {
        System.out.println("[example] listener: getAdStatusFail(" + succeeded + ")");
    }

    @Override
    public void clickedAdNotify(boolean clicked) {
        System.out.println("[example] listener: clickedAdNotify(" + clicked + ")");
    }

    @Override
    public void closeAdSucceed(boolean closed) {
        System.out.println("[example] listener: closeAdSucceed(" + closed + ")");
    }

    @Override
    public void showAdSucceed(boolean shown) {
        System.out.println("[example] listener: showAdSucceed(" + shown + ")");
    }
}

package cn.selnetix.ads;

/**
 * Class-path resources of the art the ad screens draw: plain solid placeholders, one colour each.
 */
public final class EncodedAssets {
    /** Placeholder of an ad image on Pa. */
    public static String pngDefault = "/cn/selnetix/ads/placeholder.png";
    /** Download button, user flags 1 to 4 (and the default). */
    public static String pngButtonOne = "/cn/selnetix/ads/button1.png";
    public static String pngButtonTwo = "/cn/selnetix/ads/button2.png";
    public static String pngButtonThree = "/cn/selnetix/ads/button3.png";
    public static String pngButtonFour = "/cn/selnetix/ads/button4.png";
    /** Placeholder of an ad image on AdDialog. */
    public static String pngDialogDefault = "/cn/selnetix/ads/placeholder_dialog.png";
    /** Close button. */
    public static String pngClose = "/cn/selnetix/ads/close.png";
}

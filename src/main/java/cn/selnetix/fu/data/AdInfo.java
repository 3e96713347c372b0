package cn.selnetix.fu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Ad entry built from JSON. rawJson keeps the source text.
 */
public final class AdInfo implements Serializable {
    private String brief;
    private String clickUrl;
    private String content;
    private String fileSize;
    private String fileUrl;
    private String iconUrl;
    private String imageUrl;
    private String monitorUrl;
    private String pkg;
    /**
     * Fields without a JSON key here keep these initial values.
     */
    private List list = new ArrayList();
    private String title;
    private String tip1;
    private String tip2;
    private String token = "";
    private long time = 0L;
    private long lastUpdate = 0L;
    private int shownFlag = 0;
    private int positionFlag = 2;
    private int ownFlag = 0;
    private int clickFlag = 1;
    private int userFlag = 0;
    private int adType = 0;
    private int adCodeId = 0;
    private int type = 0;
    private boolean enabled = false;
    private int flag = 0;
    private String rawJson;

    public AdInfo() {
    }

    public AdInfo(String paramString) {
        try {
            // Set before parsing, so rawJson holds the input even when the parse fails.
            this.rawJson = paramString;
            // A parse failure is printed and leaves every later field at its initial value.
            // Content, pkg and the other strings stay null, while token stays empty.
            JSONObject localJSONObject = new JSONObject(paramString);
            // optString returns the default when the key is missing. A JSON null comes back as the
            // text "null".
            String str1 = localJSONObject.optString("c_ontent", "");
            this.content = str1;
            String str2 = localJSONObject.optString("p_kg", "");
            this.pkg = str2;
            String str3 = localJSONObject.optString("i_conurl", "");
            this.iconUrl = str3;
            String str4 = localJSONObject.optString("t_itle", "");
            this.title = str4;
            String str5 = localJSONObject.optString("f_ilesize", "");
            this.fileSize = str5;
            String str6 = localJSONObject.optString("f_ileurl", "");
            this.fileUrl = str6;
            String str7 = localJSONObject.optString("i_mgurl", "");
            this.imageUrl = str7;
            // optInt falls back to the default when the key is missing or not numeric. Numeric
            // strings such as "3" are converted.
            int i = localJSONObject.optInt("p_ositionflag", 2);
            this.positionFlag = i;
            int j = localJSONObject.optInt("d_ownflag", 0);
            this.ownFlag = j;
            int k = localJSONObject.optInt("c_lickflag", 1);
            this.clickFlag = k;
            // A missing key gives 1 here, while the no-argument constructor leaves userFlag at 0.
            int l = localJSONObject.optInt("u_serflag", 1);
            this.userFlag = l;
            int i1 = localJSONObject.optInt("a_dtype", 0);
            this.adType = i1;
            int i2 = localJSONObject.optInt("a_dcodeid", 0);
            this.adCodeId = i2;
            String str8 = localJSONObject.optString("c_lickurl", "");
            this.clickUrl = str8;
            String str9 = localJSONObject.optString("t_oken", "");
            this.token = str9;
            String str10 = localJSONObject.optString("b_rief", "");
            this.brief = str10;
            String str11 = localJSONObject.optString("t_ip1", "");
            this.tip1 = str11;
            String str12 = localJSONObject.optString("t_ip2", "");
            this.tip2 = str12;
            int i3 = localJSONObject.optInt("t_ype", 0);
            this.type = i3;
            // optLong takes the key "t_ime"; it follows the same fallback rules as optInt.
            long l1 = localJSONObject.optLong("t_ime", 0L);
            this.time = l1;
            int i4 = localJSONObject.optInt("d_flag", 0);
            this.flag = i4;
            String str13 = localJSONObject.optString("m_onitorurl", "");
            this.monitorUrl = str13;
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public final String getMonitorUrl() {
        return this.monitorUrl;
    }

    public final int getClickFlag() {
        return this.clickFlag;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getFileSize() {
        return this.fileSize;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final String getContent() {
        return this.content;
    }

    public final void markShown() {
        this.shownFlag = 1;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getAdType() {
        return this.adType;
    }

    public final int getUserFlag() {
        return this.userFlag;
    }

    public final int getOwnFlag() {
        return this.ownFlag;
    }

    public final int getPositionFlag() {
        return this.positionFlag;
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getRawJson() {
        return this.rawJson;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

}

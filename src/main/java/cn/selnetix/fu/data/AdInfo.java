/*
 * Holds one ad record built from a JSON object text, and keeps that text as given for getRawJson.
 * The JSON constructor fills the fields through optString, optInt and optLong, so a missing key
 * gives the default passed in that call instead of an exception. The no-argument constructor
 * leaves every field at its initialiser. After construction, markShown is the only method that
 * changes state; the others read fields.
 */
package cn.selnetix.fu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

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
    private List list = new ArrayList();
    private String title;
    private String tip1;
    private String tip2;
    /**
     * token starts as the empty string, while the other String fields start as null, so getToken
     * on a no-argument instance returns "" and getTitle returns null.
     */
    private String token = "";
    private long time = 0L;
    private long lastUpdate = 0L;
    private int shownFlag = 0;
    /**
     * These initial values apply only to the no-argument constructor; the JSON constructor passes
     * its own defaults, which for userFlag is 1 rather than 0.
     */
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

    public AdInfo(String jsonText) {
        try {
            // Assigned before parsing, so when the text is not a valid JSON object and the
            // JSONObject constructor throws, rawJson still holds the text and every other field
            // keeps its initial value.
            this.rawJson = jsonText;
            JSONObject json = new JSONObject(jsonText);
            this.content = json.optString("c_ontent", "");
            this.pkg = json.optString("p_kg", "");
            this.iconUrl = json.optString("i_conurl", "");
            this.title = json.optString("t_itle", "");
            this.fileSize = json.optString("f_ilesize", "");
            this.fileUrl = json.optString("f_ileurl", "");
            this.imageUrl = json.optString("i_mgurl", "");
            // A missing key gives positionFlag 2, clickFlag 1 and userFlag 1; the other numeric
            // fields default to 0 and the string fields default to "".
            this.positionFlag = json.optInt("p_ositionflag", 2);
            this.ownFlag = json.optInt("d_ownflag", 0);
            this.clickFlag = json.optInt("c_lickflag", 1);
            this.userFlag = json.optInt("u_serflag", 1);
            this.adType = json.optInt("a_dtype", 0);
            this.adCodeId = json.optInt("a_dcodeid", 0);
            this.clickUrl = json.optString("c_lickurl", "");
            this.token = json.optString("t_oken", "");
            this.brief = json.optString("b_rief", "");
            this.tip1 = json.optString("t_ip1", "");
            this.tip2 = json.optString("t_ip2", "");
            this.type = json.optInt("t_ype", 0);
            // optLong keeps the full 64-bit value, whereas the other numeric keys are read as int.
            this.time = json.optLong("t_ime", 0L);
            this.flag = json.optInt("d_flag", 0);
            this.monitorUrl = json.optString("m_onitorurl", "");
            return;
        } catch (Exception e) {
            e.printStackTrace();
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
        // Nothing in this class sets shownFlag back to 0.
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

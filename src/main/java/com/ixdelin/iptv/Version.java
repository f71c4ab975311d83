/*
 * Holds a version's tag, version string, file path and temporary path, along with its download
 * state and a count of failed download attempts.
 */
package com.ixdelin.iptv;

public class Version {
    /**
     * These four constants are the states kept in flag, numbered 0 to 3; setFlag stores any int
     * without checking it against them.
     */
    static final int Flag_Done = 2;
    static final int Flag_Downloading = 1;
    static final int Flag_Fail = 3;
    static final int Flag_notdown = 0;
    /**
     * Only increase_fail changes this count, adding one per call, and no method resets it.
     */
    private int fail_ct = 0;
    /**
     * A new instance starts in the not-downloaded state, 0.
     */
    private int flag = Flag_notdown;
    private String path;
    private String tag;
    private String tmpPath;
    private String ver;

    public String getTag() {
        return this.tag;
    }

    public String getVer() {
        return this.ver;
    }

    public String getPath() {
        return this.path;
    }

    public int getFlag() {
        return this.flag;
    }

    public String getTmpPath() {
        return this.tmpPath;
    }

    public void setTag(String tg) {
        this.tag = tg;
    }

    public void setVer(String vr) {
        this.ver = vr;
    }

    public void setPath(String pt) {
        this.path = pt;
    }

    public void setFlag(int fg) {
        this.flag = fg;
    }

    public void setTmpPath(String tmpPt) {
        this.tmpPath = tmpPt;
    }

    public void increase_fail() {
        this.fail_ct++;
    }

    public int getdownloadfailcount() {
        return this.fail_ct;
    }

    // Copies everything except the download failure count.
    public void Clone(Version obj) {
        this.tag = obj.getTag();
        this.ver = obj.getVer();
        this.path = obj.getPath();
        this.flag = obj.getFlag();
        this.tmpPath = obj.getTmpPath();
    }
}

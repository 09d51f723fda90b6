package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket (the user's problem) as the CS server sends it: the problem text and up to three
 * picture file names (under css/sdk/ of the OSS url; empty = no picture).
 */
public class ProblemInfo {

    @SerializedName("id")
    private int id;

    @SerializedName("problem")
    private String problem;

    @SerializedName("pic1")
    private String pic1;

    @SerializedName("pic2")
    private String pic2;

    @SerializedName("pic3")
    private String pic3;

    /** seconds since 1970 */
    @SerializedName("create_time")
    private long createTime;

    public int getId() {
        return id;
    }

    public String getProblem() {
        return problem;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    @Override
    public String toString() {
        return "ProblemInfo{id=" + id + ", problem='" + problem + "', pic1='" + pic1 + "', pic2='" + pic2
                + "', pic3='" + pic3 + "', createTime=" + createTime + '}';
    }
}

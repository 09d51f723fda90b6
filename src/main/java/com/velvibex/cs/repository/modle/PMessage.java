package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message of a ticket, as the CS server sends it.
 * typeId 1 = written by the user, any other value (2) = written by the staff.
 * message is a JSON text {"t": type, "m": content}: t 1 = plain text, t 2 = picture file name
 * (user pictures under css/sdk/, staff pictures under css/backend/ of the OSS url).
 */
public class PMessage {

    @SerializedName("id")
    private int id;

    @SerializedName("problem_id")
    private int problemId;

    @SerializedName("type_id")
    private int typeId;

    @SerializedName("message")
    private String message;

    /** 1 = read by the user, 0 = unread (only staff messages can be unread) */
    @SerializedName("is_read")
    private int isRead;

    /** seconds since 1970 */
    @SerializedName("create_time")
    private long createTime;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PMessage{id=" + id + ", problemId=" + problemId + ", typeId=" + typeId
                + ", message='" + message + "', isRead=" + isRead + ", createTime=" + createTime + '}';
    }
}

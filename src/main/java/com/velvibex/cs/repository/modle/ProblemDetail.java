package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One ticket of the user as the CS server's problem list sends it: the problem, its messages
 * (oldest first) and how many staff messages the user has not read yet.
 */
public class ProblemDetail {

    @SerializedName("problem_info")
    private ProblemInfo problemInfo;

    @SerializedName("unread_count")
    private int unreadCount;

    @SerializedName("messages")
    private List<PMessage> messages;

    public ProblemInfo getProblemInfo() {
        return problemInfo;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<PMessage> getMessages() {
        return messages == null ? new ArrayList<PMessage>() : messages;
    }

    /**
     * The chat rows of this ticket: the problem first, then its messages in order.
     */
    public List<ProblemAndMsg> toRows() {
        List<ProblemAndMsg> rows = new ArrayList<>();
        if (problemInfo != null) {
            rows.add(new ProblemAndMsg(problemInfo));
        }
        for (PMessage message : getMessages()) {
            if (message != null) {
                rows.add(new ProblemAndMsg(message));
            }
        }
        return rows;
    }
}

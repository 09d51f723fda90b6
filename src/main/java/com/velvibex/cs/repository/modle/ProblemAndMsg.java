package com.velvibex.cs.repository.modle;

/**
 * One row of the chat list: either the ticket's problem (problemInfo) or one of its messages
 * (pMessage). The chat adapter shows a problem row as a user bubble with its pictures.
 */
public class ProblemAndMsg {

    private ProblemInfo problemInfo;
    private PMessage pMessage;

    public ProblemAndMsg(ProblemInfo problemInfo) {
        this.problemInfo = problemInfo;
    }

    public ProblemAndMsg(PMessage pMessage) {
        this.pMessage = pMessage;
    }

    public ProblemInfo getProblemInfo() {
        return problemInfo;
    }

    public PMessage getpMessage() {
        return pMessage;
    }
}

// Stand-in for the SDK's servers (stub SDK server): the mail the servers send, in order. A mail's link is
// served by the same server; the tester opens it as the player's browser would.
package com.pelnera.stub.server;

import java.util.ArrayList;
import java.util.List;

public final class Outbox {

    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;
        /** the link to open, null for a mail that carries a code */
        public final String link;

        Mail(String to, String subject, String body, String link) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.link = link;
        }
    }

    private final List<Mail> mails = new ArrayList<>();

    synchronized void send(String to, String subject, String body, String link) {
        mails.add(new Mail(to, subject, body, link));
    }

    public synchronized List<Mail> all() {
        return new ArrayList<>(mails);
    }

    public synchronized int size() {
        return mails.size();
    }

    /** the latest mail, null when there is none */
    public synchronized Mail last() {
        return mails.isEmpty() ? null : mails.get(mails.size() - 1);
    }

    /** the latest mail to this address, null when there is none */
    public synchronized Mail lastTo(String to) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equals(to)) {
                return mails.get(i);
            }
        }
        return null;
    }
}

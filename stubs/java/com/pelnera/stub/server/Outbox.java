// Stand-in for the SDK's servers (stub SDK server): the mail the servers would send.
package com.pelnera.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Every mail the stub server "sends", in order. A mail's link (if any) is an absolute
 * http://127.0.0.1:port/... URL served by the same server; the tester opens it with an HTTP GET
 * (StubServer.openLink).
 */
public final class Outbox {

    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;
        /** the link to open, null for mails that carry a code instead */
        public final String link;

        Mail(String to, String subject, String body, String link) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.link = link;
        }

        public String getTo() {
            return to;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            return "Mail{to=" + to + ", subject=" + subject + ", body=" + body + ", link=" + link + "}";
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

    /** the latest mail to this address (case-insensitive), null when there is none */
    public synchronized Mail lastTo(String to) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equalsIgnoreCase(to)) {
                return mails.get(i);
            }
        }
        return null;
    }

    public synchronized void clear() {
        mails.clear();
    }
}

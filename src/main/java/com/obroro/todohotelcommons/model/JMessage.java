/*
 * Holds a chat message between two users, with its delivery status and time.
 */
package com.obroro.todohotelcommons.model;

public class JMessage {

    public enum Status {
        /**
         * The values 1, 2 and 3 keep the order of a message's life, from sent to received to read.
         */
        SENT(1), RECEIVED(2), READ(3);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Long id;
    /** Id dado pelo aparelho que escreveu a mensagem. */
    private String clientId;
    private JUser userFrom;
    private JUser userTo;
    private String message;
    private Status status;
    private long date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public JUser getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(JUser userFrom) {
        this.userFrom = userFrom;
    }

    public JUser getUserTo() {
        return userTo;
    }

    public void setUserTo(JUser userTo) {
        this.userTo = userTo;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    /**
     * The date is in epoch milliseconds.
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @return uma copia sem id, para ser gravada como outra mensagem.
     */
    public JMessage getClone() {
        // The id is left null while clientId is kept, so the copy can still be matched by the
        // device that sent it.
        JMessage clone = new JMessage();
        clone.clientId = clientId;
        // The user objects are shared with this message, not copied.
        clone.userFrom = userFrom;
        clone.userTo = userTo;
        clone.message = message;
        clone.status = status;
        clone.date = date;
        return clone;
    }
}

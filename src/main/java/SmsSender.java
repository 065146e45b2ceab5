/*
 * Sends one SMS text message through the Java ME wireless messaging API, using a single shared
 * instance. Callers get the instance, call send to store the destination and text, and then call
 * run to open an sms connection and transmit. The outcome is reported through the static flags
 * sent, failed and running, which the synchronized checkers read.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    // Fields
    private String message;
    public static boolean sent;
    public static boolean failed;
    private String url;
    private static SmsSender instance; // Singleton pattern
    public static boolean running = false;

    // Singleton accessor
    public static SmsSender getInstance() {
        // Each later call reuses the same object and resets its url, message and flags, so
        // anything stored earlier is discarded.
        if (instance == null) {
            instance = new SmsSender();
        } else {
            instance.reset();
        }
        return instance;
    }

    // Private constructor
    private SmsSender() {
        reset();
    }

    // Prepare to send SMS
    public final synchronized void send(String phone, String msg) {
        this.url = "sms://" + phone;
        // A null or empty text is replaced by a warning so that a payload is always set.
        if (msg == null || msg.equals("")) {
            msg = "[WARN] Error formatted message!";
        }
        this.message = msg;
        sent = false;
        failed = false;
    }

    // Send SMS in run()
    public final void run() {
        running = true;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(this.url);
            TextMessage txt = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txt.setPayloadText(this.message);
            conn.send(txt);
            sent = true;
        } catch (Exception e) {
            // Any exception from open, the casts or send lands here and sets failed, while sent
            // stays false.
            failed = true;
            e.printStackTrace();
        } finally {
            // running is cleared before the connection is closed, so it can read false while close
            // is still in progress.
            running = false;
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Reset state
    public final void reset() {
        sent = false;
        failed = false;
        this.url = null;
        this.message = null;
    }

    // Static status checkers
    public static synchronized boolean isSent() {
        return sent;
    }

    public static synchronized boolean isFailed() {
        return failed;
    }
}

/*
 * Holds one message string, fixed at construction and read back through getMessage.
 */
package ot.themworld_smartphone.event;

public class PushNotificationEvent {
    
    private String message;

    public PushNotificationEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}

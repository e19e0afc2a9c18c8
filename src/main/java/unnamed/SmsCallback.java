package unnamed;

/**
 * Implemented by SmsSender. Nothing in the program calls its getState, onSmsEvent or getStatus,
 * so the type declares no member.
 */
public interface SmsCallback {
}

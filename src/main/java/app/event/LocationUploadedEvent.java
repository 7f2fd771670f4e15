package app.event;

/**
 * Posted on the EventBus after the device location was sent to the server, so lists that sort by
 * distance can reload.
 */
public class LocationUploadedEvent {
}

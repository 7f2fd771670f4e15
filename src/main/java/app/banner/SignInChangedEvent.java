package app.banner;

/**
 * Posted on the EventBus after the daily sign-in was confirmed, so the home tab reloads its
 * sign-in button.
 */
public class SignInChangedEvent {
}

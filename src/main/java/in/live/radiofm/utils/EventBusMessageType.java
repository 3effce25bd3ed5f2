package in.live.radiofm.utils;

/**
 * The event posted on the EventBus; subscribers switch on its type. Types in use: 2100 the
 * favourites or the current station changed, 2200 the playing state changed.
 */
public class EventBusMessageType {

    private final int mEventType;

    public EventBusMessageType(int eventType) {
        this.mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}

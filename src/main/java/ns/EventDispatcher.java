package ns;

import org.greenrobot.eventbus.EventBus;

public class EventDispatcher {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}

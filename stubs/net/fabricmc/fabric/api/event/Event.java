package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Fabric API's Event: the registered listeners, which the host calls in order.
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric's Event offers invoker(), not a listener list.
     */
    public List<T> listeners() {
        return Collections.unmodifiableList(listeners);
    }
}

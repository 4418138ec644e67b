package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Stand-in for Cobblemon's event observable: subscribers, and posting an event to them.
public class EventObservable<T> {
    private final List<Consumer<T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<T> subscriber) {
        subscribers.add(subscriber);
    }

    public T post(T event) {
        for (Consumer<T> subscriber : subscribers) {
            subscriber.accept(event);
        }
        return event;
    }
}

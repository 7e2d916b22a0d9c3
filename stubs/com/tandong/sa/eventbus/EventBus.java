// Stand-in for SmartAndroid's EventBus (com.tandong.sa.eventbus), not served on Maven Central: delivers posted events to public onEvent methods of registered objects.
package com.tandong.sa.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * post(event) calls, on the posting thread, every public one-argument method named onEvent of
 * each registered object whose parameter type accepts the event.
 */
public class EventBus {
    private static EventBus defaultInstance;

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getName().equals("onEvent") && params.length == 1
                        && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}

/*
 * Stand-in for Flutter's engine messenger (Flutter's engine can't be had here): it keeps the
 * handler that each channel registers under the channel's name, so a host can reach it.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Object handler) {
        // Only stores the handler; unlike Flutter's messenger, nothing ever delivers a message to
        // it.
        handlers.put(channel, handler);
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}

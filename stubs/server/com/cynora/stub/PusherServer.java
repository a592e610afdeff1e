/*
 * Stand-in for the Pusher service that the app's live screen subscribes to, for tests and local
 * runs: a WebSocket server speaking the Pusher client protocol (version 5) on 127.0.0.1, built on
 * the WebSocket server of the Pusher client's own java-websocket. Any app key is accepted; the
 * API stand-in triggers the events on public channels.
 */
package com.cynora.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class PusherServer extends WebSocketServer {

    private final Gson gson = new Gson();
    private final AtomicInteger sockets = new AtomicInteger();
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();

    PusherServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Starts listening and returns once the port is bound. */
    PusherServer listen() {
        start();
        while (getPort() <= 0)
            Thread.onSpinWait();
        return this;
    }

    /** Sends the event, its data as a JSON string as the protocol has it, to the channel's subscribers. */
    void trigger(String channel, String event, JsonObject data) {
        channels.forEach((socket, subscribed) -> {
            if (subscribed.contains(channel))
                socket.send(message(event, channel, data));
        });
    }

    private String message(String event, String channel, JsonObject data) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        if (channel != null)
            m.addProperty("channel", channel);
        m.addProperty("data", gson.toJson(data));
        return gson.toJson(m);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        channels.put(socket, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", sockets.incrementAndGet() + "." + System.nanoTime() % 1000000);
        data.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, data));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject m = gson.fromJson(text, JsonObject.class);
        String event = m.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            socket.send(message("pusher:pong", null, new JsonObject()));
        } else if (event.equals("pusher:subscribe")) {
            String channel = m.getAsJsonObject("data").get("channel").getAsString();
            channels.get(socket).add(channel);
            socket.send(message("pusher_internal:subscription_succeeded", channel, new JsonObject()));
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        channels.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }
}

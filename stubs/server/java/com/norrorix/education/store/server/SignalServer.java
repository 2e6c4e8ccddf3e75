/*
 * Stand-in for the live class's socket.io signalling server (signal.videoclass.example:3010), which can't be
 * had here. Built on netty-socketio (it speaks the protocol socket.io-client 1.0.0 speaks). It joins each
 * client to the room of its __join (the uid/room of the connect query when the packet lacks them) and relays
 * the events between the peers of a room: _peers to the joiner, _new_peer to the others, __offer/__answer/
 * __ice_candidate/__synchronize to the addressed peer, __msg (the class's MessagePacket commands) to the
 * others of the room, _remove_peer on __remove_peer or disconnect. It runs no STUN/TURN, so _ice_servers
 * answers an empty list. Start alone: see the README (the app: -Dstore.signal=<its url>).
 */
package com.norrorix.education.store.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Relays socket.io signalling events among clients grouped by room, keeping two maps under the
 * instance lock: rooms maps a room to its members by user id in join order, and sessions maps a
 * socket session to its member so later events can find the sender. start binds to a free port
 * when given 0, listens on loopback only, and registers the listeners before starting. join first
 * drops any earlier member with the same uid, sends the joiner the info of the others, then
 * announces it to them and records it; a rejoin without info reuses the earlier info. Events from
 * a session that never joined are dropped, and the last member to leave removes its room.
 */
public class SignalServer {

    /** One joined client: its room, user id and the info it joined with. */
    private static class Member {
        SocketIOClient client;
        String room;
        String uid;
        Map<String, Object> info;
    }

    private SocketIOServer io;
    private int port;
    /** room -> uid -> member */
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    /** session -> member */
    private final Map<UUID, Member> sessions = new HashMap<>();

    public static SignalServer start(int port) throws IOException {
        SignalServer s = new SignalServer();
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        s.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        s.io = new SocketIOServer(config);
        s.listen();
        s.io.start();
        return s;
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        io.stop();
    }

    /** The user ids now in a room (for tests and the console). */
    public synchronized List<String> members(String room) {
        Map<String, Member> m = rooms.get(room);
        return m == null ? new ArrayList<String>() : new ArrayList<>(m.keySet());
    }

    @SuppressWarnings("rawtypes")
    private void listen() {
        io.addEventListener("__ice_servers", Map.class, (client, data, ack) -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("iceServers", new ArrayList<Object>());
            client.sendEvent("_ice_servers", answer);
        });
        io.addEventListener("__join", Map.class, (client, data, ack) -> join(client, str(data.get("room")), map(data.get("info"))));
        io.addEventListener("__join_room", Map.class, (client, data, ack) -> join(client, str(data.get("room")), null));
        io.addEventListener("__offer", Map.class, (client, data, ack) -> toPeer(client, "_offer", data));
        io.addEventListener("__answer", Map.class, (client, data, ack) -> toPeer(client, "_answer", data));
        io.addEventListener("__ice_candidate", Map.class, (client, data, ack) -> toPeer(client, "_ice_candidate", data));
        io.addEventListener("__synchronize", Map.class, (client, data, ack) -> toPeer(client, "_synchronize", data));
        io.addEventListener("__msg", Map.class, (client, data, ack) -> toRoom(client, "_msg", data));
        io.addEventListener("__remove_peer", Map.class, (client, data, ack) -> leave(client));
        io.addDisconnectListener(this::leave);
    }

    private synchronized void join(SocketIOClient client, String room, Map<String, Object> info) {
        String uid = info != null ? str(info.get("id")) : "";
        if (uid.isEmpty()) {
            uid = str(client.getHandshakeData().getSingleUrlParam("uid"));
        }
        if (room.isEmpty()) {
            room = str(client.getHandshakeData().getSingleUrlParam("room"));
        }
        Map<String, Member> members = rooms.get(room);
        if (members == null) {
            members = new LinkedHashMap<>();
            rooms.put(room, members);
        }
        Member old = members.get(uid);
        if (info == null) {
            // __join_room after a reconnect: the info the user joined with before
            info = old != null ? old.info : new LinkedHashMap<String, Object>();
            info.put("id", uid);
        }
        if (old != null && old.client != client) {
            sessions.remove(old.client.getSessionId());
        }
        Member me = new Member();
        me.client = client;
        me.room = room;
        me.uid = uid;
        me.info = info;
        members.remove(uid);

        List<Object> connections = new ArrayList<>();
        for (Member m : members.values()) {
            connections.add(m.info);
        }
        Map<String, Object> peers = new LinkedHashMap<>();
        peers.put("you", uid);
        peers.put("connections", connections);
        client.sendEvent("_peers", peers);

        Map<String, Object> newPeer = new LinkedHashMap<>();
        newPeer.put("info", info);
        newPeer.put("server", 0);
        for (Member m : members.values()) {
            m.client.sendEvent("_new_peer", newPeer);
        }
        members.put(uid, me);
        sessions.put(client.getSessionId(), me);
        System.out.println("[signal] " + uid + " joined room " + room + " (" + members.size() + " in room)");
    }

    /** To the peer named by "to" in the sender's room; without "to", to the others of the room. */
    private synchronized void toPeer(SocketIOClient client, String event, Map<String, Object> data) {
        Member me = sessions.get(client.getSessionId());
        if (me == null) {
            return;
        }
        if (str(data.get("from")).isEmpty()) {
            data.put("from", me.uid);
        }
        String to = str(data.get("to"));
        if (to.isEmpty()) {
            toRoom(client, event, data);
            return;
        }
        Member peer = rooms.get(me.room).get(to);
        if (peer != null) {
            peer.client.sendEvent(event, data);
        }
    }

    /** To every other member of the sender's room, marked with the sender's id. */
    private synchronized void toRoom(SocketIOClient client, String event, Map<String, Object> data) {
        Member me = sessions.get(client.getSessionId());
        if (me == null) {
            return;
        }
        data.put("from", me.uid);
        for (Member m : rooms.get(me.room).values()) {
            if (m != me) {
                m.client.sendEvent(event, data);
            }
        }
    }

    private synchronized void leave(SocketIOClient client) {
        Member me = sessions.remove(client.getSessionId());
        if (me == null) {
            return;
        }
        Map<String, Member> members = rooms.get(me.room);
        members.remove(me.uid);
        Map<String, Object> gone = new LinkedHashMap<>();
        gone.put("id", me.uid);
        for (Member m : members.values()) {
            m.client.sendEvent("_remove_peer", gone);
        }
        if (members.isEmpty()) {
            rooms.remove(me.room);
        }
        System.out.println("[signal] " + me.uid + " left room " + me.room);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3010;
        SignalServer s = start(port);
        System.out.println("[signal] signalling stand-in on " + s.url() + "  (the app: -Dstore.signal=" + s.url() + ")");
    }
}

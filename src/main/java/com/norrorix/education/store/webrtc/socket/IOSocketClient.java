/*
 * Wraps a Socket.IO connection that carries WebRTC signaling for a classroom room and turns server
 * events into calls on the AppRTCClient.SignalingEvents callback. connectToRoom stores the
 * parameters and runs startCall on a private handler thread, which registers every listener and
 * connects. Joining takes a fixed handshake: on first connect the client asks for ICE servers, and
 * only when the server answers with them does it send the join request. All outgoing messages
 * except the exit notice go through sendMessage, which posts the emit to that same handler thread,
 * so they run after startCall has assigned the socket.
 */
package com.norrorix.education.store.webrtc.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.norrorix.education.store.webrtc.apprtc.AppRTCClient;

import okhttp3.OkHttpClient;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 通讯客户端
 */
public class IOSocketClient {
    private final static String TAG = "IOSocketClient";
    private AppRTCClient.SignalingEvents events;//UI回调接口
    /**
     * Volatile because startCall writes it on the handler thread while exitRoom and socketClose
     * read it from the caller's thread.
     */
    private volatile Socket client;//通讯客户端
    private AppRTCClient.RoomConnectionParameters connectionParameters;//sdk接入基本参数信息
    /**
     * A single background thread that runs socket setup and every queued emit in posting order.
     */
    private final Handler handler;//线程

    public IOSocketClient(AppRTCClient.SignalingEvents events) {
        this.events = events;
        // The thread is started here and not quit anywhere in this class.
        HandlerThread thread = new HandlerThread("IOSocketClient");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Registered with once, so only the first connect starts the handshake; reconnects take the
     * reconnect listener path instead.
     */
    private Emitter.Listener connectListener = is -> {
        ice_servers();
        Log.d("www.videoclass.example__SocketLog", "连接成功");
    };//通讯链接，其中参数【is】作为回调函数的返回值
    private Emitter.Listener _peersListener = is -> {
        try {
            // A payload that is not a JSONObject throws a ClassCastException, which is caught, so
            // the event is dropped with no callback.
            JSONObject object = (JSONObject) is[0];
            if (object != null) {
                events.onGetPeers(object);
            }
        } catch (Exception e) {

        }
    };//房间内用户列表
    private Emitter.Listener _new_peerListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            JSONObject info = object.getJSONObject("info");
            // The fourth argument is true when a non-empty platform is present, e.g. platform
            // "ios" gives true and a missing platform gives false; a missing server field gives 0.
            events.onGetNewPeer(
                    info.optString("id"),
                    info.optString("name"),
                    info.optString("identity"),
                    !info.optString("platform", "").isEmpty(),
                    object.optInt("server", 0)
            );
        } catch (Exception e) {

        }
    };//新加入房间用户通知
    private Emitter.Listener _ice_candidateListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            String id = object.getString("from");//远程pid
            // A missing candidate object reaches toJavaCandidate as null and the resulting
            // exception is swallowed, so no candidate is delivered.
            events.onRemoteIceCandidate(toJavaCandidate(object.optJSONObject("candidate")), id);
        } catch (Exception e) {

        }
    };//远程ice
    private Emitter.Listener _remove_peerListener = is -> {
        try {
            String id = ((JSONObject) is[0]).optString("id");
            events.onChannelClose(id);
        } catch (Exception e) {

        }
    };//对方离开房间
    private Emitter.Listener _offerListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            // optJSONObject returns null when sdp is absent, so the getString below throws and the
            // offer is silently dropped.
            JSONObject sdpInfo = object.optJSONObject("sdp");
            String id = object.optString("from");
            // The type is fixed by the event name, not read from the payload's own type field.
            String type = "offer";
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpInfo.getString("sdp"));//设置sdp
            events.onRemoteDescription(sdp, id, type);
        } catch (Exception e) {

        }
    };//请求链接sdp
    private Emitter.Listener _answerListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            // Unlike the offer path, a missing sdp or from throws here directly; either way the
            // answer is dropped.
            JSONObject sdpInfo = object.getJSONObject("sdp");
            String id = object.getString("from");
            String type = "answer";
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpInfo.getString("sdp"));//设置sdp
            events.onRemoteDescription(sdp, id, type);
        } catch (Exception e) {

        }
    };//回应链接sdp
    private Emitter.Listener _synchronizeListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            events.onSynchronizeData(object);
        } catch (Exception e) {

        }
    };//同步数据
    private Emitter.Listener _ice_serversListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            events.onSetIceServers(object);
            // Joining waits for the ICE server list so the callback has it before any peers are
            // announced.
            register();
        } catch (Exception e) {
            Log.d("www.videoclass.example__SocketLog", e.toString());
        }
    };//ice_servers
    private Emitter.Listener _servers_changeListener = is -> {
        // The event arguments are ignored; the callback only signals that a line switch has begun.
        events.onStartChangeLine();//开始切换线路
    };//切换线路
    private Emitter.Listener _msgListener = is -> {
        try {
            JSONObject object = (JSONObject) is[0];
            events.onPacketMessage(object.optString("from"), object.toString());
        } catch (Exception e) {

        }
    };//课堂消息
    private Emitter.Listener connectingListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "正在连接");
    };
    private Emitter.Listener disconnectListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "断开连接");
    };
    private Emitter.Listener connect_failedListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "连接失败");
    };
    private Emitter.Listener errorListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "错误发生，并且无法被其他事件类型所处理");
    };
    private Emitter.Listener reconnect_failedListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "重连失败");
    };
    private Emitter.Listener reconnectListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "成功重连");
        // After a reconnect the server-side room membership is restored with __join_room instead
        // of repeating the ICE handshake.
        JSONObject object = new JSONObject();
        try {
            object.put("room", connectionParameters.roomId);
            sendMessage("__join_room", object);
        } catch (Exception e) {

        }
    };
    private Emitter.Listener reconnectingListener = is -> {
        Log.d("www.videoclass.example__SocketLog", "正在重连");
    };

    private void startCall() {
        try {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .build();
            // These calls also change the library-wide defaults, not just this socket's options.
            IO.setDefaultOkHttpWebSocketFactory(httpClient);
            IO.setDefaultOkHttpCallFactory(httpClient);

            IO.Options options = new IO.Options();
            options.callFactory = httpClient;
            options.webSocketFactory = httpClient;
            // forceNew makes Socket.IO build a separate manager instead of reusing one cached for
            // the same URL.
            options.forceNew = true;
            // For userId 42 and roomId "abc" the query becomes "uid=42&room=abc"; values are
            // inserted without encoding.
            options.query = "uid=" + connectionParameters.userId + "&room=" + connectionParameters.roomId;

            client = IO.socket(connectionParameters.roomUrl, options);//构造一个新socket
            client.once(Socket.EVENT_CONNECT, connectListener);//成功连接时调用，event：通道名称，listener：回调函数

            //监听事件
            client.on("connecting", connectingListener);
            client.on("disconnect", disconnectListener);
            client.on("connect_failed", connect_failedListener);
            client.on("error", errorListener);
            client.on("reconnect_failed", reconnect_failedListener);
            client.on("reconnect", reconnectListener);
            client.on("reconnecting", reconnectingListener);

            client.on("_peers", _peersListener);
            client.on("_new_peer", _new_peerListener);
            client.on("_ice_candidate", _ice_candidateListener);
            client.on("_remove_peer", _remove_peerListener);
            client.on("_offer", _offerListener);
            client.on("_answer", _answerListener);
            client.on("_synchronize", _synchronizeListener);
            client.on("_ice_servers", _ice_serversListener);
            client.on("_servers_change", _servers_changeListener);
            client.on("_msg", _msgListener);
            // Listeners are all attached before connect so no early server event is missed.
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 链接房间
     */
    public void connectToRoom(AppRTCClient.RoomConnectionParameters connectionParameters) {
        // Stored before posting because startCall and later senders read these parameters from the
        // handler thread.
        this.connectionParameters = connectionParameters;
        handler.post(new Runnable() {
            @Override
            public void run() {
                startCall();
            }
        });
    }

    /**
     * 获取ice_servers
     */
    public void ice_servers() {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // The server gets an empty data object; its reply arrives as _ice_servers.
            object.put("data", data);
            sendMessage("__ice_servers", object);
        } catch (JSONException e) {
        }
    }

    /**
     * 加入房间
     */
    public void register() {
        try {
            JSONObject object = new JSONObject();
            JSONObject info = new JSONObject();
            object.put("room", connectionParameters.roomId);
            info.put("name", connectionParameters.userName);
            info.put("identity", connectionParameters.identity);
            // The id is sent as a string even though other messages send userId unconverted.
            info.put("id", String.valueOf(connectionParameters.userId));
            object.put("info", info);
            sendMessage("__join", object);
        } catch (JSONException e) {

        }
    }

    /**
     * 发送数据
     */
    public void sendSyncData(JSONObject object) {
        try {
            // Reparsing the text builds a new object, so later changes by the caller do not alter
            // the queued message.
            sendMessage("__synchronize", new JSONObject(object.toString()));
        } catch (Exception e) {

        }
    }

    /**
     * 发往远端offer-sdp
     */
    public void sendOfferSdp(SessionDescription sdp, String pid) {
        try {
            JSONObject sdpInfo = new JSONObject();
            JSONObject message = new JSONObject();
            sdpInfo.put("type", "offer");
            sdpInfo.put("sdp", sdp.description);
            message.put("sdp", sdpInfo);

            message.put("to", pid);
            // from carries the local userId and to the remote peer id, matching the from field
            // that incoming offers are read by.
            message.put("from", connectionParameters.userId);
            sendMessage("__offer", message);
        } catch (JSONException e) {
        }
    }

    /**
     * 发往远端answer-sdp
     */
    public void sendAnswerSdp(SessionDescription sdp, String pid) {
        try {
            JSONObject sdpInfo = new JSONObject();
            JSONObject message = new JSONObject();
            sdpInfo.put("type", "answer");
            sdpInfo.put("sdp", sdp.description);
            message.put("sdp", sdpInfo);

            message.put("to", pid);
            message.put("from", connectionParameters.userId);
            sendMessage("__answer", message);
        } catch (JSONException e) {
        }
    }

    /**
     * 发往远端ice
     */
    public void sendLocalIceCandidate(IceCandidate candidate, String pid) {
        try {
            JSONObject json = new JSONObject();
            json.put("from", connectionParameters.userId);
            json.put("to", pid);
            json.put("room", connectionParameters.roomId);

            JSONObject candidateInfo = new JSONObject();
            candidateInfo.put("sdpMid", candidate.sdpMid);
            // Field names mirror those that toJavaCandidate reads, so both sides use one candidate
            // format.
            candidateInfo.put("sdpMLineIndex", candidate.sdpMLineIndex);
            candidateInfo.put("sdp", candidate.sdp);

            json.put("candidate", candidateInfo);
            sendMessage("__ice_candidate", json);
        } catch (JSONException e) {

        }
    }

    /**
     * 通知远端移除ice
     */
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, String pid) {
        JSONObject json = new JSONObject();
        // Unlike the other senders, a JSON failure here throws through jsonPut instead of being
        // swallowed.
        jsonPut(json, "type", "remove-candidates");
        JSONArray jsonArray = new JSONArray();
        for (final IceCandidate candidate : candidates) {
            jsonArray.put(toJsonCandidate(candidate, pid));
        }
        jsonPut(json, "candidates", jsonArray);
        sendMessage("__remove-candidates", json);
    }

    private JSONObject toJsonCandidate(final IceCandidate candidate, String pid) {
        JSONObject json = new JSONObject();
        // The IceCandidate object itself is stored under candidate, with its line index repeated
        // under label.
        jsonPut(json, "candidate", candidate);
        jsonPut(json, "to", pid);
        jsonPut(json, "label", candidate.sdpMLineIndex);
        return json;
    }

    /**
     * socket发送消息
     */
    public void sendMessage(final String event, final JSONObject message) {
        if (handler != null) {
            // Posting keeps emits in order with startCall, so a message sent right after
            // connectToRoom is emitted only once the socket exists.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    client.emit(event, message);
                }
            });
        }
    }

    /**
     * json转化为IceCandidate
     */
    IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        // Missing fields fall back to an empty string or 0 rather than throwing.
        return new IceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), json.optString("sdp"));
    }

    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // The checked exception is turned into an unchecked one so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 退出房间并关闭socket
     */
    public void exitRoom() {
        try {
            JSONObject object = new JSONObject();
            object.put("room", connectionParameters.roomId);
            object.put("id", connectionParameters.userId);
            // Copying the volatile field once makes the null check and the emit use the same
            // socket.
            Socket socket = client;
            if (socket != null) {
                // Emitted on the calling thread rather than through handler, then the socket is
                // disconnected at once.
                socket.emit("__remove_peer", object);
            }

            socketClose();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void socketClose() {
        // Does nothing if connectToRoom never ran, since client is still null.
        if (client != null) {
            client.disconnect();
        }
    }


    /**
     * 请求线路切换
     */
    public void selectLine(int server, String room) {
        JSONObject object = new JSONObject();
        try {
            // The server index chosen by the caller is sent with the room so the server can start
            // a line switch, announced back through _servers_change.
            object.put("server", server);
            object.put("room", room);
            sendMessage("__servers_change", object);
        } catch (JSONException e) {

        }
    }
}

/*
 * Implements AppRTCClient by passing each call straight to one IOSocketClient built around the
 * caller's SignalingEvents, so incoming events reach that listener without passing through this
 * class. Only two methods add logic: sendMessage parses the text into a JSON object and sends it
 * under the "__msg" event, and disconnectFromRoom keeps an exit made before the socket exists from
 * throwing.
 */
package com.norrorix.education.store.webrtc.apprtc;

import android.util.Log;

import com.norrorix.education.store.webrtc.socket.IOSocketClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 走 socket.io（IOSocketClient）的信令客户端
 */
public class WebSocketRTCClient implements AppRTCClient {
    private static final String TAG = "WebSocketRTCClient";
    private final IOSocketClient socketClient;

    public WebSocketRTCClient(SignalingEvents events) {
        // The listener goes to the socket client here; this class keeps no reference to it.
        socketClient = new IOSocketClient(events);
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        socketClient.connectToRoom(connectionParameters);
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp, String userId) {
        socketClient.sendOfferSdp(sdp, userId);
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp, String userId) {
        socketClient.sendAnswerSdp(sdp, userId);
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate, String userId) {
        socketClient.sendLocalIceCandidate(candidate, userId);
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates, String userId) {
        socketClient.sendLocalIceCandidateRemovals(candidates, userId);
    }

    @Override
    public void sendSyncData(JSONObject datas) {
        socketClient.sendSyncData(datas);
    }

    @Override
    public void sendMessage(String jsonMessage) {
        try {
            // The string must parse as a JSON object; any other text is only logged and nothing is
            // sent.
            socketClient.sendMessage("__msg", new JSONObject(jsonMessage));
        } catch (JSONException e) {
            Log.d(TAG, "not a message packet: " + jsonMessage);
        }
    }

    @Override
    public void disconnectFromRoom() {
        try {
            // A NullPointerException from the exit is logged instead of thrown, so calling this
            // before connectToRoom does not raise an error.
            socketClient.exitRoom();
        } catch (NullPointerException e) {
            //socket 还没有建立
            Log.d(TAG, "exit before connected");
        }
    }
}

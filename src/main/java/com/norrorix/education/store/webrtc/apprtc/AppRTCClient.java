/*
 * Defines the signaling contract of a classroom call. The caller joins with
 * RoomConnectionParameters, then sends offers, answers, ICE candidates and candidate removals
 * addressed to one member by userId, plus room messages and sync data. Everything coming back from
 * the room, including the member list, ICE servers and remote sdp, arrives through SignalingEvents
 * rather than as return values, keyed by the same member ids.
 */
package com.norrorix.education.store.webrtc.apprtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 课堂信令客户端：进入房间，与房间内的其他成员交换 sdp / ice，转发课堂消息（MessagePacket）和同步数据。
 */
public interface AppRTCClient {

    /**
     * 进入房间所需的参数
     */
    class RoomConnectionParameters {
        public final String roomUrl;   //信令服务器地址
        public final String roomId;
        public final String userId;
        public final String userName;
        public final String identity;

        /**
         * Only stores the values; nothing is checked, so any of them may be null.
         */
        public RoomConnectionParameters(String roomUrl, String roomId, String userId, String userName, String identity) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.userId = userId;
            this.userName = userName;
            this.identity = identity;
        }
    }

    /**
     * Returns nothing; the member list and ICE servers arrive later through onGetPeers and
     * onSetIceServers.
     */
    void connectToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(SessionDescription sdp, String userId);

    void sendAnswerSdp(SessionDescription sdp, String userId);

    void sendLocalIceCandidate(IceCandidate candidate, String userId);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates, String userId);

    /**
     * 把课堂数据（jsonSyncPacket）发给 "to" 指定的成员
     */
    void sendSyncData(JSONObject datas);

    /**
     * 把一条课堂消息（MessagePacket 的 json）发给房间内的其他成员
     */
    void sendMessage(String jsonMessage);

    /**
     * 离开房间并关闭连接
     */
    void disconnectFromRoom();

    /**
     * 信令事件，在 socket 的线程上回调
     */
    interface SignalingEvents {
        /**
         * Should arrive before connections are built if they are to use these servers, because
         * MutiPeerConnectionClient.setIceServers only affects connections created afterwards.
         */
        void onSetIceServers(JSONObject iceServers);

        /**
         * 进入房间后收到的房间内已有成员：{"you":id,"connections":[{"id","name","identity"}...]}
         */
        void onGetPeers(JSONObject usersInfo);

        /**
         * A member who joined after us; userId is the key later used for this member's sdp, ice
         * and close events.
         */
        void onGetNewPeer(String userId, String name, String identity, boolean platform, int server);

        /**
         * The type string is passed alongside the sdp, whose own type field is what
         * MutiPeerConnectionClient checks to decide on an answer.
         */
        void onRemoteDescription(SessionDescription sdp, String userId, String type);

        /**
         * userId picks the connection the candidate belongs to.
         */
        void onRemoteIceCandidate(IceCandidate candidate, String userId);

        /**
         * 成员离开房间
         */
        void onChannelClose(String userId);

        void onSynchronizeData(JSONObject json);

        /**
         * 开始切换线路
         */
        void onStartChangeLine();

        /**
         * 收到房间内成员发来的课堂消息
         */
        void onPacketMessage(String userId, String message);
    }
}

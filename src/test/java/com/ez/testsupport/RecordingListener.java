/*
 * Records every RTCListener callback as one line of text in arrival order, so a test can compare
 * the whole sequence with a list of strings. permissions and lastData keep the latest payloads for
 * tests that check more than a line can show.
 */
package com.ez.testsupport;

import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.basertc.mode.EZRtcSubscribePermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes each event down as "name arg arg ...", in order.
 */
public class RecordingListener implements RTCListener {
    /**
     * Single adds are synchronized, but a reader that copies or iterates must hold the list's
     * lock, as RoomEventsTest.received does.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * These fields are volatile so a value set on a callback thread is seen by the test thread.
     * lastData is written by both onRecvCustomMsg and onPCMData, and the last writer wins.
     */
    public volatile List<EZRtcSubscribePermission> permissions;
    public volatile byte[] lastData;

    private void add(String name, Object... args) {
        // Arguments are appended through String.valueOf, so null prints as null and booleans as
        // true or false. For example, add("onNetworkQuality", "bob", 2, 5) gives onNetworkQuality
        // bob 2 5.
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        events.add(line.toString());
    }

    public boolean has(String event) {
        return events.contains(event);
    }

    @Override
    public void onEnterRoomSuccess() {
        add("onEnterRoomSuccess");
    }

    @Override
    public void onExitRoom(int reason) {
        add("onExitRoom", reason);
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        add("onRemoteUserEnterRoom", userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        add("onRemoteUserLeaveRoom", userId, reason);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int width, int height) {
        add("onFirstRemoteVideoFrame", userId, width, height);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        add("onFirstLocalVideoFrame", width, height);
    }

    @Override
    public void onVolumeEvaluation(ArrayList<RTCConstant.AudioVolumeInfo> volumeInfos, int totalVolume) {
        StringBuilder volumes = new StringBuilder();
        for (RTCConstant.AudioVolumeInfo info : volumeInfos) {
            // Each entry ends with a comma, and add puts a space before the total, so two entries
            // give bob=30,alice=40, 70.
            volumes.append(info.userId).append('=').append(info.volume).append(',');
        }
        add("onVolumeEvaluation", volumes, totalVolume);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available, int streamType) {
        add("onUserVideoAvailable", userId, available, streamType);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        add("onUserAudioAvailable", userId, available);
    }

    @Override
    public void onShareStateChanged(String userId, boolean share) {
        add("onShareStateChanged", userId, share);
    }

    @Override
    public void onNetworkQuality(String userId, int txQuality, int rxQuality) {
        add("onNetworkQuality", userId, txQuality, rxQuality);
    }

    @Override
    public void onError(int errorCode) {
        add("onError", errorCode);
    }

    @Override
    public void onRecvCustomMsg(String userId, byte[] message, int size) {
        lastData = message;
        add("onRecvCustomMsg", userId, size);
    }

    @Override
    public void onDisplayLoadingState(String userId, long noDisplayTime) {
        // noDisplayTime is left out so that the line does not depend on timing.
        add("onDisplayLoadingState", userId);
    }

    @Override
    public void onForceStopShareScreen() {
        add("onForceStopShareScreen");
    }

    @Override
    public void onUserSubscribePermission(List<EZRtcSubscribePermission> subscribePermissions) {
        permissions = subscribePermissions;
        add("onUserSubscribePermission", subscribePermissions.size());
    }

    @Override
    public void onSubscribeResult(String userId, int streamType, int reason) {
        add("onSubscribeResult", userId, streamType, reason);
    }

    @Override
    public void onPCMData(byte[] data, int size, int sampleRate, int channel) {
        lastData = data;
        add("onPCMData", size, sampleRate, channel);
    }
}

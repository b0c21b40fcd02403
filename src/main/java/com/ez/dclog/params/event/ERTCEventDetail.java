/*
 * One event-log record: the common header, plus which event it was, how long it took, its outcome,
 * and the session, user and room it belongs to.
 */
package com.ez.dclog.params.event;

import com.ez.dclog.params.ERTCBaseParams;

/**
 * One event-log entry; rtcStats holds the event's own parameters as JSON.
 */
public class ERTCEventDetail extends ERTCBaseParams {
    public String eventType; // 事件类型，如 join_room
    public long elapseTime; // 耗时，单位：毫秒
    public String errorCode; // 错误码
    public String rtcStats; // 事件参数(JSON)
    public String sessionId; // 会话ID
    public String userId; // 本地用户id
    public String roomUuid; // 房间号UUID
}

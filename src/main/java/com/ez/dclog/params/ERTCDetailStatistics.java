/*
 * Holds one stream's quality as a JSON string, tagged by media type, under the common header.
 */
package com.ez.dclog.params;

/**
 * One detail quality report of a single stream; the base of the send and receive reports.
 */
public class ERTCDetailStatistics extends ERTCBaseParams {
    public int mediaType; // 1=视频 2=音频
    public String rtcStats; // 统计内容(JSON)
}

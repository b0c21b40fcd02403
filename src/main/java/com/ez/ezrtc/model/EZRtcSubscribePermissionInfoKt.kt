/*
 * Subscribe stream type bit flags, distinct powers of two, so they combine with OR.
 */
@file:JvmName("EZRtcSubscribePermissionInfoKt")

package com.ez.ezrtc.model

private const val BAV_STREAM_TYPE_VIDEO_BIG = 0x01
private const val BAV_STREAM_TYPE_AUDIO = 0x02
private const val BAV_STREAM_TYPE_VIDEO_SMALL = 0x04
private const val BAV_STREAM_TYPE_SCREEN = 0x08

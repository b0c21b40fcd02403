/*
 * Turns pinch and drag gestures on a view into a crop region in video-frame pixels, sent through
 * DisplayRegionCallback. zoomRectF holds the visible part of the frame; zoomScale rebuilds it
 * around the pinch point, zoomMove shifts it, and both clamp it inside the frame. setClientInfo
 * and setPlayViewWH must come first, since gestures are divided by view and frame sizes.
 */
package com.ez.ezrtc.impl;

import android.graphics.RectF;

public class PlayTouchScale {
    public interface DisplayRegionCallback {
        void setDisplayRegion(int left, int top, int right, int bottom);
    }

    //视频的实际宽高
    private int videoWidth = 0;
    private int videoHeight = 0;

    //屏幕view宽高
    private int playViewWidth = 0;
    private int playViewHeight = 0;


    private DisplayRegionCallback displayRegionCallback;

    public void setClientInfo(int width, int height){
        this.videoWidth = width;
        this.videoHeight = height;
        // Resets the region to the whole frame but leaves zoomScale unchanged.
        zoomRectF.set(0, 0, width, height);
    }

    public void setPlayViewWH(int width, int height){
        this.playViewWidth = width;
        this.playViewHeight = height;
    }

    public PlayTouchScale(DisplayRegionCallback displayRegionCallback) {
        this.displayRegionCallback = displayRegionCallback;
    }

    private RectF zoomRectF = new RectF();
    private float zoomScale = 1f; //缩放比例

    public void resetZoom(){
        zoomScale(1.0f, 0,0);
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    /**
     * scale is absolute against the full frame, not cumulative. Example: frame 1920x1080, view
     * 960x540, full region, scale 2 at (480,270): centre maps to (960,540), rates 0.5, size
     * 960x540, giving (480,270,1440,810).
     */
    public void zoomScale(float scale, float centerX, float centerY) {
        setZoomScale(scale);
        //还原矫正区域
        if (scale == 1.0f) {
            zoomRectF.set(0, 0, videoWidth, videoHeight);
        }

        if (scale == 1.0f) {
            // Scale 1 sends -1 for every edge instead of a region.
            displayRegionCallback.setDisplayRegion(-1, -1, -1, -1);
        } else {
            //缩放中心点（屏幕）
            float xc = centerX;
            float yc = centerY;
            //缩放中心点(帧) zoomRectF.xxx = 视频原始区域
            xc = zoomRectF.left + (xc * zoomRectF.width()) / playViewWidth;
            yc = zoomRectF.top + (yc * zoomRectF.height()) / playViewHeight;
            //中心点比例
            float xRate = xc / videoWidth;
            float yRate = yc / videoHeight;

            //矫正宽高
            float canvasWidth = videoWidth / scale;
            float canvasHeight = videoHeight / scale;
            //保持矫正区域中心点比例
            zoomRectF.left += (zoomRectF.width() - canvasWidth) * xRate;
            zoomRectF.top += (zoomRectF.height() - canvasHeight) * yRate;
            zoomRectF.right = zoomRectF.left + canvasWidth;
            zoomRectF.bottom = zoomRectF.top + canvasHeight;
            //判断边界
            judgeRect(zoomRectF);

            displayRegionCallback.setDisplayRegion((int) zoomRectF.left, (int) zoomRectF.top, (int) zoomRectF.right, (int) zoomRectF.bottom);
        }
    }

    public void zoomMove(float lastMovedX, float lastMovedY) {
        // Negated so a drag right moves the region left, then scaled by region size over view
        // size.
        float dxc = -lastMovedX;
        float dyc = -lastMovedY;
        //手指移动距离(帧)
        dxc = (dxc * zoomRectF.width()) / playViewWidth;
        dyc = (dyc * zoomRectF.height()) / playViewHeight;
        zoomRectF.offset(dxc, dyc);

        judgeRect(zoomRectF);
        //设置矫正区域
        displayRegionCallback.setDisplayRegion((int) zoomRectF.left, (int) zoomRectF.top, (int) zoomRectF.right, (int) zoomRectF.bottom);

    }


    /**
     * Moves the rectangle inside the frame without resizing it: left -50 shifts +50; right 2000 on
     * a 1920 frame shifts -80. If it is wider than the frame, the right-edge check runs last and
     * wins.
     */
    private void judgeRect(RectF rect) {
        float deltaX = 0, deltaY = 0;
        if (rect.left < 0) {
            deltaX = Math.abs(rect.left);
        }

        if (rect.top < 0) {
            deltaY = Math.abs(rect.top);
        }

        if (rect.right > videoWidth) {
            deltaX = videoWidth - rect.right;
        }

        if (rect.bottom > videoHeight) {
            deltaY = videoHeight - rect.bottom;
        }

        rect.offset(deltaX, deltaY);
    }
}

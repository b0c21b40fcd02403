package com.ez.basertc;

/**
 * Camera frames as OpenGL texture ids, for outside beauty processing.
 */
public interface RTCPreviewTextureCallBack {
    /**
     * @return the texture id to encode and show in place of the given one
     */
    int onPreviewTexture(int texture);
}

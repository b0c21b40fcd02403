/*
 * A FrameLayout that carries a render type limited to 0 or 1, plus public userId and videoOpen
 * fields for callers to read and set; only the int constructor and setRenderType change the type.
 */
package com.ez.basertc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoCanvasView extends FrameLayout {

    private int renderType = 0; //渲染类型，只接受 0 或 1
    public String userId;
    public boolean videoOpen;



    public VideoCanvasView(@NonNull Context context) {
        super(context);
    }

    public VideoCanvasView(@NonNull Context context, int renderType) {
        super(context);
        setRenderType(renderType);
    }

    public VideoCanvasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCanvasView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderType(int renderType) {
        // Any other value is ignored and the previous type kept, so new VideoCanvasView(context,
        // 2) still reports 0.
        if (renderType != 0 && renderType != 1) {
            return;
        }
        this.renderType = renderType;
    }

    public int getRenderType() {
        return renderType;
    }

}

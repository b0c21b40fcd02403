// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.configuration;

/** Software echo-cancellation parameters. */
public class AECParam {
    public int mDLFReq;
    public int mDHFReq;
    public int mPLFReq;
    public int mPHFReq;
    public int mSHFReq;
    public int mSLFReq;
    public int mAECLevel;
    public int mANRLevel;
    public int mRefLen;

    public AECParam() {
    }
}

/*
 * Tests the SDK's REST calls in EzRtcAPI, ErtcAPI, RestfulUtils and APIResponse against the shared
 * local StandInServer. setUp initializes RestfulUtils and stores the server's URL as the host.
 * Each test then checks three things: the parsed result, any line id saved through
 * NetLineConfigUtils, and the request as the server logged it. Failures are expected as 200000
 * plus the server or HTTP code: meta 10017 gives 210017 and status 404 gives 200404. Unparseable
 * text gives 200001 and an unknown host gives 300011.
 */
package com.ez.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.mode.EZRtcConferenceInfo;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.ertcengine.ERTCEngine;
import com.ez.ertcengine.api.ErtcAPI;
import com.ez.ertcengine.model.TokenInfo;
import com.ez.ezrtc.api.EzRtcAPI;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.standin.StandInServer;
import com.ez.testsupport.EngineFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInServer server = EngineFixture.server();

    /** Hands back the reply text once its code is 200, as the SDK's parsers do. */
    private static final APIResponse TEXT = new APIResponse() {
        @Override
        public Object parse(String response) throws BaseException {
            // parseCode throws BaseException on the error codes these tests use, so the raw reply
            // text is returned only when the code is 200.
            parseCode(response);
            return response;
        }
    };

    @Before
    public void setUp() {
        RestfulUtils.init(context);
        AppSpUtils.saveHost(context, server.url());
    }

    /**
     * The server keeps every request it has received across all tests in this JVM. This search
     * therefore goes newest first, and it fails when no request hit the path.
     */
    private StandInServer.Received last(String path) {
        List<StandInServer.Received> all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static int codeOf(ThrowingCall call) {
        try {
            call.run();
        } catch (BaseException e) {
            return e.getErrorCode();
        }
        // fail throws AssertionError, so return 0 is never reached; the compiler still requires
        // it.
        fail("no BaseException");
        return 0;
    }

    private interface ThrowingCall {
        void run() throws BaseException;
    }

    @Test
    public void conferenceInfoGivesDataWithClientIdAndSavesLine() throws BaseException {
        // -1 is stored first so that reading 101 afterwards proves the call saved the line. The
        // server replies lineId = group * 100 + 1, and group 1 gives 101.
        NetLineConfigUtils.saveNetLineId(context, -1);

        EZRtcInfo.EZRtcInfoData data = EzRtcAPI.getInstance()
                .queryConferenceInfo(context, "app-c", "7001", "alice", "call");

        EZRtcConferenceInfo conf = data.getConferenceInfos();
        assertEquals("7001", conf.strRoomId);
        // The server numbers the first customId in room app-c/7001 as 1001. A numeric room id that
        // fits in an int becomes its internal id, here 7001.
        assertEquals(7001, conf.internalRoomId);
        assertEquals(server.port(), conf.vtmPort);
        assertNotNull(conf.publicKey.key);
        assertEquals(1001, data.getClientId());
        assertEquals(1001, conf.clientId);
        assertEquals(Integer.valueOf(101), data.getLineId());
        assertEquals(101, NetLineConfigUtils.getNetLineId(context));
        assertEquals(server.url(), data.dclogConfig.address);
        StandInServer.Received request = last("/api/v3/ertc/info");
        assertEquals("POST", request.method);
        assertEquals("call", request.params.get("bizType"));
    }

    @Test
    public void conferenceInfoErrorCodeKeepsMessageAndSavesNoLine() {
        NetLineConfigUtils.saveNetLineId(context, 55);
        try {
            EzRtcAPI.getInstance().queryConferenceInfo(context, "", "7002", "bob", "call");
            fail("no BaseException");
        } catch (BaseException e) {
            assertEquals(210017, e.getErrorCode());
            assertEquals("appId not exist", e.msg);
        }
        assertEquals(55, NetLineConfigUtils.getNetLineId(context));
    }

    @Test
    public void speedTestInfoIsGetWithQueryOfStoredLineGroup() throws BaseException {
        // The inside group is sent as groupLineId 2, so the ticket starts with st-2- and the saved
        // line is 201. The finally block restores the outside group even when an assertion fails.
        NetLineConfigUtils.setNetGroupLineId(context, NetLineConfigUtils.LINE_GROUP_ID_INSIDE);
        try {
            EZRtcSpeedTestInfo info = EzRtcAPI.getInstance().querySpeedTestInfo(context);

            assertTrue(info.ticket, info.ticket.startsWith("st-2-"));
            assertEquals("127.0.0.1", info.vtmIp);
            assertEquals(server.port(), info.vtmPort);
            assertEquals(201, NetLineConfigUtils.getNetLineId(context));
            StandInServer.Received request = last("/api/v3/conference/speedTest/info");
            assertEquals("GET", request.method);
            assertEquals("2", request.params.get("groupLineId"));
        } finally {
            NetLineConfigUtils.setNetGroupLineId(context, NetLineConfigUtils.LINE_GROUP_ID_OUTSIDE);
        }
    }

    @Test
    public void rtcTokenGivesTokenInfoAndNullOnFailure() throws BaseException {
        NetLineConfigUtils.saveNetLineId(context, 201);

        TokenInfo info = ErtcAPI.getInstance().getRtcToken(context, "carol", "r-9", "rt-1", 3);

        // The token is the Base64 of userId:roomId:supplier:rtctoken. This string shows that
        // carol, r-9, rt-1 and 3 are sent as userId, roomId, rtctoken and supplier.
        assertEquals("carol:r-9:3:rt-1",
                new String(Base64.getDecoder().decode(info.getToken()), StandardCharsets.UTF_8));
        assertEquals("201", last("/api/v3/rtc/token").params.get("lineId"));
        // An empty userId draws meta code 10001, and getRtcToken is expected to return null rather
        // than throw.
        assertNull(ErtcAPI.getInstance().getRtcToken(context, "", "r-9", "rt-1", 3));
    }

    @Test
    public void refreshAccessTokenReachesNextRequests() throws BaseException {
        try {
            // The value set here is expected as the accessToken parameter of later requests from
            // both APIs. The finally block sets it back to empty for the tests that follow.
            ERTCEngine.refreshAccessToken("tok-A");
            ErtcAPI.getInstance().getRtcToken(context, "dave", "r-1", "rt", 1);
            assertEquals("tok-A", last("/api/v3/rtc/token").params.get("accessToken"));

            ERTCEngine.refreshAccessToken("tok-B");
            EzRtcAPI.getInstance().querySpeedTestInfo(context);
            assertEquals("tok-B", last("/api/v3/conference/speedTest/info").params.get("accessToken"));
        } finally {
            ERTCEngine.refreshAccessToken("");
        }
    }

    @Test
    public void postDataSendsPairsToStoredHostOrDirectUrl() throws BaseException {
        List<NameValuePair> pairs = Arrays.asList(new NameValuePair("userId", "erin"),
                new NameValuePair("roomId", "r-5"));

        String relative = (String) RestfulUtils.getInstance().postData(pairs, "/api/v3/rtc/token", TEXT);
        String direct = (String) RestfulUtils.getInstance()
                .postDataDirectUrl(pairs, server.url() + "/api/v3/rtc/token", TEXT);

        assertTrue(relative, relative.contains("\"token\""));
        // The two replies match because the token depends only on the parameters: with no supplier
        // or rtctoken sent, both encode erin:r-5:null:null.
        assertEquals(relative, direct);
        StandInServer.Received request = last("/api/v3/rtc/token");
        assertEquals("POST", request.method);
        assertEquals("erin", request.params.get("userId"));
        assertEquals("r-5", request.params.get("roomId"));
    }

    @Test
    public void postDataMapsHttpStatusAndUnknownHost() {
        List<NameValuePair> pairs = Arrays.asList(new NameValuePair("a", "1"));
        RestfulUtils http = RestfulUtils.getInstance();

        assertEquals(200404, codeOf(() -> http.postData(pairs, "/api/v3/missing", TEXT)));
        assertEquals(200404, codeOf(() -> http.postDataDirectUrl(pairs, server.url() + "/nothing", TEXT)));
        // The .invalid top-level name is reserved and never resolves, so the host lookup fails.
        assertEquals(300011, codeOf(() -> http.postDataDirectUrl(pairs, "http://no-such-host.invalid/x", TEXT)));
    }

    @Test
    public void parseCodeReadsMetaThenTopLevelCode() throws BaseException {
        APIResponse response = new APIResponse();

        assertEquals(200, response.parseCode("{\"meta\":{\"code\":200,\"message\":\"ok\"}}"));
        assertEquals(200, response.parseCode("{\"code\":200}"));
        try {
            // A meta code wins over a top-level code of 200: meta 10002 gives 210002 and keeps the
            // meta message.
            response.parseCode("{\"meta\":{\"code\":10002,\"message\":\"room full\"},\"code\":200}");
            fail("no BaseException");
        } catch (BaseException e) {
            assertEquals(210002, e.getErrorCode());
            assertEquals("room full", e.msg);
        }
        assertEquals(200500, codeOf(() -> response.parseCode("{\"code\":500}")));
        assertEquals(200001, codeOf(() -> response.parseCode("<html>busy</html>")));
    }
}

package com.ez.ertcengine;

import static org.junit.Assert.assertTrue;

import com.ez.testsupport.EngineFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    private final EngineFixture fixture = new EngineFixture();

    @After
    public void tearDown() {
        fixture.release();
    }

    @Test
    public void entersCallRoom() {
        fixture.init("app-1");
        fixture.enterCallRoom("8001", "alice");
        assertTrue(EngineFixture.meeting().isInMeeting());
        System.out.println("EVENTS " + fixture.listener.events);
        fixture.engine.exitRoom();
        EngineFixture.waitUntil(() -> EngineFixture.server().logEntries().size() > 0);
        System.out.println("LOGS " + EngineFixture.server().logEntries());
    }
}

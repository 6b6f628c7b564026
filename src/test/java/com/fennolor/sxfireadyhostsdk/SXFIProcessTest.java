/*
 * Exercises SXFITrack, SXFIProcess and LicensingMgr after CloudHost.start has set the
 * decrypted-licence state, with no account added to the gateway. tearDown quits and clears
 * SdkHostManager's handler thread if one is set, then stops the gateway, so the next test begins
 * without that thread.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat;
import com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio processing over the native engine (its stand-in passes audio through) as the player drives it,
 * and the engine licence activation, which the stand-in handshake refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SXFIProcessTest {
    private CloudGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
    }

    @After
    public void tearDown() {
        SdkHostManager host = SdkHostManager.getInstance();
        if (host.handlerThread != null) {
            host.handlerThread.quit();
            host.handlerThread = null;
        }
        CloudHost.stop(gateway);
    }

    @Test
    public void trackPlaysWrittenAudio() {
        SXFITrack track = SXFITrack.getInstance();
        track.activateAppConfig(RuntimeEnvironment.getApplication());
        // 0 is the code expected from initialize for 48000 Hz, 2 channels and 16 bits.
        assertEquals(0, track.initialize(48000, 2, 16));
        // 4096 zero bytes, which is 1024 stereo 16-bit frames, must be accepted.
        assertTrue(track.write(new byte[4096]));
        track.stop();
        track.cleanup();
    }

    @Test
    public void licenceActivationRefusedByHandshake() {
        AtomicInteger result = new AtomicInteger(-100);
        // Passes the token CloudHost.start put in SdkUtils.cachedToken ("test-app-id") and the
        // cached region code.
        LicensingMgr.getInstance().activateLicense(RuntimeEnvironment.getApplication(), SdkUtils.cachedToken,
                SdkUtils.cachedRegionCode, result::set);
        // The result is read at once, with no await, so the refusal must be delivered
        // synchronously with the value 1.
        assertEquals(1, result.get());
        // No request reached the gateway, so the refusal happens before any network call.
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void sxfiStatusFollowsEnable() {
        // As PlaybackManager switches the software effect on and off.
        SXFIProcess process = SXFIProcess.getInstance();
        // enableSXFI returns 0 in both directions, and isSXFIEnabled follows the last value set.
        assertEquals(0, process.enableSXFI(true));
        assertTrue(process.isSXFIEnabled());
        assertEquals(0, process.enableSXFI(false));
        assertFalse(process.isSXFIEnabled());
    }

    @Test
    public void processingRefusedWithoutLicence() {
        // Undoes one part of the licence state CloudHost.start set; with it false, both static
        // calls below answer 404.
        SdkUtils.pendingCacheWrite = false;
        assertEquals(404, SXFIProcess.start(2, SXFIChannelFormat.CHANNEL_FORMAT_STEREO, 48000,
                SXFISampleFormat.SAMPLE_FORMAT_S16I, 48000, SXFISampleFormat.SAMPLE_FORMAT_S16I));
        // The buffers are minimal because only the refusal code is checked.
        assertEquals(404, SXFIProcess.processBuffer(new byte[][] {{1}}, 0, new byte[][] {{0}}, 0, 0, new SXFIProcess.OutputInfo()));
    }
}

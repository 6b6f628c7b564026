package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
    public void playerAudioPassesThroughEngine() {
        // As PlayerTask starts the engine for a stereo 16-bit track and hands it each decoded buffer.
        assertEquals(0, SXFIProcess.start(2, SXFIChannelFormat.CHANNEL_FORMAT_STEREO, 48000,
                SXFISampleFormat.SAMPLE_FORMAT_S16I, 48000, SXFISampleFormat.SAMPLE_FORMAT_S16I));
        byte[][] in = {{1, 2, 3, 4, 5, 6, 7, 8}};
        byte[][] out = {new byte[8]};
        SXFIProcess.OutputInfo info = new SXFIProcess.OutputInfo();
        // two stereo 16-bit frames in, room for four out
        assertEquals(0, SXFIProcess.processBuffer(in, 2, out, 4, 0, info));
        assertArrayEquals(in[0], out[0]);
        assertEquals(2, info.numFramesOutput);
    }

    @Test
    public void trackPlaysWrittenAudio() {
        SXFITrack track = SXFITrack.getInstance();
        track.activateAppConfig(RuntimeEnvironment.getApplication());
        assertEquals(0, track.initialize(48000, 2, 16));
        assertTrue(track.write(new byte[4096]));
        track.stop();
        track.cleanup();
    }

    @Test
    public void licenceActivationRefusedByHandshake() {
        AtomicInteger result = new AtomicInteger(-100);
        LicensingMgr.getInstance().activateLicense(RuntimeEnvironment.getApplication(), SdkUtils.cachedToken,
                SdkUtils.cachedRegionCode, result::set);
        assertEquals(1, result.get());
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void processingRefusedWithoutLicence() {
        SdkUtils.pendingCacheWrite = false;
        assertEquals(404, SXFIProcess.start(2, SXFIChannelFormat.CHANNEL_FORMAT_STEREO, 48000,
                SXFISampleFormat.SAMPLE_FORMAT_S16I, 48000, SXFISampleFormat.SAMPLE_FORMAT_S16I));
        assertEquals(404, SXFIProcess.processBuffer(new byte[][] {{1}}, 0, new byte[][] {{0}}, 0, 0, new SXFIProcess.OutputInfo()));
    }
}

/*
 * Holds the audio-effect settings for SXFIProcessLib and pushes them to it as parameter and data
 * writes, treating status 6 as a failed write. selectHeadProfile picks a head profile from
 * headProfiles, then globalHeadProfiles, then profiles listed in the cached master profile. Each
 * profile is decrypted and loaded by loadHeadProfileFile. loadHpCompensation and
 * useBundledHeadphone load headphone compensation data. applyAllSettings replays every stored
 * flag, gain and data set in a fixed order. The instance is a lazily created singleton, and
 * initialize must supply a Context before any profile or compensation loading will run.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;


import java.util.ArrayList;
import java.util.Arrays;

public final class EffectsManager {
	
    //<editor-fold defaultstate="collapsed" desc="(99) Singleton...">
    public static volatile EffectsManager sInstance;

    /**
     * The check rejects only constructions made after the singleton exists. bandGains is created
     * only in getInstance, so an object made directly has a null bandGains.
     */
    public EffectsManager() {
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    public static EffectsManager getInstance() {
        if (sInstance == null) {
            synchronized (EffectsManager.class) {
                if (sInstance == null) {
                    final EffectsManager inst = new EffectsManager();
                    // Ten GEQ bands, all starting at 0.0. setBandGain maps band i to parameter
                    // 917505 + i.
                    inst.bandGains = new float[10];
                    Arrays.fill(inst.bandGains, 0.0f);
                    sInstance = inst;
                }
            }
        }
        return sInstance;
    }
    //</editor-fold>


    public static final float[] GAIN_TABLE = {
        -55.5f, -46.0f, -40.9f, -36.5f, -32.6f, -28.6f, -24.8f, -21.0f, -17.5f, -14.4f, -11.5f, -8.5f, -5.6f, -2.8f, 0.0f
    };

    /**
     * A null context blocks every head-profile and compensation load, which then log an error and
     * return.
     */
    public Context             context             = null;
    /**
     * Filled once by the first useBundledHeadProfiles call that finds it empty, then reused as is.
     */
    public final ArrayList<DownloadRequest> bundledHeadProfiles = new ArrayList<>();

    /**
     * Filled by the first useBundledHeadphone call; while it is non-empty, that method loads
     * nothing.
     */
    public final ArrayList<SXFIProductInfo> bundledHeadphones   = new ArrayList<>();


    /**
     * These flags mirror the last values the native layer accepted, and applyAllSettings writes
     * them all back.
     */
    public boolean             geqEnabled          = false;
    public boolean             surroundEnabled     = false;
    public boolean             xFiEnabled          = false;
    public boolean             isBypassed;
    public boolean             afcEqEnabled        = false;
    public boolean             enabledL            = true;
    public boolean             enabledM            = true;

    /**
     * Profiles are matched against this rate, with 48000 as the fallback rate.
     */
    public int                 samplingRate        = 48000;
    public int                 counter             = 0;
    /**
     * hcpData and hcpLength hold the last compensation blob the native layer accepted;
     * applyAllSettings resends it.
     */
    public int                 hcpLength;

    /**
     * Layout tag compared with each DownloadRequest.channelLayout; setChannelFormat keeps it
     * updated.
     */
    public String channelFormat  = "MV  0002.0";

    /**
     * When false, selectHeadProfile ignores headProfiles and uses the global or bundled lists.
     */
    public boolean             profilesEnabled     = true;

    /**
     * A null list and an empty list are treated the same everywhere below.
     */
    public ArrayList<DownloadRequest> headProfiles = null;
    public ArrayList<DownloadRequest> globalHeadProfiles = null;

    /**
     * Inputs of the last compensation load that produced data. applyAllSettings reloads from them
     * when samplingRate differs from the rate saved here.
     */
    public AnalyticsLogState lastHcpConfig = null;

    public float[] bandGains;

    public float gain = 0.74f;

    public byte[] hcpData;
    /**
     * For personal and global profiles, keyIv is passed as loadHeadProfileFile's iv and keyName as
     * its cvalue.
     */
    public String keyName = null;
    public String keyIv = null;


    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Always throws, so clone cannot make a second instance.
        throw new CloneNotSupportedException();
    }

    // <editor-fold defaultstate="collapsed" desc="(0) loadHeadProfileFile()...">
    public final void loadHeadProfileFile(final String profileId, final String ckey, final String iv, final String cvalue) {
        if (SXFICacheMgrLib.isProfileExists(profileId, 0, null)) {
            SdkUtils.logEffects(("loadHeadProfileFile> headprofile id: " + profileId), true);
            final int id1 = HeadProfileType.HEAD_PROFILE.rank;
            // A negative rank sends null data into decryptBufferAsym.
            final byte[] hpdataOrig = id1 >= 0 ? SXFICacheMgrLib.getProfile(profileId, id1, 0, null) : null;
            final byte[] hpdata = SXFICryptoLib.decryptBufferAsym(context, hpdataOrig, ckey, iv, cvalue);
            if(hpdata == null) {
                SdkUtils.logError("EffectsManager", "Error (106)");
                return;
            }
            
            final int status = SXFIProcessLib.setData(921680, hpdata, hpdata.length);
            if(status == 6) {
                SdkUtils.logError("EffectsManager", "Error (107)");
            }
        } else {
            SdkUtils.logError("EffectsManager", "Error (105)");
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(1) loadHpCompensation()...">
    public final boolean loadHpCompensation(final String cacheKey, final String cs, final String iv, final String cdata) {
        if (context == null) {
            SdkUtils.logError("EffectsManager", "Error (113).");
            return false;
        }

        if (cacheKey != null) {
            SdkUtils.logEffects("loadHPCompensationFile> profileId: " + cacheKey, true);
            final int id1 = HeadProfileType.HEADPHONE.rank;
            final byte[] hpCompRawData = id1 >= 0 ? SXFICacheMgrLib.getProfile(cacheKey, id1, 0, null) : null;
            SXFIHCPParserLib.initParser(hpCompRawData, cs, cdata, iv);
            final String hpCompArray[] = SXFIHCPParserLib.enumTypes();
            boolean res = false;
            if (hpCompArray != null) {
                for (final String hpComp : hpCompArray) {
                    // The loop stops at the first AFC0 entry even if its data is empty, so later
                    // AFC0 entries are never tried.
                    if (hpComp.equalsIgnoreCase("AFC0")) {
                        final byte[] compData = SXFIHCPParserLib.getDataByType(hpComp, samplingRate);
                        if (compData != null && compData.length > 0) {
                            final int hcpLength = compData.length;
                            final int status = SXFIProcessLib.setData(919555, compData, hcpLength);
                            if(status != 6) {
                                this.hcpData = compData;
                                this.hcpLength = hcpLength;
                            }
                            res = status != 6;
                            // The inputs are saved whenever the data was non-empty, even if the
                            // write was rejected.
                            this.lastHcpConfig = new AnalyticsLogState(cacheKey, cs, iv, cdata, samplingRate);
                        }
                        break;
                    }
                }
            }
            // The parser is released whether or not an AFC0 entry was found.
            SXFIHCPParserLib.deInit();
            return res;
        }
        SdkUtils.logError("EffectsManager", "Error (114).");
        return false;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(2) logEffectsState()...">
    /** Keeps the application context for loading bundled data. */
    public final void initialize(Context context) {
        // Only the first non-null context is kept; later calls cannot replace it.
        if (this.context == null) {
            this.context = context;
        }
    }

    /** The number of GEQ bands, one per entry of bandGains. */
    public final int getGEQBandNum() {
        return bandGains.length;
    }

    public final void logEffectsState() {
        SdkUtils.logCloudDebug("EffectsManager", "checkSXFIEffectsState isAFCEQEnabled: " + this.afcEqEnabled, true);
        SdkUtils.logCloudDebug("EffectsManager", "checkSXFIEffectsState isXFiEffectEnabled: " + this.xFiEnabled, true);
        SdkUtils.logCloudDebug("EffectsManager", "checkSXFIEffectsState isSurroundEnabled: " + this.surroundEnabled, true);
        SdkUtils.logCloudDebug("EffectsManager", "checkSXFIEffectsState isGEQEnabled: " + this.geqEnabled, true);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(3) isFilterMismatch()...">
    public final boolean isFilterMismatch() {
        // True when surround and X-Fi are both on and isBypassed differs from afcEqEnabled. For
        // example, surround and X-Fi on, bypassed, with AFC EQ off gives true, while bypassed with
        // AFC EQ on gives false.
        return (this.surroundEnabled && this.xFiEnabled)
            && (((this.isBypassed) && !this.afcEqEnabled) || (!this.isBypassed && (this.afcEqEnabled)));
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(4) useBundledHeadProfiles()...">
    public final void useBundledHeadProfiles(DownloadRequest prof) {
        if (context == null) {
            SdkUtils.logError("EffectsManager", "Error (103)");
            return;
        }

        final ArrayList<DownloadRequest> bundledHp = this.bundledHeadProfiles;
        DownloadRequest hpdata = null;
        if (bundledHp.size() == 0) {
            SdkUtils.logEffects("prepareBundledHeadProfiles>");
            // A one-element out parameter: getNumOfModeChan writes the count into it, and the loop
            // uses c[0] as left by enumModeChanIDs.
            final int[] c = {0};
            final int rank = HeadProfileType.MASTER_HEAD_PROFILE.rank;
            final byte[] raw = rank >= 0 ? SXFICacheMgrLib.getProfile("f5adbff0d12879a9eab7d53007bc5d6d", rank, 0, null) : null;
            SXFIHeadProfileParserLib.getNumOfModeChan(raw, c);
            final int count = c[0];
            final String projectIds[] = new String[count];
            final String layouts[] = new String[count];
            final String modelNames[] = new String[count];
            final int samplingRates[] = new int[count];
            SXFIHeadProfileParserLib.enumModeChanIDs(raw, projectIds, layouts, modelNames, samplingRates, c);
            bundledHp.clear();
            for(int i = 0; i < c[0]; i++) {
                final DownloadRequest info = new DownloadRequest(
                        null, 0L, null, projectIds[i], layouts[i], modelNames[i], samplingRates[i], -1, 0, null);
                if(SXFICacheMgrLib.isProfileExists(projectIds[i], 0, null)) {
                    // Only entries with both a cached profile and a readable key are added. The
                    // key text is stored as profileData and later passed as loadHeadProfileFile's
                    // ckey.
                    final byte[] tempCkey = SdkUtils.readCacheBytes(projectIds[i], 0, "SXFISDK_And#0", null);
                    if(tempCkey != null) {
                        info.profileData = new String(tempCkey);
                        info.encrypted = false;
                        SdkUtils.logEffects("prepareBundledHeadProfiles> adding bundled head profile, samplingRate: "
                                + samplingRates[i] + " channel: " + layouts[i]);
                        bundledHp.add(info);
                    } else {
                        SdkUtils.logEffects("prepareBundledHeadProfiles> key is null", true);
                    }
                } else {
                    SdkUtils.logEffects("prepareBundledHeadProfiles> profile don't exist in bundled head profile, samplingRate: "
                            + samplingRates[i] + " channel: " + layouts[i], true);
                }
            }
        }

        if (!bundledHp.isEmpty()) {
            DownloadRequest lastResort = null;

            // Apart from the stereo 48000 lastResort, only entries whose channel matches
            // channelFormat count. Priority is an exact
            // sampling rate, then prof (from the caller, or else the first 48000 match), then
            // lastResort.
            for (DownloadRequest bundledProfile: bundledHp) {

                final String tempChannel = bundledProfile.channelLayout;
                final int tempSamplingRate = bundledProfile.samplingRate;
                // This is checked before the channel filter, so a stereo 48000 entry serves as the
                // last resort for any channelFormat, and the last such entry wins. For example,
                // with "MV  0007.1" at 44100 and only stereo entries, every entry is skipped, prof
                // stays null and lastResort is loaded.
                if ((tempChannel.equals("MV  0002.0")) && (tempSamplingRate == 48000)) {
                    lastResort = bundledProfile;
                }

                if (!tempChannel.equals(channelFormat)) {
                    continue;
                }

                if (tempSamplingRate == samplingRate) {
                    hpdata = bundledProfile;
                    break;
                }

                // Only the first matching 48000 entry is taken, because prof is then non-null.
                if (prof == null && tempSamplingRate == 48000) {
                    prof = bundledProfile;
                }
            }

            if (hpdata == null) {
                if (prof != null) {
                    SdkUtils.logEffects("useBundledHeadProfiles> unable to locate correct channel and sampling rate profile, using a fallback", true);
                    hpdata = prof;
                } else {
                    SdkUtils.logEffects("useBundledHeadProfiles> unable to locate correct channel and sampling rate profile, using a last resort bundled fallback", true);
                    hpdata = lastResort;
                }
            }
        }

        if (hpdata != null) {
            // Bundled profiles are decrypted with fixed iv and cvalue strings instead of keyIv and
            // keyName.
            loadHeadProfileFile(hpdata.profileId, hpdata.profileData, "827ddc82de691f6a3bc27f4d929fef51ed45563c256a8de8a2bcd8c6404d4023", "SXFISDK_And#0");
        } else {
            SdkUtils.logError("EffectsManager", "Error (104)");
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(5) useGlobalHeadProfiles()...">
    public final void useGlobalHeadProfiles(DownloadRequest prof) {
        if (context == null) {
            SdkUtils.logError("EffectsManager", "Error (101).");
            return;
        }

        SdkUtils.logEffects("useGlobalHeadProfiles>");
        final ArrayList<DownloadRequest> storedProfiles = this.globalHeadProfiles;
        DownloadRequest hpdata = null;
        if (storedProfiles != null && !storedProfiles.isEmpty()) {
            for (DownloadRequest storedProfF : storedProfiles) {
                String sLay = storedProfF.channelLayout;
                if (sLay.equals(channelFormat)) {
                    int sSampRate = storedProfF.samplingRate;
                    if (sSampRate == samplingRate) {
                        hpdata = storedProfF;
                        break;
                    } else if (prof == null) {
                        if (sSampRate == 48000) {
                            prof = storedProfF;
                        }
                    }
                }
            }
        }

        if (hpdata != null) {
            loadHeadProfileFile(hpdata.profileId, hpdata.profileData, this.keyIv, this.keyName);
        } else {
            SdkUtils.logError("EffectsManager", "Error (102)");
            useBundledHeadProfiles(prof);
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(6) useBundledHeadphone()...">
    public final boolean useBundledHeadphone() {
        // Returns false here without loading anything.
        if (context == null) {
            SdkUtils.logError("EffectsManager", "Error (117).");
            return false;
        }

        SdkUtils.logEffects("useBundledHeadphone>");
        final ArrayList<SXFIProductInfo> bundledHps = this.bundledHeadphones;
        boolean ret = false;

        // Building and loading happen only while the list is empty. Once it holds an entry, later
        // calls return false without loading anything.
        if (bundledHps.isEmpty()) {
            final byte[] ckey = SdkUtils.readCacheBytes("01ef396308aa6504d6147ef6b5ce2477", -1, "SXFISDK_And#0", null);
            if (ckey != null) {
                final String publicKey = new String(ckey);
                bundledHps.add(new SXFIProductInfo("01ef396308aa6504d6147ef6b5ce2477", "Unknown Headphone", "<Unknown>", "HPType_OverEar", "none", false, true, publicKey));
            } else {
                SdkUtils.logCloudDebug("EffectsManager", "prepareBundledHeadphones() > cKey is null", true);
            }

            if(!bundledHps.isEmpty()) {
                final SXFIProductInfo bundledHp = bundledHps.get(0);

                final String cs = bundledHp.getHCPFileUnifiedCKey();
                // The product's unified key is passed as cs, with the same fixed iv and cvalue
                // strings used for bundled head profiles.
                ret = loadHpCompensation(bundledHp.getID(), cs, "827ddc82de691f6a3bc27f4d929fef51ed45563c256a8de8a2bcd8c6404d4023", "SXFISDK_And#0");
            }
        }

        return ret;
    }
    //</editor-fold>
	
    // <editor-fold defaultstate="collapsed" desc="(8) selectHeadProfile()...">
    public final void selectHeadProfile() {
        DownloadRequest prof = null;
        
        if(headProfiles != null && !headProfiles.isEmpty() && profilesEnabled) {
            if (context == null) {
                // A null context here returns without falling back to the global or bundled
                // profiles.
                SdkUtils.logError("EffectsManager", "Error (100).");
                return;
            }
            DownloadRequest hpdata = null;
            if (headProfiles != null && !headProfiles.isEmpty()) {
                for (DownloadRequest hpd : headProfiles) {
                    if (hpd.channelLayout.equals(channelFormat)) {
                        if (hpd.samplingRate == samplingRate) {
                            hpdata = hpd;
                            break;
                        }
                        // There is no null check here, so the last 48000 entry of the right
                        // channel becomes the fallback. useGlobalHeadProfiles keeps it because it
                        // is non-null.
                        if (hpd.samplingRate == 48000) {
                            prof = hpd;
                        }
                    }
                }
            }
    
            if (hpdata != null) {
                loadHeadProfileFile(hpdata.profileId, hpdata.profileData, this.keyIv, this.keyName);
            } else {
                useGlobalHeadProfiles(prof);
            }
        } else if (globalHeadProfiles == null || globalHeadProfiles.isEmpty()) {
            // prof is still null here, so the bundled search picks its own fallback.
            useBundledHeadProfiles(prof);
        } else {
            useGlobalHeadProfiles(null);
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="(7) setChannelFormat()...">
    public final void setChannelFormat(final int sampleRate, final int channels, final SXFIProcess.SXFIChannelFormat channelFormat) {
        // The rate and layout are only stored; a profile is reloaded only when selectHeadProfile
        // or applyAllSettings runs.
        samplingRate = sampleRate;
        if (channelFormat != null
                && channelFormat != SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_NULL) {
            switch (channelFormat) {
                case CHANNEL_FORMAT_7_1:
                    this.channelFormat = "MV  0007.1";
                    break;
                case CHANNEL_FORMAT_5_1:
                // 5.1 and 5.1.2 share one tag. Enum values not listed leave channelFormat
                // unchanged.
                case CHANNEL_FORMAT_5_1_2:
                    this.channelFormat = "MV  05.1.2";
                    break;
                case CHANNEL_FORMAT_STEREO:
                    this.channelFormat = "MV  0002.0";
                    break;
                }
        } else {
            // Without an enum value, the channel count decides: 8 gives 7.1, 6 gives 5.1.2, and
            // any other count, such as 1 or 2, gives stereo.
            this.channelFormat = channels == 8 ? "MV  0007.1"
                    :
                    channels == 6 ? "MV  05.1.2"
                            : "MV  0002.0";
        }

    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="(11) setXFiEnabled()...">
    public final void setXFiEnabled(final boolean isEnabled) {

        final int value = isEnabled ? 1 : 0;
        SXFIProcessLib.setParamInt(918016, value);
        SXFIProcessLib.setParamInt(918273, value);
        SXFIProcessLib.setParamInt(918529, value);

        // Four parameters are written, but only the status of the last one decides whether
        // xFiEnabled changes.
        if(SXFIProcessLib.setParamInt(918792, value) != 6) {
            xFiEnabled = isEnabled;
        } else {
            SdkUtils.logError("EffectsManager", "Error (124).");
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="(13) applyAllSettings()...">
    public final void applyAllSettings() {
        // Replays the state in a fixed order: surround, head profile, GEQ and band gains, AFC EQ,
        // compensation, the L and M switches, parameter 917761, gain, then X-Fi last.
        int value = surroundEnabled ? 1 : 0;
        if(SXFIProcessLib.setParamInt(917504, value) != 6) {
            surroundEnabled = value != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (109).");
        }

        selectHeadProfile();

        value = geqEnabled ? 1 : 0;
        if(SXFIProcessLib.setParamInt(917515, value) != 6) {
            geqEnabled = value != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (110).");
        }

        // setBandGain switches the equalizer on when geqEnabled is false, so after replaying the
        // gains it is switched off again if it was disabled.
        for(int j = 0; j < bandGains.length; j++) {
            setBandGain(j, bandGains[j]);
        }
        // value is the GEQ state from before the loop, so 0 here means the equalizer was off
        // before setBandGain turned it on.
        if (value == 0 && geqEnabled) {
            if(SXFIProcessLib.setParamInt(917515, 0) != 6) {
                geqEnabled = false;
            } else {
                SdkUtils.logError("EffectsManager", "Error (110).");
            }
        }

        value = afcEqEnabled ? 1 : 0;
        if(SXFIProcessLib.setParamInt(919552, value) != 6) {
            afcEqEnabled = value != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (119).");
        }

        final AnalyticsLogState lastHpcCfg = this.lastHcpConfig;
        // For example, if compensation was loaded at 44100 and samplingRate is now 48000, it is
        // reloaded for the new rate. Otherwise the saved blob is resent, or, if there is none, the
        // bundled headphone is tried.
        if (lastHpcCfg != null && samplingRate != lastHpcCfg.sampleRate) {
            loadHpCompensation((String) lastHpcCfg.profileId, (String) lastHpcCfg.keyName, (String) lastHpcCfg.keyIv, (String) lastHpcCfg.keyData);
        } else if (hcpData != null) {
            final int len = hcpLength;
            if(SXFIProcessLib.setData(919555, hcpData, len) != 6) {
                hcpData = hcpData;
                hcpLength = len;
            }
        } else {
            // This loads something only on the first call, while bundledHeadphones is still empty.
            useBundledHeadphone();
        }

        value = enabledL ? 1 : 0;
        if(SXFIProcessLib.setParamInt(917516, value) != 6) {
            enabledL = value != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (122).");
        }

        value = enabledM ? 1 : 0;
        if(SXFIProcessLib.setParamInt(919040, value) != 6) {
            enabledM = value != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (123).");
        }

        SXFIProcessLib.setParamInt(917761, 0);

        final float resultGain = gain;
        // gain is written back only when SXFIProcessLib.hasNoError() is true and the status is not 6.
        final int resRemote = SXFIProcessLib.setParamFloat(917762, resultGain);
        if(SXFIProcessLib.hasNoError()) {
            if (resRemote != 6) {
                gain = resultGain;
            }
        } else {
            SdkUtils.logError("EffectsManager", "Error (127).");
        }

        setXFiEnabled(xFiEnabled);
    }
    //</editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(14) setBandGain()...">
    public final int setBandGain(final int band, final float gain) {
        int status = 0;
        if(!geqEnabled) {
            // Setting any band turns the equalizer on first. applyAllSettings relies on this and
            // switches it off again afterwards.
            int r = SXFIProcessLib.setParamInt(917515, 1);
            if(r != 6) {
                geqEnabled = true;
            } else {
                SdkUtils.logError("EffectsManager", "Error (110).");
            }
        }


        status = SXFIProcessLib.setParamFloat(917505 + band, gain);
        // Returns 21 when SXFIProcessLib.hasNoError() is false, whatever the call returned. bandGains
        // changes only when s() is true and the status is not 6.
        if(!SXFIProcessLib.hasNoError()) {
            status = 21;
            SdkUtils.logError("EffectsManager", "Error (111).");
        } else {
            if(status != 6) {
                bandGains[band] = gain;
            } else {
                SdkUtils.logError("EffectsManager", "Error (112).");
            }
        }

        return status;
    }
    // </editor-fold>

}

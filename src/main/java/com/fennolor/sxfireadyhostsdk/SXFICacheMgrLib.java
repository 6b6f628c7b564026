package com.fennolor.sxfireadyhostsdk;

/**
 * JNI wrapper of the encrypted profile cache (sxfi.bin under the app's external files). Profiles
 * are stored by id and kept per rank (HeadProfileType.rank); changes are persisted by saveProfile.
 */
abstract class SXFICacheMgrLib {
    static {
        // If loading fails, the error is only logged, and later native calls throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("cachemgr_jni");
        } catch (UnsatisfiedLinkError e) {
            SdkUtils.logError("SXFICacheMgrLib", "Error (100).");
            e.printStackTrace();
        }
    }

    /** Opens the cache file; 0 on success. */
    public static native int initCache(String path);

    /** Replaces the cache content with the file's; 0 on success. */
    public static native int updateCacheWithFile(String path);

    public static native int getMasterHeadProfileCount();

    public static native int getHeadProfileCount();

    public static native int getHeadphoneCount();

    public static native boolean isProfileExists(String id, int version, String country);

    public static native byte[] getProfile(String id, int rank, int version, String country);

    public static native byte[] read(String id, String key, int keyLength, int rank, String iv);

    public static native boolean write(String id, String gid, int gidLength, int flags, String key, String iv, int rank,
                                       String productName, byte[] data, long batchNumber);

    public static native boolean removeProfile(String id);

    public static native long getProfileTimestamp(String id);

    public static native void setProfileTimestamp(String id, long timestamp);

    /** Drops every profile of one rank. */
    public static native boolean clear(int rank);

    public static native boolean clearCache();

    /** Persists the cache to its file. */
    public static native boolean saveProfile();
}

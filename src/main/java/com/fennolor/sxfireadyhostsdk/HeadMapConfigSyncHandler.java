package com.fennolor.sxfireadyhostsdk;

/**
 * The account manager's listener for the head mapping config app data (step 8 of the user data
 * sync): it stores the config in the user info and goes on with the sync.
 */
public final class HeadMapConfigSyncHandler {
    public final BaseAccountMgr owner;

    public HeadMapConfigSyncHandler(BaseAccountMgr owner) {
        this.owner = owner;
    }

    /** The server's last update time of the config; an unchanged time keeps the cached config. */
    public void onGetHeadMapConfigLastUpdatedTime(int code, boolean hasError, String errorMessage, long updatedAt) {
        owner.headMapSyncInProgress = false;
        int status = MiscUtils.mapErrorCode(owner.appContext, code, hasError);
        SXFIUserInfo userInfo = owner.userInfo;
        if (userInfo == null) {
            return;
        }
        if (status == 100 && updatedAt == userInfo.getHeadMapConfigUpdatedDate()) {
            userInfo.updateUserHeadMapConfig(userInfo.isUserHeadMapConfigEnabled(), updatedAt);
        } else if (status == 100) {
            // Newer on the server: the next sync step fetches the config itself.
            userInfo.updateUserHeadMapConfig(userInfo.isUserHeadMapConfigEnabled(), 0L);
            owner.headMapSyncInProgress = false;
        }
        owner.handleSyncError(status, 8);
    }

    public void onUpdateHeadMapConfig(int code, boolean hasError, String errorMessage, boolean enabled, long updatedAt) {
        owner.headMapSyncInProgress = false;
        int status = MiscUtils.mapErrorCode(owner.appContext, code, hasError);
        SXFIUserInfo userInfo = owner.userInfo;
        if (userInfo == null) {
            return;
        }
        if (status == 100) {
            userInfo.updateUserHeadMapConfig(enabled, updatedAt);
            LocalCacheStore.saveUserInfo(owner.appContext, owner.jsonConverter, userInfo);
        }
        owner.handleSyncError(status, 8);
    }
}

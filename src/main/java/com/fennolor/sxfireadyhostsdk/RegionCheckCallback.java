package com.fennolor.sxfireadyhostsdk;

public final class RegionCheckCallback extends CloudResultListener {

   public final String token;
   public final String userId;
   public final CloudDebugManager manager;

   public RegionCheckCallback(CloudDebugManager owner, String userId, String token) {
      this.manager = owner;
      this.userId = userId;
      this.token = token;
   }

   @Override
   public final void onFlaggedRegionResult(int httpResCode, boolean isIgnorableError, String loginId, boolean isRegionFlagged, ApiRequestInfo debugHelper, SXFIServerErrorInfo error, RegionType regionCode) {
      CloudDebugManager owner = this.manager;
      int errorCode = MiscUtils.mapErrorCode(owner.context, httpResCode, isIgnorableError);
      String sdkUserId = this.userId;
      String accessToken = this.token;
      // Only a successful, unflagged result with a known region switches gateway. CN maps to a
      // null country code and any other region passes its own code. Errors, flagged regions and
      // the CN gateway go straight to login.
      if (errorCode == 100 && !isRegionFlagged && regionCode != null) {
         RegionType countryCode = RegionType.CN;
         if (regionCode == countryCode) {
            countryCode = null;
         }

         SdkUtils.switchGateway(countryCode != null ? countryCode.getCountryCode() : null);
         // Off the CN gateway, user existence is queried again with a fresh callback, and login
         // waits for that result.
         if(!SdkUtils.isCnGatewaySelected()) {
            CloudApiManager.getInstance()
                  .queryUserExists(loginId, accessToken,
                        new RegionCheckCallback(owner, sdkUserId, accessToken));
            return;
         }
      }

      CloudApiManager.getInstance().login(loginId, sdkUserId, accessToken);
   }
}

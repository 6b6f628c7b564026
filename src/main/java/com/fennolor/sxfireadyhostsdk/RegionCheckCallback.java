package com.fennolor.sxfireadyhostsdk;

public final class RegionCheckCallback extends CloudResultListener {

   public final String primaryContact;
   public final String password;
   public final CloudDebugManager manager;

   public RegionCheckCallback(CloudDebugManager owner, String password, String primaryContact) {
      this.manager = owner;
      this.password = password;
      this.primaryContact = primaryContact;
   }

   @Override
   public final void onFlaggedRegionResult(int httpResCode, boolean isIgnorableError, String loginId, boolean userExists, ApiRequestInfo debugHelper, SXFIServerErrorInfo error, RegionType regionCode) {
      CloudDebugManager owner = this.manager;
      int errorCode = MiscUtils.mapErrorCode(owner.context, httpResCode, isIgnorableError);
      // Only a successful result with no such user and a known region switches gateway, to the
      // other one: regionCode is the region of the gateway that answered, so CN switches to the
      // global gateway (a null country code) and any other region to CN. Errors, an existing user
      // and a switch to CN go on to login.
      if (errorCode == 100 && !userExists && regionCode != null) {
         RegionType countryCode = RegionType.CN;
         if (regionCode == countryCode) {
            countryCode = null;
         }

         SdkUtils.switchGateway(countryCode != null ? countryCode.getCountryCode() : null);
         // Off the CN gateway, user existence is queried again with a fresh callback, and login
         // waits for that result.
         if(!SdkUtils.isCnGatewaySelected()) {
            CloudApiManager.getInstance()
                  .queryUserExists(loginId, this.primaryContact,
                        new RegionCheckCallback(owner, this.password, this.primaryContact));
            return;
         }
      }

      CloudApiManager.getInstance().login(loginId, this.password, this.primaryContact);
   }
}

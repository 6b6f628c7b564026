package com.fennolor.sxfireadyhostsdk;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface HeadProfileCallback2
{
    /**
     * Return headProfile.
     *
     * @param returnCode  Result code of the request.
     * @param headProfile (Merged) HeadProfile object.
     */
    void onGetHeadProfile(int returnCode, SXFIHeadProfileInfo headProfile, boolean hasAnyChange);
}

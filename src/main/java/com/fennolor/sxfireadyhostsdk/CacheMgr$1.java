package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for reading a single SXFIUserInfo.
 */
class CacheMgr$1 extends TypeToken<SXFIUserInfo>
{
} // end class CacheMgr$1

package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

/**
 * Same target type as CacheMgr$1, used as a separate token.
 */
class CacheMgr$3 extends TypeToken<SXFIUserInfo>
{
    public CacheMgr$3()   // default
    {

    }

} // end class CacheMgr$3

/*
 * Gson type token for deserializing a JSON array into a List of SXFIUserInfo.
 */
package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CacheMgr$2 extends TypeToken<List<SXFIUserInfo>>
{
} // end class CacheMgr$2

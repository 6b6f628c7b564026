/*
 * Gson type token carrying the full generic type, a ConcurrentHashMap from String to
 * EncodedRecord, for deserialization.
 */
package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

class CacheMgr$4 extends TypeToken<ConcurrentHashMap<String, EncodedRecord>>
{
    public CacheMgr$4()   // default
    {

    }

} // end class CacheMgr$4

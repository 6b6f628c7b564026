/*
 * Gson type token for deserializing JSON into an ArrayList of String.
 */
package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CacheMgr$5 extends TypeToken<ArrayList<String>>
{
    public CacheMgr$5()   // default
    {

    }

} // end class CacheMgr$5

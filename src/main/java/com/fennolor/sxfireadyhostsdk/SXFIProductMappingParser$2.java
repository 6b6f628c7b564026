/*
 * Captures the full generic map type so Gson can deserialize into it.
 */
package com.fennolor.sxfireadyhostsdk;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

class SXFIProductMappingParser$2 extends TypeToken<ConcurrentHashMap<String, EncodedRecord>> {
}

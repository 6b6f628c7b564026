/*
 * Gson type token carrying List<AdsItem>, used to restore cached ads.
 */
package com.fennolor.apps.superxfiplayer.firebase;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class FirebaseAdsManager$1 extends TypeToken<List<AdsItem>> {
        public FirebaseAdsManager$1() {
        }
    }

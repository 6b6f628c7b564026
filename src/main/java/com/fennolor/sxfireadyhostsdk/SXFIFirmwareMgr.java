/*
 * Serves in two roles chosen by constructor and stored in type. As the lazily created singleton
 * (type 0) it keeps a synchronized set of UpdateTask clients, with empty maps in the other object
 * fields. As a per-request object (type 1) built for a LicensingMgr it holds a context, a
 * LicensingListener, a product key and a secret, and activateLicense turns a license revoke check
 * result into a status for that listener. parseFirmwareList is a static helper that turns a JSON
 * array into SXFIFirmwareInfo items.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import licensing.LicensingListener;

public final class SXFIFirmwareMgr {
   public final Object clients;
   public final Object callback;
   public final Serializable secret;
   public final Serializable productKey;
   public Context context;
   public static volatile SXFIFirmwareMgr instance;
   public final int type;

   /**
    * Valid only for type 1, since callback, productKey and secret are cast to their type 1 types.
    * A mapped code of 102 or 110 gives 4, 112 gives 7 and any other non-100 code gives 1, but an
    * errorCode equal to "NotFoundError" in any case gives 5 instead; on 100 a revoked license
    * gives 3, otherwise the engine activation result is reported, or 1 if reading the license data
    * fails.
    */
   public void activateLicense(int httpRespCode, boolean hasHttpError, Boolean isRevoked, String errorCode, ApiRequestInfo debugHelper) {
      int licenseStatus = 1;
      SdkUtils.logLicensing("activateSXFISoftwareLicense> performCheckLicenseRevokeStatus> httpResCode: " + httpRespCode + " isRevoked: " + isRevoked + " errCode: " + errorCode + "debugHelper: " + debugHelper, true);
      Context ctx = this.context;
      int errorCodex = MiscUtils.mapErrorCode(ctx.getApplicationContext(), httpRespCode, hasHttpError);
      LicensingListener listener = (LicensingListener) this.callback;
      if (errorCodex != 100) {
         if (errorCodex != 102 && errorCodex != 110) {
            if (errorCodex == 112) {
               licenseStatus = 7;
            }
         } else {
            licenseStatus = 4;
         }
         // Example: a mapped code of 110 with errorCode "notfounderror" reports 5, not 4.
         listener.onLicenseResult(errorCode != null && errorCode.equalsIgnoreCase("NotFoundError") ? 5 : licenseStatus);
         return;
      }
      // A null isRevoked is treated as not revoked.
      if (isRevoked != null && isRevoked) {
         listener.onLicenseResult(3);
         return;
      }
      Context app = ctx.getApplicationContext();
      String productKeyx = (String) this.productKey;
      String prodSecret = (String) this.secret;
      try {
         // License data is bundled as a raw resource.
         InputStream stream = app.getResources().openRawResource(2131820558);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         // Reads the whole resource in 1024-byte chunks until read returns no bytes.
         while (true) {
            int read = stream.read(chunk, 0, 1024);
            if (read <= 0) {
               break;
            }
            output.write(chunk, 0, read);
         }
         byte[] licenseData = output.toByteArray();
         stream.close();
         output.close();
         licenseStatus = SXFIProcessLib.activateEngine(app, productKeyx, prodSecret, licenseData);
      } catch (IOException e) {
         e.printStackTrace();
      }

      listener.onLicenseResult(licenseStatus);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // The singleton role, type 0, refuses cloning outright.
      switch(this.type) {
      case 0:
         throw new CloneNotSupportedException();
      default:
         return super.clone();
      }
   }

   public SXFIFirmwareMgr() {
      this.type = 0;
      this.callback = new HashMap<>();
      this.productKey = new HashMap<>();
      this.secret = new HashMap<>();
      this.clients = SdkUtils.createSyncSet();
      if(instance != null) {
         throw new RuntimeException("Use getInstance() method to get the singleton instance.");
      }
   }

   public SXFIFirmwareMgr(LicensingMgr owner, Context context, LicensingListener callback, String productKey, String secret) {
      this.type = 1;
      this.clients = owner;
      this.context = context;
      this.callback = callback;
      this.productKey = productKey;
      this.secret = secret;
   }

   /**
    * Registering a client twice only logs an error, while unregistering an unknown client throws
    * IllegalStateException. Both cast clients to Set, so they apply to the type 0 instance.
    */
   public void registerClient(UpdateTask client) {
      synchronized((Set) this.clients) {
         if(!((Set) this.clients).contains(client)) {
            ((Set) this.clients).add(client);
         } else {
            SdkUtils.logError("CloudFirmwareMgr", "Error (105)");
         }
      }
   }

   public void unregisterClient(UpdateTask client) {
      synchronized((Set) this.clients) {
         if(!((Set) this.clients).contains(client)) {
            throw new IllegalStateException("Clients is never registered!");
         }
         ((Set) this.clients).remove(client);
      }
   }

   /**
    * Appends one SXFIFirmwareInfo per array element to list. minBatt is read only when withBattery
    * is true and is -1 otherwise; each key of an optional note object is copied with its string
    * value into notes. A JsonParseException stops the loop, keeping the items already appended.
    */
   public static void parseFirmwareList(ArrayList list, com.google.gson.JsonArray jsonArray, boolean withBattery) {
      try {
         for(int index = 0; index < jsonArray.size(); ++index) {
            com.google.gson.JsonObject item = jsonArray.get(index).getAsJsonObject();
            String id = SdkUtils.getStringFromJson("id", item);
            String productId = SdkUtils.getStringFromJson("productId", item);
            int verCode = SdkUtils.getIntFromJson("verCode", item);
            int minBatt = withBattery ? SdkUtils.getIntFromJson("minBatt", item) : -1;
            String desc = SdkUtils.getStringFromJson("desc", item);
            long updatedAt = SdkUtils.getLongFromJson("updatedAt", item);
            HashMap<String, String> notes = new HashMap<>();
            com.google.gson.JsonObject note = item.getAsJsonObject("note");
            if(note != null) {
               Iterator iterator = note.keySet().iterator();

               while(iterator.hasNext()) {
                  String key = (String) iterator.next();
                  notes.put(key, SdkUtils.getStringFromJson(key, note));
               }
            }

            list.add(new SXFIFirmwareInfo(id, productId, verCode, minBatt, desc, notes, withBattery, updatedAt));
         }
      } catch (com.google.gson.JsonParseException e) {
         SdkUtils.logError("CloudFirmwareMgr", "Exception caught (104)");
         e.printStackTrace();
      }
   }

   public static SXFIFirmwareMgr getInstance() {
      if(instance == null) {
         synchronized(SXFIFirmwareMgr.class) {
            if(instance == null) {
               instance = new SXFIFirmwareMgr();
            }
         }
      }

      return instance;
   }
}

/*
 * Pairs an event payload with product data as an immutable value. Its priority is always
 * Priority.DEFAULT, so equality and hashing depend only on payload and productData.
 */
package app.events;

import payload.EventPayload;

public final class EventRecord {

   public final EventPayload payload;
   public final ProductData productData;


   /**
    * Neither argument is checked, but both must be non-null because equals and hashCode call their
    * methods.
    */
   public EventRecord(EventPayload payload, ProductData productData) {
      this.payload = payload;
      this.productData = productData;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if(other != this) {
         if(other instanceof EventRecord) {
            EventRecord record = (EventRecord)other;
            if(this.payload.equals(record.payload) && Priority.DEFAULT.equals(Priority.DEFAULT) && this.productData.equals(record.productData)) {
               return equal;
            }
         }

         return false;
      } else {
         return equal;
      }
   }

   @Override
   public final int hashCode() {
      // Mixes the three part hashes with the multiplier 1000003, the constant Encoding also uses.
      // Priority is fixed, so records that are equal under equals get the same hash.
      int hash = ((1000003 * 1000003 ^ this.payload.hashCode()) * 1000003 ^ Priority.DEFAULT.hashCode()) * 1000003;
      return this.productData.hashCode() ^ hash;
   }

   @Override
   public final String toString() {
      StringBuilder text = new StringBuilder("Event{code=null, payload=");
      text.append(this.payload);
      text.append(", priority=");
      text.append(Priority.DEFAULT);
      text.append(", productData=");
      text.append(this.productData);
      text.append("}");
      return text.toString();
   }
}

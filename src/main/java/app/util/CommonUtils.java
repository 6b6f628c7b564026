/*
 * Static helpers that are unrelated to one another: bridging a coroutine Deferred to a
 * ListenableFuture, building IOExceptions that carry file details, null and range checks, Kotlin
 * Result failure handling, JSON lookup, trace-state detection and theme attribute lookup.
 * isTraceEnabled is the only helper with state; it caches a reflected method and a tag value in
 * static fields across calls.
 */
package app.util;

import effects.DeferredCompletionHandler;

import android.content.Context;
import android.os.Trace;
import android.util.Log;
import android.util.TypedValue;

import kotlin.Result.Failure;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import kotlinx.coroutines.Deferred;


public abstract class CommonUtils {
   public static ListenableFuture toListenableFuture(final Deferred deferred) {
      // CallbackToFutureAdapter supplies a completer, and a DeferredCompletionHandler built from
      // it is registered on the Deferred, so completion of the Deferred drives the future. The
      // returned string only labels the future for debugging.
      return CallbackToFutureAdapter.getFuture(completer -> {
         DeferredCompletionHandler callback = new DeferredCompletionHandler(completer, 1, deferred);
         deferred.invokeOnCompletion(callback);
         return "Deferred.asListenableFuture";
      });
   }

   public static IOException inoperableFileException(File file, IOException cause) {
      // The message always starts with the Inoperable file: prefix, and cause is kept as the
      // wrapped exception.
      StringBuilder message = new StringBuilder("Inoperable file:");

      try {
         // Details are built separately, so if getCanonicalPath throws, nothing half-written
         // reaches the message and the fallback note is appended instead.
         StringBuilder details = new StringBuilder(" canonical[");
         details.append(file.getCanonicalPath());
         details.append("] ");
         details.append("freeSpace[");
         details.append(file.getFreeSpace());
         details.append("]");
         message.append(details.toString());
      } catch (IOException e) {
         message.append(" ");
         message.append("failed to attach additional metadata");
      }

      String text = message.toString();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
      return new IOException(text, cause);
   }

   public static IOException describeFileException(File file, IOException cause) {
      // Every path, whether or not there is a parent and whatever its state, returns
      // inoperableFileException(file, cause), so the resulting message is the same.
      File parent = file.getParentFile();
      if(parent == null) {
         return inoperableFileException(file, cause);
      } else {
         if(parent.exists()) {
            if(parent.isFile()) {
               if(parent.canRead()) {
                  if(parent.canWrite()) {
                     return inoperableFileException(file, cause);
                  }

                  return inoperableFileException(file, cause);
               }

               if(parent.canWrite()) {
                  return inoperableFileException(file, cause);
               }

               return inoperableFileException(file, cause);
            }

            if(parent.canRead()) {
               if(parent.canWrite()) {
                  return inoperableFileException(file, cause);
               }

               return inoperableFileException(file, cause);
            }

            if(parent.canWrite()) {
               return inoperableFileException(file, cause);
            }

            return inoperableFileException(file, cause);
         }

         return inoperableFileException(file, cause);
      }
   }

   public static void requireNonNull(final Object value, final String message) {
      if(value == null) {
         throw new NullPointerException(message);
      }
   }

   /**
    * A value below min returns min even when min exceeds max. For example, clamp(5, 0, 3) gives 3
    * and clamp(-1, 0, 3) gives 0.
    */
   public static int clamp(int value, int min, int max) {
      if(value < min) {
         return min;
      } else {
         return value > max?max:value;
      }
   }

   public final static Failure failure(final Throwable exception) {
      // Throws for a null exception before wrapping it in Result.Failure.
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
      return new Failure(exception);
   }

   /**
    * Returns null when the key is absent. A present key goes through getString, which can throw
    * JSONException.
    */
   public static String optString(String key, JSONObject json) throws JSONException {
      String missing = null;
      String result;
      if(json.has(key)) {
         result = json.getString(key);
      } else {
         result = missing;
      }

      return result;
   }

   /**
    * A reflection cache shared by every isTraceEnabled call. Once isTagEnabledMethod is set, the
    * direct Trace.isEnabled path is no longer tried.
    */
   public static Method isTagEnabledMethod;

   public static long traceTagApp;

   public static boolean isTraceEnabled() {
      boolean disabled = false;
      boolean enabled = disabled;

      try {
         // The direct path is tried first. Where Trace.isEnabled is missing, the NoSuchMethodError
         // or NoClassDefFoundError is swallowed and control falls through to reflection.
         if(CommonUtils.isTagEnabledMethod == null) {
            enabled = Trace.isEnabled();
            return enabled;
         }
      } catch (NoSuchMethodError ignored) {
         ;
      } catch (NoClassDefFoundError ignored) {
         ;
      }

      // Fall back to the hidden isTagEnabled method via reflection
      try {
         if(CommonUtils.isTagEnabledMethod == null) {
            // Reads the TRACE_TAG_APP constant and looks up isTagEnabled(long) once; later calls
            // reuse both.
            traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
            CommonUtils.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
         }

         Method method = CommonUtils.isTagEnabledMethod;
         boolean tagEnabled;
         if(((Boolean)method.invoke((Object)null, new Object[]{Long.valueOf(CommonUtils.traceTagApp)})).booleanValue()) {
            tagEnabled = true;
         } else {
            tagEnabled = false;
         }

         enabled = tagEnabled;
      } catch (Exception e) {
         // A failure inside isTagEnabled is unwrapped and rethrown: a runtime cause as it is, any
         // other cause in a RuntimeException. Lookup or access failures are logged at verbose
         // level and yield false.
         if(e instanceof InvocationTargetException) {
            Throwable cause = e.getCause();
            if(cause instanceof RuntimeException) {
               throw (RuntimeException)cause;
            } else {
               throw new RuntimeException(cause);
            }
         } else {
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return enabled;
         }
      }

      return enabled;
   }

   public static TypedValue resolveThemeAttribute(Context context, int attribute) {
      TypedValue value = new TypedValue();
      // With resolveRefs true, attribute references are followed to the final value. An attribute
      // that does not resolve returns null rather than an empty TypedValue.
      if(context.getTheme().resolveAttribute(attribute, value, true)) {
         return value;
      } else {
         value = null;
         return value;
      }
   }

   public static boolean getBooleanThemeAttribute(Context context, int attribute, boolean defaultValue) {
      TypedValue value = resolveThemeAttribute(context, attribute);
      // defaultValue is kept when the attribute is missing or holds something other than a
      // boolean; otherwise any nonzero data means true.
      boolean result = defaultValue;
      if(value != null) {
         int type = value.type;
         // 18 is TypedValue.TYPE_INT_BOOLEAN
         if(type == 18) {
            if(value.data != 0) {
               result = true;
            } else {
               result = false;
            }
         }
      }

      return result;
   }

   public static TypedValue getRequiredThemeAttribute(int attribute, Context context, String component) {
      TypedValue value = resolveThemeAttribute(context, attribute);
      if(value != null) {
         return value;
      } else {
         // The message fills %1$s with the component argument and %2$s with the attribute's
         // resource name.
         String resourceName = context.getResources().getResourceName(attribute);
         String format = "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).";
         throw new IllegalArgumentException(String.format(format, component, resourceName));
      }
   }

   public final static void throwIfFailure(Object result) {
      // Only a Failure rethrows; any other result, including null, returns normally.
      if(result instanceof Failure) {
         throw CommonUtils.<RuntimeException>sneakyThrow(((Failure)result).exception);
      }
   }

   // Rethrows the stored exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so any Throwable, checked or not, leaves without
      // being declared, and the caller's throw statement is never reached.
      throw (T) thrown;
   }
}

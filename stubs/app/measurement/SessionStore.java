// Stand-in for Play-services measurement (play-services-measurement, not served here): the session store (expiry, pending-start flag, ids, referrer). No session ever expires here.
package app.measurement;

public class SessionStore {
    public final Flag sessionState = new Flag();
    public final TimeRecord activityTracker = new TimeRecord();
    public final TimeRecord sessionIdHolder = new TimeRecord();
    public final ReferrerHolder referrerHolder = new ReferrerHolder();

    public boolean checkSessionExpired(long timestampMillis) {
        return false;
    }

    public static class Flag {
        public boolean value;

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    public static class TimeRecord {
        public long value;

        public void record(long value) {
            this.value = value;
        }
    }

    public static class ReferrerHolder {
        public String getReferrer() {
            return null;
        }
    }
}

/*
 * A mutable start/end range with an enabled flag that starts true.
 */
package app.pelvibex;

public final class ChannelConfig {
	
	public int start;
        public int end;
	public boolean enabled;

        public ChannelConfig() {
	    this.start = 0;
            this.end = 0;
            this.enabled = true;
        }
}

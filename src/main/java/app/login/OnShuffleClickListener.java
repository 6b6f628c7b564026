package app.login;

/**
 * Implemented by the activity hosting NowPlayingFragment; the fragment refuses any other host.
 */
public interface OnShuffleClickListener {
}

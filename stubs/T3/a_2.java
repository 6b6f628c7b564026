// Stand-in for emoji2's EmojiCompat.MetadataRepoLoader (androidx.emoji2, not served here): loads the emoji
// metadata and reports to the callback.
package T3;

public interface a_2 {
    void b(n2.i callback);
}

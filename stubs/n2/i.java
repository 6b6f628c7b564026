// Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback (androidx.emoji2, not served here): no member
// is called.
package n2;

public abstract class i {
}

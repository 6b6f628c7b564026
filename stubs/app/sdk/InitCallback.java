// Stands in for androidx.emoji2's EmojiCompat.MetadataRepoLoaderCallback (emoji2 is not served).
package app.sdk;

public interface InitCallback {
    void onSuccess(Object metadataRepo);

    void onFailure(Throwable error);
}

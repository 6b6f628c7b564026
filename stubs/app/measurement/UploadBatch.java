// Stand-in for Play-services measurement (play-services-measurement, not served here): an upload batch.
package app.measurement;

public class UploadBatch {
}

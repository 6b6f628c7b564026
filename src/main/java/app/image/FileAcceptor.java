package app.image;

import java.io.File;

public interface FileAcceptor {
   boolean accept(Object data, File file, Options options);
}

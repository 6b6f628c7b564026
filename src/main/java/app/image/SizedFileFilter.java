package app.image;

public interface SizedFileFilter extends FileAcceptor {
   int getSize(Options options);
}

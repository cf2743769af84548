package android.javax.naming.directory;

public interface DirContext {
}

package android.javax.naming;

public interface NamingEnumeration<T> {
}

package android.javax.naming;

public class NamingException extends Exception {
}

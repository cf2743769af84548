/*
 * Declares a set of attributes keyed by identifier, with put, get, remove, enumeration of
 * attributes or identifiers, and a case-sensitivity flag.
 */
package android.javax.naming.directory;

import android.javax.naming.NamingEnumeration;

import java.io.Serializable;

public interface Attributes extends Cloneable, Serializable {

    public Object clone();

    public Attribute get(String id);

    public NamingEnumeration<? extends Attribute> getAll();

    public NamingEnumeration<String> getIDs();

    public boolean isCaseIgnored();

    public Attribute put(Attribute a);

    public Attribute put(String id, Object value);

    public Attribute remove(String id);

    public int size();
}

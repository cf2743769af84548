/*
 * Declares a directory attribute: a string identifier with a collection of values that can be
 * added, read, replaced and removed by value or by index. It reports whether its values are
 * ordered and exposes its schema and syntax definitions as directory contexts, which can throw
 * NamingException.
 */
package android.javax.naming.directory;

import android.javax.naming.NamingEnumeration;
import android.javax.naming.NamingException;

import java.io.Serializable;

public interface Attribute extends Cloneable, Serializable {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this fixed
     * serialization identifier.
     */
    public static final long serialVersionUID = 8707690322213556804L;

    public void add(int ix, Object attrVal);

    public boolean add(Object attrVal);

    public void clear();

    public Object clone();

    public boolean contains(Object attrval);

    public Object get() throws NamingException;

    public Object get(int ix) throws NamingException;

    public NamingEnumeration<?> getAll() throws NamingException;

    public DirContext getAttributeDefinition() throws NamingException;

    public DirContext getAttributeSyntaxDefinition() throws NamingException;

    public String getID();

    public boolean isOrdered();

    public Object remove(int ix);

    public boolean remove(Object attrval);

    public Object set(int ix, Object attrVal);

    public int size();
}

/*
 * Positional argument holder for commands: callers wrap an Object array, and commands read entries
 * by index. The typed getters either throw or return null when an entry has the wrong type.
 */
package com.evtania.app.support.commands;

import java.io.Serializable;

public class CommandParameters implements Serializable {

    private Object[] params = null;

    public CommandParameters(Object[] parameters) {
        // Keeps the caller's array itself, so later edits to that array show through; a null array
        // makes every read throw.
        this.params = parameters;
    }

    public void setParameters(Object[] parameters) {
        this.params = parameters;
    }

    public int getInt(int index) {
        Object o = get(index);
        if (o == null || !(o instanceof Integer)) {
            throw new ClassCastException("cast to integer error!");
        }
        // Only Integer entries get this far; a Long 5 or the String "5" is rejected above rather
        // than converted.
        return Integer.valueOf(o.toString());
    }

    public String getString(int index) {
        Object o = get(index);
        if (o == null) {
            throw new ClassCastException("cast to string error: null");
        }
        // Any non-null value is accepted and stringified, so an Integer 7 comes back as "7".
        return o.toString();
    }

    public Object get(int index) {
        checkIndex(index);
        return params[index];
    }


    public <T> T get(int index, Class<T> tClass) {
        Object o = get(index);
        // A type mismatch, including a null entry, gives null instead of an exception, so callers
        // must null-check.
        if (!tClass.isInstance(o)) {
            o = null;
        }
        return (T) o;
    }

    void checkIndex(int index) {
        if (params == null || params.length < index) {
            throw new ArrayIndexOutOfBoundsException("out of index!");
        }
    }

}

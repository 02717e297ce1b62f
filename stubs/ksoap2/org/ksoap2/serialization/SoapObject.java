// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: ksoap2-android is an outside
// library that no package registry reachable here serves, so this small source copy replaces it.
// Only the members the app calls are here.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    // Parallel lists in insertion order; package-private so the envelope can write them.
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Adds a property, keeping insertion order; a null value is kept but not written. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** As in ksoap2 (Vector.elementAt), a bad index throws ArrayIndexOutOfBoundsException. */
    public Object getProperty(int index) {
        if (index < 0 || index >= values.size()) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + values.size());
        }
        return values.get(index);
    }

    /** As in ksoap2, a missing name throws RuntimeException("illegal property: name"). */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** ksoap2 style: name{prop=value; prop=value; } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}

package com.zalvidor.wave512.thinclient.protocol.types;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered list of protocol values of one element type, the base of the Wtcp*List types. Elements
 * are kept in insertion order.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WtcpList {
    private final Class elementType;
    private final Vector elements = new Vector();

    /**
     * Creates an empty list for elements of the given type.
     */
    public WtcpList(Class elementType) {
        this.elementType = elementType;
    }

    /**
     * Creates a list holding the given elements, in array order.
     */
    public WtcpList(Class elementType, Object[] array) {
        this(elementType);
        addElements(array);
    }

    public int size() {
        return elements.size();
    }

    public Object elementAt(int index) {
        return elements.elementAt(index);
    }

    public Enumeration elements() {
        return elements.elements();
    }

    public void addElement(Object element) {
        elements.addElement(element);
    }

    public void addElements(Object[] array) {
        for (Object element : array) {
            elements.addElement(element);
        }
    }

    public void addElements(Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            elements.addElement(enumeration.nextElement());
        }
    }

    @Override
    public String toString() {
        return elementType.getSimpleName() + elements;
    }
}

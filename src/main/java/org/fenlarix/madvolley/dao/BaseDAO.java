/*
 * Reads objects from XML asset files under a directory chosen by each subclass, fills them in by
 * reflection and caches each result by file name. get() parses the asset and hands the root
 * element to readObject. readObject creates the class and maps each child element to a public
 * field of the same name. readField converts the value attribute to the field's type, or recurses
 * for arrays and nested objects. Both public methods synchronize on the DAO instance.
 */
package org.fenlarix.madvolley.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.fenlarix.madvolley.Constants;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseDAO {

    private static final String ATTRIB_CLASS = "class";

    private static final String ATTRIB_VALUE = "value";

    private static DocumentBuilderFactory factory = null;

    /**
     * Listing of the base directory, read once and then reused.
     */
    private String[] names;

    /**
     * Keyed by file name only, so a later call with a different class still gets the first result.
     */
    private Map<String, Object> cache = new HashMap<String, Object>();

    protected BaseDAO() {
    }

    public synchronized String[] getNames(Context context) throws IOException {
        if (names == null) {
            names = context.getAssets().list(getBaseDir());
        }
        return names;
    }

    /**
     * A null result, such as a root String element without a value attribute, is not cached and is
     * read again on the next call.
     */
    public synchronized Object get(Context context, Class<?> clazz, String name) throws Exception {
        Object result = cache.get(name);
        if (result == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(getBaseDir() + Constants.SLASH + name);
                result = readObject(clazz, getDocumentBuilder(in).parse(in).getDocumentElement());
                cache.put(name, result);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return result;
    }

    public abstract String getBaseDir();

    private Object readObject(Class<?> clazz, Node current) throws Exception {
        Object result;
        try {
            // A class attribute on the element overrides the requested type; without one, the
            // NullPointerException is swallowed and clazz stays as passed.
            clazz = Class.forName(current.getAttributes().getNamedItem(ATTRIB_CLASS).getNodeValue());
        } catch (NullPointerException e) {
            // fine, no class specified
        }
        if (String.class != clazz) {
            // Needs an accessible no-argument constructor.
            result = clazz.newInstance();
            NodeList children = current.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getNodeName();
                    String value = null;
                    try {
                        value = node.getAttributes().getNamedItem(ATTRIB_VALUE).getNodeValue();
                    } catch (NullPointerException e) {
                        // fine, no value specified
                    }

                    Field field;
                    try {
                        // getField only finds public fields, inherited ones included; unknown
                        // element names are skipped.
                        field = clazz.getField(name);
                        Class<?> type = field.getType();
                        readField(result, node, value, field, type);
                    } catch (NoSuchFieldException e) {
                        // fine, attribute not defined in class
                    } catch (InstantiationException e) {
                        // fine, attribute not defined in class
                    }
                }
            }
        } else {
            // A String element yields its value attribute, or null when it has none.
            result = null;
            try {
                result = current.getAttributes().getNamedItem(ATTRIB_VALUE).getNodeValue();
            } catch (NullPointerException e) {
                // fine, no value specified
            }
        }
        return result;
    }

    private void readField(Object result, Node node, String value, Field field, Class<?> type) throws Exception {

        // Numbers parse the value attribute, so a missing one makes the number types throw out of
        // get(); Boolean then becomes false and String null. Example: <speed value="3"/> sets an
        // int field named speed to 3.
        if (Integer.class == type || int.class == type) {
            field.set(result, Integer.valueOf(value));
        } else if (Long.class == type || long.class == type) {
            field.set(result, Long.valueOf(value));
        } else if (Short.class == type || short.class == type) {
            field.set(result, Short.valueOf(value));
        } else if (Byte.class == type || byte.class == type) {
            field.set(result, Byte.valueOf(value));
        } else if (Float.class == type || float.class == type) {
            field.set(result, Float.valueOf(value));
        } else if (Double.class == type || double.class == type) {
            field.set(result, Double.valueOf(value));
        } else if (Boolean.class == type || boolean.class == type) {
            field.set(result, Boolean.valueOf(value));
        } else if (String.class == type) {
            field.set(result, value);
        } else if (type.isArray()) {
            // Arrays get one entry per child element, whatever its name; the elements are counted
            // first to size the array, and text nodes are ignored. Each entry is read with the
            // component type unless its class attribute overrides it.
            int size = 0;
            NodeList children = node.getChildNodes();
            int numChildren = children.getLength();
            for (int i = 0; i < numChildren; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    size++;
                }
            }
            int count = 0;
            Class<?> componentType = type.getComponentType();
            Object array = Array.newInstance(componentType, size);
            for (int i = 0; i < numChildren; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Object obj = readObject(componentType, child);
                    Array.set(array, count++, obj);
                }
            }
            field.set(result, array);
        } else if (!Collection.class.isAssignableFrom(type)){
            field.set(result, readObject(type, node));
        }
    }

    /**
     * Shares one factory but returns a new builder on each call.
     */
    protected static synchronized DocumentBuilder getDocumentBuilder(InputStream in) throws ParserConfigurationException {
        if (factory == null) {
            factory = DocumentBuilderFactory.newInstance();
        }
        return factory.newDocumentBuilder();
    }

}

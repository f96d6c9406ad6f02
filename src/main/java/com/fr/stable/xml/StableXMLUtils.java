package com.fr.stable.xml;

import com.fr.stable.bridge.StableFactory;

/**
 * XML reading helpers for types this layer knows only by their registered names.
 */
public class StableXMLUtils {

    private static final String PARAMETER = "Parameter";

    private StableXMLUtils() {
    }

    /**
     * Reads a parameter from the current element. Its "class" attribute names the parameter
     * class; without one, the class registered as "Parameter" with StableFactory is used. The
     * parameter's content may sit directly in the element or in a "Parameter" child.
     *
     * @param reader the reader, standing on the element
     * @return the parameter read
     */
    public static Object readParameter(XMLableReader reader) {
        final XMLable parameter = createParameter(reader.getAttrAsString("class", null));
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Only a Parameter child is read as a nested object; every other tag goes to the
                // parameter itself.
                if (r.isChildNode() && PARAMETER.equals(r.getTagName())) {
                    r.readXMLObject(parameter);
                } else {
                    parameter.readXML(r);
                }
            }
        });
        return parameter;
    }

    private static XMLable createParameter(String className) {
        // A blank class attribute counts as none and falls back to the registered class.
        if (className != null && !className.trim().isEmpty()) {
            try {
                // The context loader can see plugin and web app classes; false delays static
                // initialisation until the instance is made.
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?> clazz = Class.forName(className.trim(), false,
                        loader == null ? StableXMLUtils.class.getClassLoader() : loader);
                // asSubclass throws ClassCastException for a class that isn't XMLable, caught
                // below with missing classes and constructors.
                return clazz.asSubclass(XMLable.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Can't create parameter class " + className, e);
            }
        }
        return StableFactory.createXmlObject(PARAMETER);
    }
}

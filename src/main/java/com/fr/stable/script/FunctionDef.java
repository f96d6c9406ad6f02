/*
 * A custom formula function's definition, kept as three plain strings, any of which may be null.
 * The no-argument constructor with setters lets it be filled field by field.
 */
package com.fr.stable.script;

import java.util.Objects;

/**
 * The definition of a custom formula function: its name, description and implementing class.
 */
public class FunctionDef {

    private String name;
    private String description;
    private String className;

    public FunctionDef() {
    }

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Equal only when name, description and class name all match, nulls included. Because
     * instanceof is used, a subclass instance can equal a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FunctionDef)) {
            return false;
        }
        FunctionDef other = (FunctionDef) o;
        return Objects.equals(name, other.name) && Objects.equals(description, other.description)
                && Objects.equals(className, other.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, className);
    }

    @Override
    public String toString() {
        // A null field prints as "null", so an empty definition shows "null(null)".
        return name + "(" + className + ")";
    }
}

/*
 * Builds a Parameter for one argument and throws ParamSerializableException when the argument is
 * neither Serializable nor null.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;

import java.lang.reflect.Type;

class ParameterFactory {
    public static Parameter generateParameter(Type type, Object param) throws ParamSerializableException {
        Parameter retParam = new Parameter().initial(type, param).check(param);
        return retParam;
    }

}

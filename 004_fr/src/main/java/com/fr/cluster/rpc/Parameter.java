/*
 * Serializable wrapper that carries one argument's declared type and its value to the server.
 * initial keeps the value only for Serializable or null arguments, replacing null with the
 * RPC.NULLOBJECT marker. check then rejects an argument that initial left without a value. On the
 * server, recover turns the marker back into null before the method is invoked.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;

import java.io.Serializable;
import java.lang.reflect.Type;

class Parameter implements Serializable {
    private static final long serialVersionUID = 102L;
    protected Type type;
    protected Object value;
    private Boolean initialed = false;
    private Boolean isRecovered = false;

    public Boolean isRecovered() {
        return isRecovered;
    }

    public void setRecover() {
        this.isRecovered = true;
    }

    public Boolean isInitialed() {
        return initialed;
    }

    /**
     * Only initial sets this flag, and only for arguments it accepts.
     */
    public void initialed() {
        this.initialed = true;
    }

    public void resetInitialed() {
        this.initialed = false;
    }

    public Parameter initial(Type type, Object param) {
        // A non-null argument that is not Serializable falls through both branches and leaves type
        // and value null.
        if (param instanceof Serializable) {
            this.type = type;
            this.value = param;
            initialed();
        } else if (null == param) {
            this.type = type;
            this.value = RPC.NULLOBJECT;
            initialed();
        }
        return this;
    }

    public Parameter check(Object param) throws ParamSerializableException {
        // value is null here only when initial skipped a non-null argument, so param has a class
        // to report.
        if (null == value) {
            throw new ParamSerializableException("Parameter:" + param.getClass() + " need to be serializable");
        }
        return this;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void recover() throws Exception {
        this.value = checkParamNull();
    }

    private Object checkParamNull() {
        // Because equalsTool returns false for a null value, a value that is still null stays
        // null.
        return RPCUtil.equalsTool(value, RPC.NULLOBJECT) ? null : value;
    }
}

/*
 * Wraps the outcome of one RPC call, its return value plus the parameter objects, in a
 * serializable form and later restores it on the caller's side. The constructor replaces a null
 * return value with the "object_null" marker and drains an Iterator into an ArrayList, setting the
 * serialized flag. getReturnValue reverses both: the marker becomes null again, and the list
 * becomes an Iterator when the invoked method declares an Iterator return type.
 * assignmentReturnParameter copies state from the carried parameters onto the caller's own
 * argument objects through matching getter and setter pairs. Both flags take part in equals and
 * hashCode, so results that differ only in conversion state are unequal.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * RPC调用的返回结果
 */
class Result implements Serializable{
    private static final long serialVersionUID = 101L;
    protected Serializable returnValue; // 结果
    private Parameter[] parameterValues; // 调用时传入的参数
    // 返回值是否已还原为原始类型，以及是否已转换为可序列化的形式
    private boolean isReturnValueRecovered = false;
    private boolean isReturnValueSerializabled = false;

    public boolean isReturnValueRecovered() {
        return isReturnValueRecovered;
    }

    public void returnValueRecovered() {
        this.isReturnValueRecovered = true;
    }

    public boolean isReturnValueSerializabled() {
        return isReturnValueSerializabled;
    }

    public void returnValueSerializabled() {
        this.isReturnValueSerializabled = true;
    }

    public Result(Object returnValue, Parameter[] parameterValues) {
        if(returnValue != null){
            // An Iterator is drained into an ArrayList here, before the cast, so that a list is
            // sent instead of the cursor.
            this.returnValue = (Serializable) checkReturnValueSerializable(returnValue); 
        }else{
            // The marker string keeps returnValue non-null, which hashCode depends on;
            // recoverResultValue maps it back to null.
            this.returnValue = "object_null";
        }

        // The array must not be null, since transform reads its length.
        this.parameterValues = transform(parameterValues);
    }
    
    // 重置参数并用其类型和值重新初始化
    private Parameter[] transform(Parameter[] parameterValues){
        // Each parameter is reset and re-initialised from its own type and value; the array is
        // changed in place and returned, not copied.
        for (int i = 0; i < parameterValues.length; i++) {
            parameterValues[i].resetInitialed();
            parameterValues[i].initial(parameterValues[i].getType(), parameterValues[i].getValue());
        }
        return parameterValues;
    }

    /**
     * 没有参数还原的返回值
     * @param method 触发的方法
     * @return 结果
     */
    public Object getReturnValue(Method method){
        return recoverResultValue(method, returnValue);
    }

    /**
     * 根据server端返回的参数，client还原对应参数
     * @param parameterValues 请求的参数
     * @throws Exception 反射异常
     */
    public void assignmentReturnParameter(Object[] parameterValues) throws Exception {
        // Nothing is copied when either array is null or the lengths differ; for equal lengths,
        // carried parameter i feeds caller argument i.
        if(parameterValues != null && this.parameterValues != null){
            if(this.parameterValues.length == parameterValues.length){
                for (int i = 0; i < this.parameterValues.length; i++) {
                    // recover() runs before getValue so that the value read is the restored one.
                    this.parameterValues[i].recover();
                    assignmentParameter(this.parameterValues[i].getValue(), parameterValues[i]);
                }
            }
        }
    }

    private void assignmentParameter(Object local, Object theOther) throws Exception {
        if(local != null && theOther != null){
            Class otherClz = theOther.getClass();
            Class localClz = local.getClass();
            // Classes are compared by name, and a mismatch aborts the copy with an exception.
            if(!RPCUtil.equalsTool(otherClz.getName(), localClz.getName())){
                throw new Exception("the type of returning value is different to the local");
            }
            // For each public getter with a one-argument setter of the same property, the getter
            // is invoked on the carried value and its result is passed to the setter on the
            // caller's object, e.g. getName feeds setName.
            Method[] methods = otherClz.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if(isGetter(methods[i])){
                    Method method;
                    if((method = findSetter(getSetterName(methods[i].getName()), methods)) != null){
                        method.invoke(theOther, methods[i].invoke(local));
                    }
                }
            }
        }
    }

    private Method findSetter(String  setterName, Method[] methods){
        for (int i = 0; i < methods.length; i++) {
            if(RPCUtil.equalsTool(setterName, methods[i].getName())){
                // The first same-named method with exactly one parameter wins, in whatever order
                // getMethods lists them.
                if(methods[i].getParameterTypes().length == 1){
                    return methods[i];
                }
            }
        }
        return null;
    }

    private boolean isGetter(Method method) {
        return null != method
                && 0 == method.getParameterTypes().length
                && method.getName().startsWith("get");
    }

    private String getSetterName(String getterName){
        String field = null;
        if((field = field(getterName)) != null){
            return "set" + field;
        }
        return null;
    }

    private String field(String getterName){
        // A bare "get" yields null; "getName" yields "Name", which getSetterName turns into
        // "setName".
        if(getterName.startsWith("get") && getterName.length() > 3){ // get Field
            return getterName.substring(3);
        }
        return null;
    }
    
    // 将returnValue还原成原始值 
    protected Object recoverResultValue(Method theTarget, Serializable returnVal){
        // returnVal 是object_null的String 时
        if(RPCUtil.equalsTool(returnVal, "object_null")){
            this.returnValueRecovered();
            return null;
        } else if(RPCUtil.equalsTool(theTarget.getReturnType(), Iterator.class)){ // 方法返回类型是 Iterator时
            this.returnValueRecovered();
            return convertIterator((ArrayList) returnVal);
        }

        return returnVal;
    }

    private Object convertIterator(ArrayList value) {
        if(value != null){
            return value.iterator();
        }

        return new ArrayList(0).iterator();
    }

    protected Object checkReturnValueSerializable(Object returnVal) {
        if (returnVal instanceof Iterator) {
            returnVal = extractIterator((Iterator) returnVal);
            this.returnValueSerializabled();
        }
        return returnVal;
    }

    private Serializable extractIterator(Iterator returnVal) {
        ArrayList tableRows = new ArrayList();
        while(returnVal.hasNext()){
            tableRows.add(returnVal.next());
        }
        return tableRows;
    }

    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        if(!(obj instanceof Result)){
            return false;
        }
        Result other = (Result) obj;
        if(this.isReturnValueRecovered != other.isReturnValueRecovered){
            return false;
        }
        if(this.isReturnValueSerializabled != other.isReturnValueSerializabled){
            return false;
        }
        if(!ComparatorUtils.equals(this.parameterValues, other.parameterValues)){
            return false;
        }
        if(!RPCUtil.equalsTool(returnValue, other.returnValue)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the return value, the parameters, the recovered flag and the serialized flag in
        // that order, using the usual multiplier of 31.
        int result = returnValue.hashCode();
        result = 31 * result + Arrays.hashCode(this.parameterValues);
        result = 31 * result + (this.isReturnValueRecovered ? 1 : 0);
        result = 31 * result + (this.isReturnValueSerializabled ? 1 : 0);
        return result;
    }
}

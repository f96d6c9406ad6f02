/*
 * Static helper that builds a Result from a return value and its parameters.
 */
package com.fr.cluster.rpc;

class ResultFactory {
    public static Result generateResult(Object returnValue, Parameter[] parameterValues){
        return new Result(returnValue, parameterValues);
    }
}

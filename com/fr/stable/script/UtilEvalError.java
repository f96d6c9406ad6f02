package com.fr.stable.script;
public class UtilEvalError extends Exception {}

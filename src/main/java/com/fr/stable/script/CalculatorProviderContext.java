package com.fr.stable.script;

/**
 * Holds the calculator that code without one of its own uses.
 */
public final class CalculatorProviderContext {

    /**
     * Volatile so a calculator registered on one thread is seen on all others without locking; the
     * last registration wins.
     */
    private static volatile CalculatorProvider provider;

    private CalculatorProviderContext() {
    }

    /**
     * Registers the calculator, in place of any registered before.
     */
    public static void registerCalculatorProvider(CalculatorProvider calculatorProvider) {
        provider = calculatorProvider;
    }

    /**
     * @return the registered calculator, null before one is registered
     */
    public static CalculatorProvider getCalculatorProvider() {
        return provider;
    }
}

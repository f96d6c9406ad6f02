package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;

/**
 * The vertical text processor used when no plugin gives one.
 */
public class DefaultVerticalTextProcessor implements VerticalTextProcessor {
}

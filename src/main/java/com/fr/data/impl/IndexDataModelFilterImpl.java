package com.fr.data.impl;

/**
 * The default data model filter: finds the rows of an equality condition through the model's index.
 */
public class IndexDataModelFilterImpl extends AbstractDataModelFilterProcessor {
}

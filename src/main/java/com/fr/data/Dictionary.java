package com.fr.data;

import com.fr.script.Calculator;

import java.util.Iterator;

/**
 * The entries of a widget's choice list: each maps a stored value (model) to the text shown (view).
 */
public interface Dictionary {

    /**
     * @param calculator gives the parameters the entries may depend on
     * @return the entries in display order
     */
    Iterator<MV> entrys(Calculator calculator);

    /**
     * One entry: the stored value and the text shown for it.
     */
    final class MV {

        private final Object model;
        private final Object view;

        /**
         * Either part may be null.
         */
        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        public String toString() {
            // For example, model 1 with view "Yes" prints as 1=Yes.
            return model + "=" + view;
        }
    }
}

package com.fr.general.data;

/**
 * Rows and named columns of data, read by index.
 */
public interface DataModel {

    /**
     * A data model without columns or rows.
     */
    DataModel EMPTY_DATAMODEL = new EmptyDataModel();

    /**
     * Valid column indexes run from 0 to the count minus 1.
     */
    int getColumnCount() throws TableDataException;

    String getColumnName(int colIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    /**
     * @return the value at the row and column, both counted from 0
     */
    Object getValueAt(int rowIndex, int colIndex) throws TableDataException;

    /**
     * The data model without columns or rows.
     */
    final class EmptyDataModel implements DataModel, java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Private, so EMPTY_DATAMODEL is the only instance made here.
         */
        private EmptyDataModel() {
        }

        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int colIndex) throws TableDataException {
            // With no columns, every index is out of range.
            throw new TableDataException("No column " + colIndex + " in an empty data model");
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
            // With no rows, every index is out of range.
            throw new TableDataException("No row " + rowIndex + " in an empty data model");
        }

        /**
         * Deserializing gives back the shared instance, so comparing with EMPTY_DATAMODEL by
         * identity still holds.
         */
        private Object readResolve() {
            return EMPTY_DATAMODEL;
        }
    }
}

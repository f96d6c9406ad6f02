package com.fr.stable;

import java.io.Serializable;

/**
 * A cell position: column and row from 0, written like "A1" (column A is 0, row 1 is 0).
 */
public final class ColumnRow implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The position of text that is not a cell name. */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    private final int column;
    private final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * @return the position of the column and row
     */
    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Reads a cell name such as "A1", "c12" or "AB3" (letters are case-insensitive).
     *
     * @return the position, or ERROR when the text is not a cell name
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        String text = name.trim();
        int i = 0;
        long column = 0;
        // Only ASCII letters count; Character.isLetter alone would also accept letters such as
        // 'é'.
        while (i < text.length() && Character.isLetter(text.charAt(i)) && text.charAt(i) < 128) {
            // Letters count from 1, A=1 to Z=26, then AA=27, so "AB" gives 28, which is column 27.
            column = column * 26 + (Character.toUpperCase(text.charAt(i)) - 'A' + 1);
            // Kept in a long with a bound, so a long run of letters gives ERROR instead of
            // wrapping around.
            if (column > Integer.MAX_VALUE) {
                return ERROR;
            }
            i++;
        }
        // At least one letter and one digit are needed: "A" and "12" are not cell names.
        if (i == 0 || i == text.length()) {
            return ERROR;
        }
        long row = 0;
        for (int j = i; j < text.length(); j++) {
            char c = text.charAt(j);
            if (c < '0' || c > '9') {
                return ERROR;
            }
            row = row * 10 + (c - '0');
            if (row > Integer.MAX_VALUE) {
                return ERROR;
            }
        }
        // There is no row 0, so "A0" is ERROR.
        if (row < 1) {
            return ERROR;
        }
        // Both numbers are 1-based here and stored 0-based: "B3" gives column 1, row 2.
        return new ColumnRow((int) column - 1, (int) row - 1);
    }

    /**
     * @return whether the position is a real cell (not null, column and row not negative)
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    @Override
    public int hashCode() {
        return column * 31 + row;
    }

    /**
     * @return the cell name, such as "A1"; an invalid position gives ""
     */
    @Override
    public String toString() {
        if (!validate(this)) {
            return StringUtils.EMPTY;
        }
        StringBuilder letters = new StringBuilder();
        // The reverse of the parsing: column 27 gives n = 28, read as "AB".
        int n = column + 1;
        while (n > 0) {
            int rest = (n - 1) % 26;
            letters.insert(0, (char) ('A' + rest));
            n = (n - 1) / 26;
        }
        return letters.append(row + 1).toString();
    }
}

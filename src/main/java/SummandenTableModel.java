/*
 * Holds the sum-search result grid as strings for a Swing table. setData must run first: it sizes
 * the arrays, blanks every cell and writes the fixed labels. The other setters then fill single
 * cells by column and row. Input values take rows 0 to zeilen-1, and the four summary rows sit at
 * fixed offsets from zeilen, so every setter depends on the zeilen stored by the last setData
 * call. Amounts are passed as int hundredths and rendered by DateiDatenTableModel.intToString.
 */
import javax.swing.table.AbstractTableModel;

/**
 * Ergebnistabelle der Summensuche: Spalte 0 hält die Eingabewerte, Lösung n steht in Spalte n+1.
 * Unter den Zeilen der Eingabewerte folgen Summe, Abweichung, positive Abweichung und Positionen.
 */
class SummandenTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private String[] columnNames;
	private String[][] data;
	/**
	 * Also the index of the "Summe" row. For example, zeilen = 6 gives a 10-row grid whose rows 6
	 * to 9 are Summe, Abweichung, pos. Abweichung and Positionen.
	 */
	private int zeilen = 0; // Anzahl der Eingabewerte

	// Beträge werden wie in den anderen Tabellen formatiert
	private DateiDatenTableModel format = new DateiDatenTableModel();

	public void setData(int spalten, int zeilen, int genauigkeit) {
		this.zeilen = zeilen;
		columnNames = new String[spalten];
		data = new String[zeilen + 4][spalten];
		// Every cell starts as "", so getValueAt never yields null, and an empty cell marks an
		// input value that a solution does not use.
		for (int i = 0; i < zeilen + 4; i++)
			for (int s = 0; s < spalten; s++)
				data[i][s] = "";
		columnNames[0] = "Werte";
		for (int s = 1; s < spalten; s++)
			columnNames[s] = "Lösung " + s;
		data[zeilen][0] = "Summe";
		data[zeilen + 1][0] = "Abweichung";
		data[zeilen + 2][0] = "pos. Abweichung";
		data[zeilen + 3][0] = "Positionen";
	}

	// Betrag in Hundertsteln, 0 bleibt leer
	public void setWerte(int spalte, int zeile, int wert) {
		if (0 == wert)
			data[zeile][spalte] = "";
		else
			data[zeile][spalte] = format.intToString(wert);
	}

	// Kennzeichnet die Lösung der Spalte im Spaltennamen
	public void setWerte(int spalte, boolean sehrgut, boolean duplikat, boolean aktiv) {
		// The name is rebuilt from "Lösung n" on every call, so repeated calls replace earlier
		// suffixes instead of piling them up.
		String name = "Lösung " + spalte;
		if (sehrgut)
			name += " exakt";
		if (duplikat)
			name += " Duplikat";
		columnNames[spalte] = name;
	}

	public void setSumme(int spalte, int wert) {
		data[zeilen][spalte] = format.intToString(wert);
	}

	public void setAbweichung(int spalte, int wert) {
		data[zeilen + 1][spalte] = format.intToString(wert);
	}

	public void setPosAbweichung(int spalte, int wert) {
		data[zeilen + 2][spalte] = format.intToString(wert);
	}

	public void setPositionen(int spalte, int wert) {
		// A plain count, not an amount, so it skips the hundredths formatting.
		data[zeilen + 3][spalte] = "" + wert;
	}

	public int getColumnCount() {
		// Valid only after setData, because columnNames and data start out null.
		return columnNames.length;
	}

	public int getRowCount() {
		return data.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}
}

/*
 * Feeds the account table. setData and setKonto choose the DatevDaten and the account, and
 * getRowCount and getValueAt then read every cell from daten.getKonto(kontonummer). setKonto does
 * not notify the table, so callers fire fireTableDataChanged afterwards, as Buchhalter.zeigeKonto
 * does.
 */
import javax.swing.table.AbstractTableModel;

/**
 * Buchungen eines Kontos der DatevDaten mit laufendem Saldo. Jeder Wert wird bei jeder Abfrage neu
 * aus dem Konto gelesen, so zeigt ein später gesetzter Anfangsbestand sich gleich in den Salden.
 */
class KontoTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private String[] columnNames = { "Zeile", "Datum", "Gegenkonto", "Beleg1", "Beleg2", "Text", "Soll", "Haben",
			"Saldo" };

	private DatevDaten daten;
	private int kontonummer = -1; // -1: kein Konto, keine Zeilen

	// Beträge werden wie in den anderen Tabellen formatiert
	private DateiDatenTableModel format = new DateiDatenTableModel();

	public void setData(DatevDaten daten) {
		this.daten = daten;
	}

	public void setKonto(int kontonummer) {
		this.kontonummer = kontonummer;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		// Only numbers from 0 to getMaxKontenplan() - 1 give rows; anything else, or no data,
		// shows an empty table.
		if (null == daten || kontonummer < 0 || kontonummer >= daten.getMaxKontenplan())
			return 0;
		return daten.getKonto(kontonummer).getRowCount();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		// Assumes a valid account, which holds because the JTable only asks for rows that
		// getRowCount reported.
		Konto konto = daten.getKonto(kontonummer);
		switch (col) {
		case 0:
			// Journal indexes count from 0, so one is added to show line numbers from 1.
			return "" + (konto.getIndex(row) + 1); // Zeile im Journal
		case 1:
			return konto.getDatum(row).toString();
		case 2:
			return "" + konto.gegen(row);
		case 3:
			return konto.getBeleg1(row);
		case 4:
			return konto.getBeleg2(row);
		case 5:
			return konto.getBuchungstext(row);
		case 6:
			return betrag(konto.getSoll(row));
		case 7:
			return betrag(konto.getHaben(row));
		default:
			// The running balance is always shown, even when it is 0.
			return format.intToString(konto.getSaldo(row));
		}
	}

	// Soll und Haben bleiben bei 0 leer
	private String betrag(int wert) {
		if (0 == wert)
			return "";
		return format.intToString(wert);
	}
}

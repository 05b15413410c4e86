/*
 * Table model for a list of Buchung entries. setData copies each entry from a DatevDaten source
 * into a nine-column grid of display strings, which the table reads back through the
 * AbstractTableModel accessors. Amounts arrive in hundredths (genauigkeit 100) and become comma
 * text via intToString; setWerte later writes such a formatted amount into any chosen cell.
 * setData must run before the model is queried, since data and columnNames start out null.
 */
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

// MODEL-Klasse
class PrimanotaTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private boolean DEBUG = false;

	/**
	 * Created without a pattern, so it groups thousands by the default locale's number format;
	 * tausender relies on it.
	 */
	private DecimalFormat nf = new DecimalFormat();
	
	private String[] columnNames; // Feld der Spaltennamen

	private int column;
	
	private int row=0;
	
	private int genauigkeit=100; 	// für genauigkeit 2 stellen, 
									// für 3 1000 usw.
	private String genautext="";	// für genauigkeit 2 stellen "00", 
									// für 3 "000" usw.
	
	private DatevDaten daten;

	private Object[][] data; // Feld der Daten

	// Erzeugt zwei Felder und lädt diese mit Daten
	public void setData(int row, DatevDaten dd) {
		
		// A null dd keeps the earlier source, so the first call needs a non-null one or getBuchung
		// fails.
		if(null != dd) daten = dd;
		
		column = 9;
		// this.row changes only for positive counts, but the grid below is sized by the parameter
		// itself, so a negative count throws.
		if(row > 0) this.row = row;
		columnNames = new String[column];

		columnNames[0] = "Zeile";
		columnNames[1] = "Betrag";
		columnNames[2] = "S/H";
		columnNames[3] = "Datum";
		
		columnNames[4] = "Gegen";
		columnNames[5] = "Konto";
		columnNames[6] = "Beleg1";
		columnNames[7] = "Beleg2";
		columnNames[8] = "Text";
		
		data = new Object[row][column];
		
		for(int i=0;i<row;i++) {
			Buchung b = daten.getBuchung(i);
			// A missing Buchung leaves all nine cells of that row null.
			if(null != b) {
			
			data[i][0] = ""+(i+1);
			data[i][1] = ""+intToString(b.getBetrag());
			if(b.getSollHaben()) data[i][2] = "S";
				else data[i][2] = "H";
			// Day and month are zero-padded, the year is not: day 5, month 3 gives "05.03."
			// followed by the year.
			data[i][3] = shortToString(b.getTag())+"."+shortToString(b.getMonat())+"."+b.getJahr();
			// Gegen shows getHaben and Konto shows getSoll.
			data[i][4] = ""+b.getHaben();
			data[i][5] = ""+b.getSoll();
			data[i][6] = ""+b.getBeleg1();
			data[i][7] = ""+b.getBeleg2();
			data[i][8] = ""+b.getText();
			
			}
		}
		
		genautext="";
		// Adds one zero per division while i stays above 9, so 100 gives "00"; only setWerte reads
		// genautext.
		for(int i=this.genauigkeit;i>9;i=i/10) {
			genautext=genautext+"0";
		}
		
	}
		
	/**
	 * Formats zaehler, an amount in hundredths, into data[index][spalte]; zero stores an empty
	 * string, and index must stay below the row count from setData.
	 */
	public void setWerte(int spalte, int index, int zaehler) {
		if (spalte >= 0) {
			if (index >= 0) {
				String ausgabe = "";
				String aa = "";				
				int multi = this.genauigkeit;
				int stellen = 0;
				
				boolean negativ = false;
				if (zaehler == 1) {
					multi = this.genauigkeit -1;
				}
				if (zaehler < 0)
					negativ = true
							;
				int betrag = zaehler;
				if (negativ) {
					betrag = -zaehler;

				}
				if (0 != zaehler) {
					// stellen measures how many zeros the cent part needs: 5 gives 100/5 = 20, one
					// loop pass, aa "0" and "0,05"; from one unit upward it comes from the
					// remainder, so 105 gives "1,05" and 150 gives 100/50 = 2 and "1,50".
					stellen = multi / betrag;
					if (stellen == 0) {

						if ((betrag - (betrag / multi) * multi) > 0) {
							stellen = multi / (betrag - (betrag / multi) * multi);
						}
					}

					while (stellen > 10) {
						aa = aa + "0";
						stellen = stellen / 10;
					}
					ausgabe = ausgabe + tausender(zaehler / multi);

					if ((betrag % multi) != 0) {
						ausgabe = ausgabe + "," + aa + (betrag % multi);

					} else {
						ausgabe = ausgabe + "," + genautext;
					}
					// From -100 down, the integer part already carries its sign (-150 gives
					// "-1,50"); above that, tausender yields "0", so -50 becomes "0,50" and then
					// "-0,50".
					if (negativ && zaehler > (-this.genauigkeit)) { // Unter
																	// einem Euro
																	// fehlt sonst das -
						ausgabe = "-" + ausgabe;
					}
				}

				data[index][spalte] = ausgabe;
			}
		}
	}
	
	public int getColumnCount() {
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

	// Nur die erste Spalte (index = 0) ist editierbar.
	public boolean isCellEditable(int row, int col) {
		if (col < 1) {
			return true;
		} else {
			return false;
		}
	}

	// Brauchen wir nur wenn editierbare Daten vorhanden sind.
	public void setValueAt(Object value, int row, int col) {
		if (DEBUG) {
			System.out.println("Setting value at " + row + "," + col
					+ " to " + value + " (an instance of "
					+ value.getClass() + ")");
		}

		data[row][col] = value;
		fireTableCellUpdated(row, col);

		if (DEBUG) {
			System.out.println("New value of data:");
			printDebugData();
		}
	}

	private void printDebugData() {
		int numRows = getRowCount();
		int numCols = getColumnCount();

		for (int i = 0; i < numRows; i++) {
			System.out.print("  row " + i + ":");
			for (int j = 0; j < numCols; j++) {
				System.out.print("  " + data[i][j]);
			}
			System.out.println();
		}
		System.out.println("--------------------------");
	}
	// Zahl mit Tausendertrennzeichen
	public String tausender(int zahl) {
		return ""+nf.format(zahl);
	}
	// Betrag in Cent als Text mit Komma
	public String intToString(int zahl) {
		// Same digit logic as setWerte, but on the absolute value with the sign added last; 123456
		// gives tausender(1234) plus ",56", and 0 gives "0,00".
		int multi = this.genauigkeit;
		boolean negativ=false;
		int nullen;
		String vorkomma;		
		int betrag =zahl;
		String aa="";
		if(zahl<0) {
			negativ=true;
			betrag=-zahl;
		}
		// With betrag 1, multi becomes 99, so vorkomma is "0" and stellen is 99, giving "0,01".
		if(betrag==1){multi=this.genauigkeit-1;}
		vorkomma = ""+tausender(betrag/multi);
		int stellen = 0; 
		String ausgabe = "";
		nullen=multi;
		if(betrag == 0) {
			ausgabe = "0,00";
		} else {
			stellen = multi/betrag;
			if(stellen == 0 && (betrag-(betrag/multi)*multi)>0) {
				stellen = multi/(betrag-(betrag/multi)*multi);
			}
			while(stellen >10) {
				aa = aa +"0";
				stellen = stellen/10;
			}
			// Builds the zeros for whole amounts: 100 leaves one "0", and with the trailing "0"
			// 200 becomes "2,00".
			while(nullen >10) {
				ausgabe = ausgabe +"0";
				nullen = nullen/10;
			}
			if((betrag%multi) != 0) {
				ausgabe = vorkomma+","+aa+(betrag%multi);
			} else {
				ausgabe = vorkomma+","+ausgabe+"0";
			}
			if(negativ) {
				ausgabe="-"+ausgabe;	
			}
		}
		return ausgabe;
	}

	public String shortToString(short wert) {
		String vorne = "";

		// Pads single-digit days and months: 5 becomes "05", while 12 stays "12".
		if(wert < 10) {
			vorne = "0";
		}

		return vorne+wert;
	}

}

/*
 * Table model for a Summen- und Saldenliste, with five columns of preformatted strings: one row
 * per used account plus a final sums row. setData must run first, since it allocates columnNames,
 * data and kontonr and fills them from the DatevDaten accounts. Only column 1 (Anfangsbestand) of
 * the account rows is editable. SuSaCalc reads those entries back from a JTable, stores them in
 * each Konto and recomputes the end balances and totals. Amounts are whole numbers in hundredths
 * and are turned into decimal-comma text by intToString or setWerte.
 */
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

	class SuSaTableModel extends AbstractTableModel 
	{
		
		private static final long serialVersionUID = 1L;
		private boolean DEBUG = false;
		private DecimalFormat nf = new DecimalFormat();
		private String[] columnNames;
		private int column;
		private int row = 0;
		/**
		 * Amounts are stored as integer hundredths, so 12345 stands for 123,45.
		 */
		private int genauigkeit = 100;
		/**
		 * Zeros for the fraction of whole amounts in setWerte; setData fills it.
		 */
		private String genautext = "";
		private DatevDaten daten;
		private Konto konto;
		private int anfangsbestand = 0;
		private int soll = 0;
		private int haben = 0;
		private int endbestand = 0;
		/**
		 * Account number for each table row, in row order. Its length leaves out the sums row,
		 * which makes it the bound for editable rows and for SuSaCalc.
		 */
		private int[] kontonr;
		private Object[][] data;
		/*****************************************************************************
		 * Daten-Setzen.
		 *****************************************************************************/
		public void setData(DatevDaten datevdaten)
		{
			int i;
			
			// A null argument keeps the data from the previous call.
			if (null != datevdaten)
			{
				this.daten = datevdaten;
			}
			column = 5;
			soll = 0;
			haben = 0;
			endbestand = 0;
			konto = daten.getKonto(daten.getFirstKonto());
			// One row per used account plus the sums row. For example, getMaxUse 3 gives rows 0 to
			// 2 for accounts and row 3 for the sums.
			row = daten.getMaxUse() + 1;
			kontonr = new int[daten.getMaxUse()];
			if (row > 0)
			row = row;
			columnNames = new String[column];
	        columnNames[0] = "Konto";
	        columnNames[1] = "Anfangsbestand";
	        columnNames[2] = "Soll";
	        columnNames[3] = "Haben";
	        columnNames[4] = "Endbestand";
	        data = new Object[row][column];
	        // Row 0 takes the first account; the loop then walks on with getNextKontonummer, so
	        // the row order follows the iteration order inside daten.
	        konto = daten.getKonto(daten.getFirstKonto());
	        data[0][0] = "" + konto.getNummer();
	        kontonr[0] = konto.getNummer();
	        data[0][1] = "";
	        data[0][2] = "" + intToString(konto.getSuSaSoll());
	        data[0][3] = "" + intToString(konto.getSuSaHaben());
	        // The Anfangsbestand stays empty here, so the end balance is just Soll minus Haben
	        // until SuSaCalc adds the entered start amounts.
	        data[0][4] = "" + intToString(konto.getSuSaSoll() - konto.getSuSaHaben());
	        soll = soll + konto.getSuSaSoll();
	        haben = haben + konto.getSuSaHaben();
	        endbestand = endbestand + konto.getSuSaSoll() - konto.getSuSaHaben();
	        for (i=1; i<row-1; i++)
	        {
	        	konto = daten.getKonto(daten.getNextKontonummer());
	        	kontonr[i] = konto.getNummer();
	        	data[i][0] = "" + konto.getNummer();
	        	data[i][1] = "";
	        	data[i][2] = "" + intToString(konto.getSuSaSoll());
	        	data[i][3] = "" + intToString(konto.getSuSaHaben());
	        	data[i][4] = "" + intToString(konto.getSuSaSoll() - konto.getSuSaHaben());
	        	soll = soll + konto.getSuSaSoll();
	        	haben = haben + konto.getSuSaHaben();
	        	endbestand = endbestand + konto.getSuSaSoll() - konto.getSuSaHaben();
	        }
        
	        data[row - 1][0] = "Summen:";
        	data[row - 1][1] = "";
        	data[row - 1][2] = "" + intToString(soll);
        	data[row - 1][3] = "" + intToString(haben);
        	data[row - 1][4] = "" + intToString(endbestand);
        	genautext = "";
        	// One zero for each factor of ten above 10. With genauigkeit 100 the loop runs once
        	// (100, then 10 stops), which gives "0".
        	for (i = genauigkeit; i > 9; i = i / 10)
            {
        		genautext = genautext + "0";
            }
		}
		
		/*****************************************************************************
		 * Schreibt einen Betrag formatiert in die angegebene Zelle der
		 * Tabellendaten.
		 *****************************************************************************/
		public void setWerte(int columnIndex, int rowIndex, int value)
		{
			// Negative indices are ignored. Otherwise the formatted text replaces the cell without
			// firing a table event.
			if (columnIndex >= 0  && rowIndex >= 0)
			{
				String text = "";
				String vnull = "";
				int a;
				int hwert;
				int genau;
				genau = genauigkeit;
				if(value == 1)
				{
					genau = genauigkeit - 1;
				}
				boolean minus = (value < 0);
				if(minus)
				{
					hwert = (-value);
				}
				else
				{
					hwert = value;
				}
				if(0 != value)
				{
					// a estimates how many leading zeros the fraction needs. For 5: a = 100/5 =
					// 20, the loop adds one zero and stops at 2, giving "0,05". For 205: a = 0, so
					// the remainder 5 is used instead, again giving one zero and "2,05".
					a = genau / hwert;
					if (a == 0 && hwert - (hwert/genau)*genau > 0)
					{
						// der Wert ist hoeher als die Nachkommastellen-Genauigkeit
						a = genau / (hwert - (hwert/genau)*genau);
					}
					while(a > 10)
					{
						vnull = vnull + "0";
						a = a / 10;
					}
					// value/genau keeps its sign, so amounts of -100 and below already carry the
					// minus sign from tausender; -250 becomes "-2,50".
					text = "" + tausender(value/genau);
					if(hwert % genau != 0)
					text = text + "," + vnull + hwert % genau;
					else
					text = text + "," + genautext;
					// Between -99 and -1 the integer part is 0 and unsigned, so the sign is added
					// here: -5 becomes "-0,05".
					if(minus && value > -genauigkeit)
					text = "-" + text;
				}
				else
				text = "";
				data[rowIndex][columnIndex] = text;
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

        public boolean isCellEditable(int row, int col) {
            // Only the Anfangsbestand of account rows can be edited; the sums row at index
            // kontonr.length cannot.
            if (col == 1)
            {
            	if(row >= kontonr.length)
            	return false;
            	else
            	return true;
            }
            else
            return false;
        }

        public void setValueAt(Object value, int row, int col) {
            if (DEBUG) {
                System.out.println("Setting value at " + row + "," + col
                                   + " to " + value
                                   + " (an instance of "
                                   + value.getClass() + ")");
            }

            // The edited value is stored as entered; SuSaCalc parses and reformats it later.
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

            for (int i=0; i < numRows; i++) {
                System.out.print("  row " + i + ":");
                for (int j=0; j < numCols; j++) {
                    System.out.print("  " + data[i][j]);
                }
                System.out.println();
            }
            System.out.println("--------------------------");
        }
        
        /******************************************
        * 1000er-Trennpunkte in einer Zahl
        * einfügen.
        ******************************************/
        public String tausender(int betrag)
        {
        	// DecimalFormat with the default locale's pattern, so the grouping separator depends
        	// on the default locale.
        	String temp = "";
        	temp = "" + nf.format(betrag);
        	return temp;
        }
        
        /******************************************
        * Konvertierung von Betrag in String:
        * Aus 35 wird z.B. "0,35".
        ******************************************/
        public String intToString(int betrag)
        {
        	int i;
        	int j;
        	String temp;
        	String temp2;
        	String temp3;
        	int genau;
        	genau = genauigkeit;
        	// The sign is removed first, so tausender and the remainder work on the absolute
        	// value, and the minus sign is added once at the end: -250 gives "-2,50".
        	boolean minus = (betrag < 0);
        	temp2 = "";
            if(minus)
        	{
            	i= -betrag;
        	}
            else
            {
            	i= betrag;
            }
        	if(i == 1) // Sonderfall für den Wert 1
            genau = genauigkeit - 1;
        	temp = "" + tausender(i/genau);
        	temp2 = "";
        	temp3 = "";
        	// Unlike setWerte, zero is shown as "0,00" rather than an empty string.
        	if(i == 0)
        	{
        		temp = "0,00";
        	}
        	else
        	{
             	j = genau/i;
             	if (j == 0 && i - (i/genau)*genau > 0)
             	{
             		// der Wert ist hoeher als die Nachkommastellen-Genauigkeit
             		j = genau / (i - (i/genau)*genau);
             	}
             	while(j > 10)
                {
        		      temp2 = temp2 + "0";
        		      j = j / 10;
                }
             	// temp3 gets one zero for genauigkeit 100, so whole amounts end in ",00": 300
             	// gives "3,00".
             	j = genau;
             	while(j > 10)
                {
        		      temp3 = temp3 + "0";
        		      j = j / 10;
                }
                if(i % genau != 0)
        	      temp = temp + "," + temp2 + i % genau;
                else
                  temp = temp + "," + temp3 + "0";
                if(minus)
        	      temp = "-" + temp;
        	}
        	return temp;
        }

        /******************************************
        * Konvertierung von short in String:
        * Aus 8 wird z.B. "08".
        ******************************************/
        public String shortToString(short wert)
        {
        	String temp;
        	temp = "";
        	// Values of 10 and above are returned as plain text without padding.
        	if(wert < 10)
        	{
        		temp = "0";
        	}
        	temp = temp + wert;
        	return temp;
        }
        
		/********************************************************************
		 * Summen-Summieren.
		 * Es wird errechnet: Anfangsbestand + soll - haben = endbestand.
		 * Außerdem werden die Daten in die tabellarische Summenliste
		 * geschrieben (Daten werden direkt im Tabellen-Modul endabgespeichert).
		 ********************************************************************/
		public void SuSaCalc(JTable table)
		{
			int j;
			int bes;
			String wert = "";
			anfangsbestand = 0;
			soll = 0;
			haben = 0;
			endbestand = 0;
			for (int i = 0; i < kontonr.length; i++)
			{
				konto = daten.getKonto(kontonr[i]);
				bes = 0;
				// The cell value must be a String, since it is cast before being parsed with
				// daten.stringToInt.
				wert = (String)table.getValueAt(i, 1);
				bes = daten.stringToInt(wert);
				// An entered start amount of zero is shown as an empty cell, matching the layout
				// from setData.
				if(bes == 0)
				{
					data[i][1] = "";
				}
				else
				{
					data[i][1] = intToString(bes);
				}
				this.fireTableCellUpdated(i, 1);
				soll = soll + konto.getSuSaSoll();
				haben = haben + konto.getSuSaHaben();
				// End balance equals start plus Soll minus Haben. For example, 1000 + 500 - 200 =
				// 1300, shown as "13,00".
				j = bes + konto.getSuSaSoll() - konto.getSuSaHaben();
				data[i][4] = intToString(j);
				this.fireTableCellUpdated(i, 4);
				// The parsed start amount is written back into the Konto, so the accounts
				// themselves change, not only the table.
				konto.setAnfangsbestand(bes);
				anfangsbestand = anfangsbestand + bes;
				endbestand = endbestand + bes + konto.getSuSaSoll() - konto.getSuSaHaben(); 
			}
			data[row - 1][0] = "Summen:";
        	data[row - 1][1] = "" + intToString(anfangsbestand);
        	data[row - 1][2] = "" + intToString(soll);
        	data[row - 1][3] = "" + intToString(haben);
        	data[row - 1][4] = "" + intToString(endbestand);
        	
        	// Sums-row changes are covered only by this full data-changed event, which also
        	// redraws the cells already updated above.
        	fireTableDataChanged();
		}
		
	}

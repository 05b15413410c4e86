/*
 * Presents a DateiDaten as a Swing table: four fixed leading columns (Zeile, Status, #, Saldo)
 * followed by one numbered column per data column. setData must run before a JTable queries the
 * model, because it sets the column names and the row count. switchVisible switches between the
 * full data and a summary copy made of the rows whose status is status_LEER, and that copy is also
 * handed back to the DateiDaten through setInvinsible. Balances are turned from hundredths into
 * comma-decimal text by intToString.
 */
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

class DateiDatenTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private boolean DEBUG = false;

	private String[] columnNames;
	private int column;
	/**
	 * Row count of daten, copied in setData. In summary mode getRowCount returns visibleZeilen
	 * instead.
	 */
	private int row=0;
	private int visibleZeilen = 0;
  
    // Steuerung der Anzeige
  	private int genauigkeit=100;
  	private String genautext="";
  	private boolean visible = true;
  	/**
  	 * Set once the summary copy exists and never cleared, so summary mode needs both this flag and
  	 * visible being false.
  	 */
  	private boolean switchvisible = false;
  	/**
  	 * Built with the default locale's pattern, so the grouping that tausender produces follows
  	 * that locale.
  	 */
  	private DecimalFormat nf = new DecimalFormat(); 
    
  private DateiDaten daten;
  private DateiDaten unvisibledaten;
  
    public void setData(DateiDaten daten) {
    	this.daten = daten;
    	// Four fixed columns come before the data columns. For example, 5 data columns give 9
    	// columns named Zeile, Status, #, Saldo, 1 to 5.
    	column = daten.getSpalten()+4;
    	columnNames = new String[column];
    	row = daten.getZeilen();
    	for(int i=4;i<column;i++)
    	    columnNames[i] = ""+(i-3);
    	columnNames[0] = "Zeile";
    	columnNames[1] = "Status";
    	columnNames[2] = "#";
    	columnNames[3] = "Saldo";
    }

    //Aufruf durch JTable
    public int getColumnCount() {
        return columnNames.length;
    }

	//Aufruf durch JTable
    public int getRowCount() {
		if(switchvisible && !visible)
		    return visibleZeilen;
		return row;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    //Aufruf durch JTable
    public Object getValueAt(int rowIndex, int colIndex) {
		if(switchvisible && !visible) { // nur Daten in unvisible Daten vorhanden
	    	if(rowIndex < 0 || rowIndex >= row || colIndex < 0 || colIndex >= column)
	    		return "";
	    	if(colIndex == 0)
	    		return unvisibledaten.getZeile(rowIndex)+1;
	    	if(colIndex == 1)
	    		return unvisibledaten.getStatus(rowIndex);
	    	if(colIndex == 2)
	    		return unvisibledaten.getZiffer(rowIndex);
	    	if(colIndex == 3)
	    		return intToString(unvisibledaten.getSaldo(rowIndex));
	    	// Model column n maps to DateiDaten column n-4.
	    	return unvisibledaten.getText(rowIndex,colIndex-4);
		}
		else { // nur Daten in visible Daten vorhanden
	    	if(rowIndex < 0 || rowIndex >= row || colIndex < 0 || colIndex >= column)
	    		return "";
	    	if(colIndex == 0)
	    		return rowIndex+1;
	    	if(colIndex == 1)
	    		return daten.getStatus(rowIndex);
	    	if(colIndex == 2)
	    		return daten.getZiffer(rowIndex);
	    	if(colIndex == 3)
	    		return intToString(daten.getSaldo(rowIndex));
	    	return daten.getText(rowIndex,colIndex-4);
		}
    }

    //Aufruf durch JTable
    public boolean isCellEditable(int rowIndex, int colIndex) {
    	// Only the first three columns are editable, and only in the full view. setValueAt ignores
    	// column 0, so only Status and # actually change.
    	if(visible)
    	    if(colIndex < 3)
    	        return true;
    	    else
    	        return false;
        return false;
    }
    
    //Aufruf durch JTable
    public void setValueAt(Object value, int rowIndex, int colIndex) {
		if (DEBUG)
		    System.out.println("Setting value at " + rowIndex + ","
				       + colIndex + " to " + value
				       + " (an instance of "
				       + value.getClass() + ")");

		// Values arrive as String. Text that is not an integer stores 0.
		if(rowIndex >= 0 && rowIndex < row && colIndex >= 0 && colIndex < column && colIndex != 0) {
		    int val = 0;
		    if(colIndex == 1) {
				try {
				    val = Integer.parseInt((String) value);
				}
				catch(NumberFormatException ne) {
				    val = 0;
				}
				daten.setStatus(rowIndex,val);
		    }
		    else if(colIndex == 2) {
				try {
				    val = Integer.parseInt((String) value);
				}
				catch(NumberFormatException ne) {
				    val = 0;
				}
				daten.setZiffer(rowIndex,val);
		    }
		}
	
		// Fires even when the indices were rejected above.
		fireTableCellUpdated(rowIndex,colIndex);
        
		if (DEBUG) {
		    System.out.println("New value of data:");
		    printDebugData();
		}
    }

    private void printDebugData() {
		int numRows = getRowCount();
		
		for (int i=0; i < numRows; i++) {
		    System.out.print("  row " + i + ":");
		    System.out.println();
		}
		System.out.println("--------------------------");
    }

	public void switchVisible() {
		System.out.println("Switch Visible");
		if(visible) { // zwischen Details und Zusammenfassung hin und her schalten
			visible = false;
			switchvisible = true;
			// For each summary slot, count moves past the rows whose status is not status_LEER,
			// copies the row it stops on, records that row's original index and then steps past
			// it. Source rows are therefore taken in order and each at most once.
			visibleZeilen = daten.getVisibleZeilen();
			int spalten = daten.getSpalten();
			unvisibledaten = new DateiDaten(visibleZeilen,spalten);
			System.out.println("Anzahl visible Zeilen: "+visibleZeilen);
			int count = 0;
			for(int i=0;i<visibleZeilen;i++) { // Zeile
				while(count < daten.getZeilen() && daten.status(count) != DateiDaten.status_LEER)
				    count++;
				for(int j=0;j<spalten;j++) { // Spalte 
				    unvisibledaten.einlesen(i,j,daten.getText(count,j));
				}
				// Zeile übertragen
				unvisibledaten.setZeile(count,i);
				count++;
			}
			// The copy is also attached to daten. Switching back only sets visible, so the next
			// switch rebuilds the copy from the statuses at that time.
			daten.setInvinsible(unvisibledaten);
		}
		else
		    visible = true;
	}
	
	public boolean isVisible() {
		return visible;
	}

    public String tausender(int text) {
	return ""+nf.format(text);
    }
    // Betrag in Hundertsteln als Text mit Komma darstellen
    public String intToString(int zahl) {
	// genauigkeit divides the value into an integer part, which goes through tausender, and a
	// fraction padded with leading zeros. For 12345: 123 and 45, zeroCount 100/45 = 2, no padding,
	// giving '123,45'. For 205: zeroCount 100/5 = 20, one zero, giving '2,05'. For 300: no
	// remainder, decimal '0' plus '0', giving '3,00'. For -5: the sign is added last, giving
	// '-0,05'.
	int genauigkeit = this.genauigkeit;
	boolean minus = false;
	if(zahl < 0) {
	    zahl = -zahl;
	    minus = true;
	}
	// For 1 the divisor becomes 99: zeroCount 99 gives one zero and 1 % 99 = 1, so the result is
	// '0,01'.
	if(zahl == 1)
	    genauigkeit = this.genauigkeit-1;

	String text = ""+tausender(zahl/genauigkeit);
	String decimal = "";
	int strich = genauigkeit;
	String zeros = "";
	if(zahl == 0)
	    text = "0,00";
	else {
	    int zeroCount = genauigkeit/zahl;
	    if(zeroCount == 0 && zahl-zahl/genauigkeit*genauigkeit > 0)
		zeroCount = genauigkeit/(zahl-zahl/genauigkeit*genauigkeit);
	    while(zeroCount > 10) {
			zeros += "0";
			zeroCount/=10;
	    }
	    while(strich > 10) {
			decimal += "0";
			strich/=10;
	    }
	    if(zahl%genauigkeit != 0)
			text += ","+zeros+zahl%genauigkeit;
	    else
			text += ","+decimal+"0";
	    if(minus)
			text = "-"+text;
	}
	return text;
    }

    
}

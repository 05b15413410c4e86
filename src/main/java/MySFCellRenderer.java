/*
 * Colours a grid of entry rows and numbered columns from three flag arrays filled after
 * construction. setNie marks rows in nie, and setWerte marks columns in gut and duplikat; all are
 * read on every paint. Unselected, a row with nie set is grey, a row in a settled column is green
 * (darker unless the column has duplicates), and cells outside the sized ranges are white. When
 * selected, only nie chooses between two bluish tints.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MySFCellRenderer extends DefaultTableCellRenderer {

	Color colorw = new Color(230,230,230);
	Color colorw2 = new Color(220,240,240);
	Color colorw3 = new Color(200,200,240);
	Color colorg1 = new Color(230,240,230);
	Color colorg2 = new Color(200,240,200);
	Color colorg3 = new Color(180,220,180);
	Color colorg4 = new Color(160,220,160);
	Color color1 = new Color(240,0,0);
	Color color2 = new Color(240,100,200);
	Color color3 = new Color(240,240,0);
	Color color4 = new Color(100,100,0);
	Color color5 = new Color(150,150,240);
	Color color6 = new Color(230,230,240);
	
	boolean[] nie;  // Aktivnullen > sollen ignoriert werden
	
	boolean[] gut;	// Geklärte Spalten
	boolean[] duplikat;	// Spalten mit Duplikaten
	
	int maxDaten=0; // Wieviele Einträge sind in Array aktiv?
	
	int maxSpalten=0; // Wieviele Einträge sind in Array aktiv?
	
	/**
	 * eintrage sizes the row flags and loesungen the column flags plus one slot, so columns
	 * 1..loesungen index directly; with eintrage negative nie stays null and maxDaten 0, so every
	 * row counts as out of range, and loesungen below -1 makes the array allocation throw.
	 */
	public MySFCellRenderer(int eintrage,int loesungen) {
					
		if(eintrage>=0) { // Neuen Platz bauen
				maxDaten=eintrage;
				nie = new boolean[eintrage];
			for(int i=0;i<eintrage;i++) {
				// Every row starts flagged, so it paints grey until setNie clears it.
				nie[i]=true;	
			}
		}
		
		if(loesungen>=0) { // Neuen Platz bauen 
			maxSpalten=loesungen+1;
		}
		gut = new boolean[loesungen+1];
		duplikat = new boolean[loesungen+1];
		for(int i=0;i<loesungen+1;i++) { 
			gut[i]=false;	// Daten sind (noch) von niemanden geklärt -> nicht grün!
			duplikat[i]=false;	// Daten sind (noch) nicht duplikat
		}
	}

	/**
	 * Indices outside 0..maxDaten-1 are dropped without notice.
	 */
	public void setNie(int i, boolean wert) {
		if(i>=0) {
			if(i<maxDaten) {
				nie[i]=wert;		
			}
		}		
	}

	/**
	 * i is the table column of the solution, which rendering reads as gut[column]: setWerte(3,
	 * ...) colours column 3. Only i from 1 to maxSpalten-1 is stored.
	 */
	public void setWerte(int i, boolean wert,boolean dupl, boolean aktiv) {
		// Index 0 is rejected, so column 0 keeps gut false and is never painted green.
		if(i>0) {
			if(i<maxSpalten) {
				gut[i]=wert;		
				duplikat[i]=dupl;		
			}
		}		
	}	
	
	/**
	 * Writes each row's nie flag to standard output as 1 or 0.
	 */
	public void print() {
		System.out.println("Niewerte:");
		for(int i=0;i<maxDaten;i++) {
			if(nie[i]) {
				System.out.println("["+i+"]: 1");
			} else {
				System.out.println("["+i+"]: 0");
			}
		}		
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel jl = (JLabel)super.getTableCellRendererComponent(table,value, 
				isSelected, hasFocus, row, column);
		if(isSelected) {
			if(row>=0 && row<maxDaten) {
				jl.setBackground(Color.RED);
				// Selected cells ignore gut and duplikat; only nie decides between colorw2 and
				// colorw3.
				if( nie[row]) { 
					jl.setBackground(colorw2);
				} else {
					jl.setBackground(colorw3);
				}
			}
			// Rows at or beyond maxDaten are painted white in both states.
			if(row>=maxDaten) {
				jl.setBackground(Color.WHITE);
			} 
		} else { // Standard
			// Example: after setWerte(3, true, false, false) and setNie(2, false), unselected cell
			// (2,3) gets colorg2; with dupl true it gets colorg1, and with nie[2] still true it
			// stays colorw.
			if( column >=0 && column<maxSpalten) {
				if(gut[column]) { // Grün 
					if(duplikat[column]) {
						if(row>=0 && row<maxDaten) {
							jl.setBackground(Color.RED);
							if( nie[row]) { 
								jl.setBackground(colorw);
							} else {
								jl.setBackground(colorg1);
							}
						}
					} else {
						if(row>=0 && row<maxDaten) {
							jl.setBackground(Color.RED);
							if( nie[row]) { 
								jl.setBackground(colorw);
							} else {
								jl.setBackground(colorg2);
							}
						}
					} 
				} else {
					if(row>=0 && row<maxDaten) {
						jl.setBackground(Color.RED);
						if( nie[row]) { 
							jl.setBackground(colorw);
						} else {
							jl.setBackground(Color.WHITE);
						}
					}
				}
				if(row>=maxDaten) {
					jl.setBackground(Color.WHITE);
				}
			} else {
				jl.setBackground(Color.WHITE);		
			} 
		}	
		
		// Every cell is right aligned, whatever its column.
		jl.setHorizontalAlignment(SwingConstants.RIGHT);
		return jl;	
	}
}

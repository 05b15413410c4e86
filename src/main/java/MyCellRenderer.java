/*
 * Colours the rows of a Swing table by per-row state held in a DateiDaten object, so every cell of
 * a row gets the same background for a given status and selection. Columns 1 and 2 run one else-if
 * chain and, when focused, return a separate text field carrying that chain's colours. All other
 * columns run a nearly identical chain in which focus is tested first, and they are right aligned.
 * In both chains the first matching condition wins.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

// Renderer für die Tabellen...
public class MyCellRenderer extends DefaultTableCellRenderer {

	Color color1 = new Color(240,0,0);
	Color color2 = new Color(240,100,200);
	Color color3 = new Color(240,240,0);
	Color color4 = new Color(100,100,0);
	Color colorBlue = new Color(200,200,250);
	Color colorGray = new Color(150,150,150);
	Color colorGreen = new Color(0,150,0);
	Color colorLightGreen = new Color(0,200,0);
	/**
	 * Status source queried on every paint; istStatus, getBuchwert and status are looked up by the
	 * row index passed to the renderer, so the table's row order must match the order in
	 * DateiDaten.
	 */
	DateiDaten daten;
	
	public MyCellRenderer(DateiDaten daten) {
		this.daten = daten;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel edit = new JLabel("");
		edit.setForeground(colorGray);
		JTextField jtf = new JTextField(10);
		// Only columns 1 and 2 enter here; column 0 and every column from 3 upward take the else
		// branch.
		if(column<3 && column>0) { 
			JLabel jl = (JLabel)super.getTableCellRendererComponent(table,value, 
					isSelected, hasFocus, row, column);
			// A flagged row turns red only when its Buchwert is non-zero; an unselected flagged
			// row with Buchwert 0 falls through the chain, so with status SALDO it ends up light
			// green.
			if(daten.istStatus(row) && isSelected==false && 0!=daten.getBuchwert(row)) {
				jl.setBackground(color1);
			} else if(daten.istStatus(row) && isSelected==true ) {
				jl.setBackground(color2);
			} else if((daten.status(row) == DateiDaten.status_SAMMLER || daten.status(row) == DateiDaten.status_SAMMLER_WEIT)&& isSelected==false ) {		
				jl.setBackground(color3);
			} else if( (daten.status(row) == DateiDaten.status_SAMMLER || daten.status(row) == DateiDaten.status_SAMMLER_WEIT) && isSelected==true ) { 
				// Only this branch forces black text on a selected collector row; the other branch
				// keeps the default selection foreground.
				jl.setForeground(Color.BLACK);
				jl.setBackground(colorGray);
			} else if(daten.status(row) == DateiDaten.status_GEFUNDEN_WEIT && isSelected==false ) {			
				jl.setBackground(colorBlue);
			} else if(daten.status(row) == DateiDaten.status_GEFUNDEN_WEIT && isSelected==true ) {			
				jl.setBackground(colorGray);
			} else if(daten.status(row) == DateiDaten.status_SALDO && isSelected==true ) {
				jl.setBackground(colorGreen);		
			} else if(daten.status(row) == DateiDaten.status_SALDO && isSelected==false ) {
				jl.setBackground(colorLightGreen);		
			} else if(isSelected==true ) {					
				jl.setBackground(colorGray);			
			} else {
				jl.setBackground(Color.WHITE);		
			}	 
			// The text field receives the label's colours but no text, so a focused cell in
			// columns 1 and 2 shows the status colour without its value.
			jtf.setBackground(jl.getBackground());
			jtf.setForeground(jl.getForeground());
			if(hasFocus) return jtf;
			return jl;		
		} else {
			
			JLabel jl = (JLabel)super.getTableCellRendererComponent(table,value, 
					isSelected, hasFocus, row, column);
			// Focus is tested before any status, so the focused cell is blue even on a flagged or
			// SALDO row.
			if(hasFocus) {
				jl.setBackground(colorBlue);		
			} else if(daten.istStatus(row) && isSelected==false && 0!=daten.getBuchwert(row)) {
				jl.setBackground(color1);
			} else if(daten.istStatus(row) && isSelected==true ) {
				jl.setBackground(color2);
			} else if( (daten.status(row) == DateiDaten.status_SAMMLER||daten.status(row) == DateiDaten.status_SAMMLER_WEIT) && isSelected==false ) { 
				jl.setBackground(color3);
			} else if( (daten.status(row) == DateiDaten.status_SAMMLER||daten.status(row) == DateiDaten.status_SAMMLER_WEIT) && isSelected==true ) { 
				jl.setBackground(colorGray);
			} else if(daten.status(row) == DateiDaten.status_GEFUNDEN_WEIT && isSelected==false ) {		
				jl.setBackground(colorBlue);
			} else if(daten.status(row) == DateiDaten.status_GEFUNDEN_WEIT && isSelected==true ) {		
				jl.setBackground(colorGray);
			} else if(daten.status(row) == DateiDaten.status_SALDO && isSelected==true ) {		
				jl.setBackground(colorGreen);
			} else if(daten.status(row) == DateiDaten.status_SALDO && isSelected==false ) {		
				jl.setBackground(colorLightGreen);
			} else if(isSelected==true ) {					
				jl.setBackground(colorGray);
			} else {
				jl.setBackground(Color.WHITE);		
			}
			
			// Column 0 shares this branch with columns 3 and up, so it is right aligned as well.
			jl.setHorizontalAlignment(SwingConstants.RIGHT);
			return jl;	
		}
	}
}

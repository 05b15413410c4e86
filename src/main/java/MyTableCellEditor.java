import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * One text field is reused for every edit in the table.
	 */
	JComponent component = new JTextField(); 

	// This method is called when a cell value is edited by the user.
	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int rowIndex, int ColIndex) {
		// 'value' is value contained in the cell located at (rowIndex, ColIndex)
		// Configure the component with the specified value
		((JTextField) component).setText((String) value); 
		// Return the configured component
		return component;
	}
	// This method is called when editing is completed.
	// It must return the new value to be stored in the cell.

	public Object getCellEditorValue() {
		// Edited cells always receive a String, which the cast in getTableCellEditorComponent
		// expects on the next edit.
		return ((JTextField) component).getText();
	}
}

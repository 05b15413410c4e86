import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

// Thread um die Kontotabelle zu exportieren...
public class KontoExportThread extends Thread {

	private Buchhalter bh;
	private File file; // Fileobjekt Export
	private KontoTableModel ktm; // Tableobjekt
	
	public KontoExportThread(Buchhalter bh, File file, KontoTableModel ktm) {
		this.bh = bh;
		this.file = file;
		this.ktm = ktm;
	} 
	
	public void run() {
		exportieren();
	}
	
	public void exportieren() {
		int cols = ktm.getColumnCount();
		int rows = ktm.getRowCount();
		int zaehler=0;
		
		// Progress is advanced once for the header line and once per data row.
		bh.setDatevMax(rows+1);
		bh.setDatevStatus(zaehler);
		
		try (FileOutputStream fout = new FileOutputStream(file)) {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));
			
		 	for (int i=0; i < cols; i++) {
				out.write(ktm.getColumnName(i));
				out.write(";");
			}
		 	
		 	bh.setDatevStatus(++zaehler); 
			out.newLine();
			
			for (int i=0; i < rows; i++) {
				bh.setDatevStatus(++zaehler);
				for (int j=0; j < cols; j++) {
					if (null != ktm.getValueAt(i, j)) {
						// Every non-null cell must be a String; any other type throws here, and
						// the export stops with an error message after the rows already written.
						out.write((String)ktm.getValueAt(i, j));
					}

					// A separator follows every cell, so null cells leave an empty field and each
					// line ends with ';'.
					out.write(";");
				} 
				out.newLine();
			}
			
			// Only fout is closed, so the buffered writer must be flushed first or its buffered
			// text is lost.
			out.flush();
			fout.flush();
			fout.close();
			
		} catch(Exception e) {
			System.err.println(e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(bh, "Es gab einen Fehler bei der Datei:\n"+file.getAbsolutePath(), "Dateifehler", JOptionPane.ERROR_MESSAGE);
		}
	}
}

/*
 * Writes the rows of a SuSaTableModel to a file as semicolon-separated UTF-8 text, on its own
 * thread, while reporting progress to the Buchhalter. run only calls exportieren, which writes the
 * column names as a header line and then one line per model row, cell by cell. Progress goes
 * through setDatevMax and then setDatevStatus, raised once per written line. Any exception ends
 * the export, is printed to stderr and is shown in an error dialog with bh as its parent.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

public class SuSaExportThread extends Thread 
{
	
	private Buchhalter bh;
	private File file;
	private SuSaTableModel stm;
	
	/*****************************************************************************
	 * Konstruktor
	 * @param file  Ziel-Dateiname.
	 *****************************************************************************/
	public SuSaExportThread(Buchhalter bh, File file, SuSaTableModel stm)
	{
		this.bh = bh;
		this.file = file;
		this.stm = stm;
	}
	
	
	/*****************************************************************************
	 * Startet den Export im Thread.
	 *****************************************************************************/
	public void run()
	{
		exportieren();

	}

	/*****************************************************************************
	 * Summen- und Saldenliste als Textdatei (Semikolon-getrennt) schreiben
	 *****************************************************************************/
	public void exportieren()
	{
		BufferedWriter w = null;
		
		int i;
		int a;
		int maxColumn;
		int maxRow;
		int count = 0;
		maxRow = stm.getRowCount();
		maxColumn = stm.getColumnCount();
		// The maximum is the row count plus one for the header line. For example, 3 table rows
		// give a maximum of 4, and count ends at 4 after the last row.
		bh.setDatevMax(maxRow+1);
		bh.setDatevStatus(count);
		
		try (FileOutputStream os = new FileOutputStream(file))
		{
			w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			for (i = 0; i<maxColumn; i++)
			{
				// Every name, and every cell below, is followed by a semicolon, so each line ends
				// with a trailing separator.
				w.write(stm.getColumnName(i));
				w.write(";");
			}
			count++;
			bh.setDatevStatus(count);
			w.newLine();
			for (a = 0; a<maxRow; a++)
			{
				count++;
				bh.setDatevStatus(count);
				for (i = 0; i<maxColumn; i++)
				{
					// Every cell must hold a String. Any other type throws, which is caught below
					// and shown.
					String eintrag = (String)stm.getValueAt(a, i);
					w.write(eintrag);
					w.write(";");
				}
				w.newLine();
			}
			// Only os is a try resource, so the writer's buffer must be flushed here or the
			// buffered text would never reach the file.
			w.flush();
			os.flush();
			os.close();
			return;
		}
		catch (Exception e)
		{
			// On an I/O error or a non-String cell, the file keeps whatever was written before the
			// failure.
			System.err.println(e);
			JOptionPane.showMessageDialog(bh, "Es gab einen Fehler bei der Datei:\n"+file.getAbsolutePath(), "Dateifehler", JOptionPane.ERROR_MESSAGE);
		}
	}	
}

/*
 * Subclasses get a fresh Buchhalter before each test, and every window is disposed afterwards. The
 * static helpers act from the test thread but run all Swing work on the event thread. Buttons that
 * may open a modal dialog are posted with invokeLater so the test thread is never blocked. dialog
 * then polls the open windows until one shows the wanted component, and waehle or meldung operate
 * that dialog and close it. warte is the general poll for background work, such as loading and
 * exporting.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Bedient das Fenster wie ein Benutzer: Knöpfe drücken, Dateien wählen, Meldungen schließen. Jeder
 * Test bekommt ein neues Fenster und einen leeren Ordner für seine Dateien.
 */
class Hilfe {
	Buchhalter bh;
	@TempDir
	File ordner;

	@BeforeEach
	void auf() throws Exception {
		bh = fenster();
	}

	@AfterEach
	void zu() throws Exception {
		schliessen();
	}

	static Buchhalter fenster() throws Exception {
		// The lambda cannot assign a local variable, so it writes into a one-element array.
		// invokeAndWait returns only after the window has been built and shown on the event
		// thread.
		Buchhalter[] bh = new Buchhalter[1];
		SwingUtilities.invokeAndWait(() -> {
			bh[0] = new Buchhalter();
			bh[0].setVisible(true);
		});
		return bh[0];
	}

	static void schliessen() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Leftover dialogs are disposed too, so one left open by a failing test cannot disturb
			// the next.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	// Ein Knopf, der einen Dialog öffnet, darf den Test nicht blockieren
	static void klick(AbstractButton knopf) throws Exception {
		// invokeLater returns at once. leeren then waits until the click has run, even if the
		// click left a modal dialog open.
		SwingUtilities.invokeLater(knopf::doClick);
		leeren();
	}

	static void im(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void leeren() throws Exception {
		// Ein offener modaler Dialog blockiert invokeAndWait nicht, seine Ereignisschleife läuft weiter
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static void warte(BooleanSupplier bedingung) throws Exception {
		// The poll runs up to 600 rounds with a 50 ms sleep, about 30 seconds, before the test
		// fails.
		for (int i = 0; i < 600; i++) {
			leeren();
			if (bedingung.getAsBoolean()) {
				// A second flush lets the events queued by the work that made the condition true
				// finish before the caller asserts.
				leeren();
				return;
			}
			Thread.sleep(50);
		}
		fail("Zeitüberschreitung");
	}

	static JDialog dialog(Class<?> inhalt) throws Exception {
		JDialog[] gefunden = new JDialog[1];
		warte(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && enthaelt(w, inhalt) != null)
					gefunden[0] = (JDialog) w;
			return gefunden[0] != null;
		});
		return gefunden[0];
	}

	/**
	 * Searches depth first and returns the first matching component in child order, or null if
	 * none matches.
	 */
	static Component enthaelt(Container c, Class<?> art) {
		for (Component k : c.getComponents()) {
			if (art.isInstance(k))
				return k;
			if (k instanceof Container) {
				Component t = enthaelt((Container) k, art);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	// Wählt im offenen Dateidialog die Dateien und bestätigt
	static void waehle(File... dateien) throws Exception {
		JDialog d = dialog(JFileChooser.class);
		JFileChooser wahl = (JFileChooser) enthaelt(d, JFileChooser.class);
		im(() -> {
			// A single-selection chooser takes only the first file; an empty dateien array would
			// fail here.
			if (wahl.isMultiSelectionEnabled())
				wahl.setSelectedFiles(dateien);
			else
				wahl.setSelectedFile(dateien[0]);
			wahl.approveSelection();
		});
	}

	// Schließt die offene Meldung, gibt ihren Text zurück; eingabe wird als Auswahl übernommen
	static String meldung(Object eingabe) throws Exception {
		JDialog d = dialog(JOptionPane.class);
		JOptionPane pane = (JOptionPane) enthaelt(d, JOptionPane.class);
		// The text is read before dispose. String.valueOf turns a non-string message into its
		// toString.
		String text = String.valueOf(pane.getMessage());
		im(() -> {
			// The input value stays in the pane for the code that opened it. VergleichTest uses
			// this to answer the account question with "8400".
			if (eingabe != null)
				pane.setInputValue(eingabe);
			d.dispose();
		});
		return text;
	}

	static String meldung() throws Exception {
		return meldung(null);
	}

	static File datei(File ordner, String name, String inhalt, String zeichensatz) throws IOException {
		File f = new File(ordner, name);
		// Writes the raw bytes in the given charset, replacing any existing file, so each test
		// controls the encoding it reads back.
		Files.write(f.toPath(), inhalt.getBytes(Charset.forName(zeichensatz)));
		return f;
	}

	// Zeilen einer Datei, die ein Arbeiter gerade schreibt; leer, solange sie fehlt
	static java.util.List<String> lies(File f) {
		try {
			// A missing file yields an empty list, so a warte condition such as size() == 2 stays
			// false until the worker has written the file.
			return Files.readAllLines(f.toPath());
		} catch (IOException e) {
			return java.util.List.of();
		}
	}

	static File datei(File ordner, String name, String inhalt) throws IOException {
		return datei(ordner, name, inhalt, "UTF-8");
	}
}

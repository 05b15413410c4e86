/*
 * Thread that first starts a TestData check and an OrgaTimer, then, once allesGut is invoked,
 * matches entries by date. TestData receives this object through bitteAntworten; allesGut is not
 * called within this class and runs the date search followed by ende. For each left row whose date
 * differs from the previous row, the search collects every open left and right row with that same
 * date in the chosen date columns. When the two book-value sums agree, all of those rows get one
 * new ziffer and status GEFUNDEN. stups and ende report the runtime, current row and last ziffer
 * to the Buchhalter.
 */
import javax.swing.JFrame;

public class DateblockData extends Thread {
  private Buchhalter bh;
  private JFrame f;
  private DateiDaten links;
  private DateiDaten rechts;
  /**
   * Both times start at construction; run resets Startzeit so the reported time counts from the
   * thread start.
   */
  private long Endzeit = System.currentTimeMillis();
  private long Startzeit = System.currentTimeMillis();
  private OrgaTimer timer;
  /**
   * Index of the left row last examined, reported to the Buchhalter as a 1-based row.
   */
  private int aktuelleZeile;
  /**
   * Last ziffer assigned; 0 until a date group matches.
   */
  private int gesetzteZiffer = 0;

  public DateblockData(Buchhalter bh, JFrame f, DateiDaten links, DateiDaten rechts) {
    this.bh = bh;
    this.f = f;
    this.links = links;
    this.rechts = rechts;
    timer = new OrgaTimer(this);
  }

  public void run() {
    Startzeit = System.currentTimeMillis();
    TestData testdaten = new TestData(bh, f, links, rechts);
    // bitteAntworten is called before start, so TestData already holds this object when its thread
    // begins.
    testdaten.bitteAntworten(this);
    testdaten.start();
    timer.start();
    // An immediate report shows a runtime near zero and row 1 before any search has happened.
    stups();
  }

  public void allesGut() {
    sucheDatumsblock();
    ende();
  }

  public void sucheDatumsblock() {
    int i, j, k, m;
    int zeilenLinks = links.getZeilen();
    int zeilenRechts = rechts.getZeilen();
    int wahlDatumLinks = links.getWahlDatum();
    int wahlDatumRechts = rechts.getWahlDatum();
    boolean neuesDatum;
    int[] rechtsblock;
    int[] linksblock;

    rechtsblock = new int[zeilenRechts];
    linksblock = new int[zeilenLinks];
    bh.setMaxVergleich(true, zeilenLinks);
    bh.setStatusVergleich(true, 0);
    for (i = 0; i < zeilenLinks; i++) {
      aktuelleZeile = i;
      // Darf ich mit dem Datum hier suchen?
      neuesDatum = true;
      // A row whose date equals the previous row's date is skipped, because its group was already
      // tried at that earlier row.
      if (i > 0) {
        if (links.istGleichesDatum(i, wahlDatumLinks, links.getText(i - 1, wahlDatumLinks)))
          neuesDatum = false;
      }

      // nur wenn neues Datum und Status 0
      if (neuesDatum && links.status(i) == DateiDaten.status_LEER) {
        // alle DatumsBloecke suchen!
        for (k = 0; k < zeilenLinks; k++)
          linksblock[k] = 0;
        for (m = 0; m < zeilenRechts; m++)
          rechtsblock[m] = 0;
        // Only rows that are still LEER and carry a valid date in their date column join the
        // group.
        int summeL = 0, summeR = 0;
        for (j = 0; j < zeilenLinks; j++) {
          if (links.status(j) == DateiDaten.status_LEER && links.istDatum(j, wahlDatumLinks)
              && links.istGleichesDatum(i, wahlDatumLinks, links.getText(j, wahlDatumLinks))) {
            linksblock[j] = 1;
            summeL += links.getBuchwert(j);
          }
        }
        // Right rows are compared using the left table's istGleichesDatum against row i's date,
        // taking the text from the right table's own date column.
        for (j = 0; j < zeilenRechts; j++) {
          if (rechts.status(j) == DateiDaten.status_LEER && rechts.istDatum(j, wahlDatumRechts)
              && links.istGleichesDatum(i, wahlDatumLinks, rechts.getText(j, wahlDatumRechts))) {
            rechtsblock[j] = 1;
            summeR += rechts.getBuchwert(j);
          }
        }
        // Equal sums include zero: a left group of one row with value 0 and no matching right rows
        // gives 0 == 0 and is still tagged.
        if (summeL == summeR) { // Summen jetzt gefunden, jetzt kommen die
                                // Ziffern
          int ziffer = links.getNextZiffer();
          gesetzteZiffer = ziffer;
          for (j = 0; j < zeilenRechts; j++)
            if (rechtsblock[j] != 0) {
              rechts.setZiffer(j, ziffer);
              // Status GEFUNDEN keeps these rows out of later groups, since only LEER rows are
              // considered.
              rechts.setStatus(j, DateiDaten.status_GEFUNDEN);
            }
          for (j = 0; j < zeilenLinks; j++)
            if (linksblock[j] != 0) {
              links.setZiffer(j, ziffer);
              links.setStatus(j, DateiDaten.status_GEFUNDEN);
            }
        }
      }
      bh.setStatusVergleich(true, i);
    }
    // Final value equals the maximum, so the progress display ends full.
    bh.setStatusVergleich(true, zeilenLinks);
    bh.progressIntermediate(false, false);
  }

  /**
   * stups setzt die Endzeit, meldet die Laufzeit und die aktuelle Zeile und Ziffer.
   * 
   */
  public void stups() {
    Endzeit = System.currentTimeMillis();
    // Elapsed time is the difference in milliseconds from Startzeit.
    bh.setTime(false, (Endzeit - Startzeit));
    bh.setZeilenZiffer(aktuelleZeile + 1, gesetzteZiffer);

  }

  /**
   * ende beendet den Timer und meldet die aktuelle Zeile und Ziffer.
   * 
   */
  public void ende() {
    timer.ende();
    bh.setZeilenZiffer(aktuelleZeile + 1, gesetzteZiffer);
  }

}

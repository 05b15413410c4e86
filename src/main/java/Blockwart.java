/**
 * Background thread that looks for a subset of the selected right-hand entries whose book values
 * add up to the total of the open selected left-hand entries. It sums the status-LEER left values,
 * loads the open right values into a Daten input, and runs SucheSumme with n = 0, 1, ... until one
 * run reports a solution or n reaches rechts.length. On success it draws one new ziffer from
 * datenL and stamps it, with status SAMMLER, on every open left entry and on each open right entry
 * the solution marks. Progress and the final row and ziffer are reported to the Buchhalter.
 */
public class Blockwart extends Thread {
  private int[] links;
  private int[] rechts;
  private DateiDaten datenL;
  private DateiDaten datenR;
  private Buchhalter bh;
  /**
   * Ziffer used for the match; stays 0 when no run finds a solution, and that 0 is what gets
   * reported at the end.
   */
  private int zifferG = 0;

  public Blockwart(Buchhalter bh, int[] links, int[] rechts, DateiDaten datenL, DateiDaten datenR) {
    this.bh = bh;
    this.links = links;
    this.rechts = rechts;
    this.datenL = datenL;
    this.datenR = datenR;
  }

  public void run() {
    int i, j, k;
    int n = 0, nmax, nst;
    int summeL = 0, summeR = 0;
    int zeilenRechts = datenR.getZeilen();

    // --------------- Suchen der Summen
    for (i = 0; i < links.length; i++)
      if (DateiDaten.status_LEER == datenL.status(links[i]))
        summeL += datenL.getBuchwert(links[i]);
    System.out.println("SummeL: " + summeL);
    Daten daten = new Daten(summeL, 0, zeilenRechts, true, true);
    for (j = 0; j < rechts.length; j++)
      if (DateiDaten.status_LEER == datenR.status(rechts[j])) {
        // Input slot j matches position j in rechts, so the solution field can later be read back
        // against rechts by the same index; entries that are not LEER leave their slot unset.
        daten.setEingabe(j, datenR.getBuchwert(rechts[j]));
        summeR += datenR.getBuchwert(rechts[j]);
      }
    System.out.println("SummeR: " + summeR);
    // ---------------------------------------------
    nst = 1;
    // One search run per possible n, and the progress bar is scaled to that count.
    nmax = rechts.length;
    bh.setMaxVergleich(false, nmax);
    bh.setStatusVergleich(false, 0);
    while (nst != 0 && nmax > n) {
      SucheSumme summe = new SucheSumme(n, daten);
      // run is called as a plain method, so the search finishes on this thread before gefunden is
      // read.
      summe.run();
      if (summe.gefunden()) {
        System.out.println("Gefunden!");
        int[] loesungsfeld = summe.gibLoesung().getLoesungsfeld();
        int nextZiffer = datenL.getNextZiffer();
        zifferG = nextZiffer;
        // alle Blöcke die mitmachen kommen auf diese Ziffer
        for (k = 0; k < links.length; k++)
          if (DateiDaten.status_LEER == datenL.status(links[k])) {
            datenL.setZiffer(links[k], nextZiffer);
            datenL.setStatus(links[k], DateiDaten.status_SAMMLER);
          }
        // Only right entries the solution marks with a non-zero value and that are still open
        // receive the ziffer.
        for (k = 0; k < zeilenRechts; k++)
          if (loesungsfeld[k] != 0 && DateiDaten.status_LEER == datenR.status(rechts[k])) {
            datenR.setZiffer(rechts[k], nextZiffer);
            datenR.setStatus(rechts[k], DateiDaten.status_SAMMLER);
          }
        // Setting nst to 0 ends the loop after the first solution, so at most one ziffer is
        // assigned per run.
        nst = 0;
      }
      bh.setStatusVergleich(false, n);
      n++;
    }
    bh.progressIntermediate(false, false);
    bh.setMaxVergleich(false, 100);
    bh.setStatusVergleich(false, 100);
    // links[0] is read here, so links must hold at least one entry.
    bh.setZeilenZiffer(links[0] + 1, zifferG);

  }
}

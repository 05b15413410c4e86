import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * A failed test keeps the previous values, or the default 1.1.2020. localDatum is set only on
 * success.
 */
public class Datum {
	
	
	 private short tag=1;
	 private short monat=1;
	 private short jahr=2020;
	 private Date localDatum;

	 /**
	  * Prüft den übergebenen String auf korrektes (dd.MM.yyyy) Format und verewigt diesen entsprechend
	  * @param vollDatum (dd.MM.yyyy) als gültiges Datum
	  */
	 public Datum (String vollDatum) {
		 // The test result is dropped. An invalid string keeps the defaults.
		 this.testDatum(vollDatum);
	 }
	 
	 /**
	  * Hängt die einzelnen Angaben zu einem (ggf. regulierten) String zusammen und säubert diesen entsprechend abschließend
	  * @param tag angenommener Tag
	  * @param monat angenommener Monat
	  * @param jahr angenommenes Jahr
	  */
	 public Datum (short tag, short monat, short jahr) {
		 this.testDatum(this.getTagString(tag)+"."+this.getTagString(monat)+"."+jahr);
	 }
	 
	 /**
	  *  Erzeugt ein Datum, welches initial (dd.MM.yyyy) den aktuellen Daten entsprich
	  */
	 public Datum () {
		 this.testVollDatum(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
	 }
	 
	 /**
	  * @return Tag des Datums
	  */
	 public short getTag () {
		 return this.tag;
	 }

	 /**
	  * @return Monat des Datums
	  */
	 public short getMonat () {
		 return this.monat;
	 }
	 
	 /**
	  * @return Jahr des Datums
	  */
	 public short getJahr () {
		 return this.jahr;
	 }
	 
	 /**
	  * @return (notwendiges) Aussehen des Datums in Textform (Vorbereitung Datum in ucs)
	  */
	 public String toString() {
		 return getTagString(this.tag)+"."+getTagString(this.monat)+"."+this.jahr;
	 }
	 
	 /**
	  * Reads only the whole part: digits before the first comma count, while the rest and any sign
	  * are ignored. "-12,7" gives 12.
	  */
	 public int stringToInt (String getrimmt) {
		 getrimmt=getrimmt.trim();
		 int ergebnis=0;
		 boolean komma=true;
		 boolean negativ=false;
		 char[] chars = getrimmt.toCharArray();
		 int pot=1;
		 for (int i=0;i<chars.length;i++) {
			 if (chars[i]=='-') {
				 negativ=true;
			 }
			 else if (chars[i]=='.') {
				 // ist verboten
			 }
			 else if (chars[i]==',') {
				 if (komma) {
					 komma=false;
					 ergebnis=ergebnis*pot;
				 }
			 } else if (Character.isDigit(chars[i])) {
				 if (komma) {
					 ergebnis=ergebnis*10+Character.digit(chars[i], 10);
				 } else {
					 ;
				 }
			 }
		 }
		 return ergebnis;
	 }
	 /**
	  * @return (notwendiges) Aussehen des Datums in Textform (Vorbereitung Datum in ucs)
	  */
	 public String getText() {
		 return this.toString();
	 }
	 
	 /**
	  * Testet diesen übergebenen String auf korrektes (dd.MM.yyyy) Format
	  * @param vollDatum (dd.MM.yyyy) als gültiges Datum
	  * @return true, falls dieses Datum funktionierend anwendbar gemacht werden konnte
	  */
	 public boolean testVollDatum (String vollDatum) {
		 boolean erfolg=true;
		 String getrimmt=vollDatum.replace(",", ".");
		 int length=vollDatum.length();
		 if (10==length) {
			 // Day, month and year are taken from fixed positions without checking the separators.
			 // They are stored only if the checks below pass.
			 short tag=(short)this.stringToInt(getrimmt.substring(0, 2));
			 short monat=(short)this.stringToInt(getrimmt.substring(3, 5));
			 short jahr=(short)this.stringToInt(getrimmt.substring(6, 10));
			 SimpleDateFormat sdfrmt = new SimpleDateFormat("dd.MM.yyyy");
			 //Adding leniency to false means we are no longer being lenient
			 sdfrmt.setLenient(false);
			 Date javaDate = new Date();
			 try {
				 javaDate = sdfrmt.parse(tag+"."+monat+"."+jahr);
			 }
			 catch (ParseException e) {
				 erfolg=false;
			 }
			 if (erfolg) {
				 // Years before 2000 are rejected as well.
				 if (tag<1||tag>31||monat<1||monat>12||jahr<2000) erfolg=false;
				 if (erfolg) {
					 this.localDatum=javaDate;
					 this.tag=tag;
					 this.monat=monat;
					 this.jahr=jahr;
				 }
			 }
		 } else {
			 erfolg=false;
		 }
		 return erfolg;
	 }
	 
	 /**
	  * Testet diesen übergebenen String auf korrektes (dd.MM.yyyy) Format sowie mit redundanten Daten (monat-jahr),
	  * ist eines der beiden Parameter String Restdaten missbraucht, diese werden jedoch ignoriert falls vollständig vorhanden.
	  * @param string String des Datums (hier nur die Ziffern), führende Nullen sind verschwunden und können unvollständig sein
	  * @return true, falls dieses Datum funktionierend anwendbar gemacht werden konnte
	  */
	 public boolean testDatum (String string) {
		 // The current monat and jahr fill in any parts the string leaves out.
		 return testDatum(string,this.monat,this.jahr);
	 }
	 
	 /**
	  * Testet diesen übergebenen String auf korrektes (dd.MM.yyyy) Format sowie mit redundanten Daten (monat-jahr),
	  * ist eines der beiden Parameter String Restdaten missbraucht, diese werden jedoch ignoriert falls vollständig vorhanden.
	  * @param neu String des Datums (hier nur die Ziffern), führende Nullen sind verschwunden und können unvollständig sein
	  * @param dieserMonat Redundante Monatsangabe des Datums (Datum) oder Datumsangabe (Monat)
	  * @param diesesJahr Redundante Jahresangabe des Datums (Datum) oder Datumsangabe (Monat) 
	  * @return true, falls dieses Datum funktionierend anwendbar gemacht werden konnte
	  */
	 public boolean testDatum (String neu, short dieserMonat,short diesesJahr) {
		 boolean erfolg=false;
		 String getrimmt=neu.replace(",", ".");
		 int length=getrimmt.length();
		 String[] split=getrimmt.split("\\.");
		 // Short forms: up to three characters is a day ("7" gives "07" plus monat and jahr), four
		 // is DDMM, five or six is "DD.MM" with an optional trailing dot, eight is DDMMYYYY, and
		 // ten is the full form.
		 if (length<4) {
			 erfolg=this.testVollDatum(getTagString(this.stringToInt(getrimmt))+"."+getTagString(dieserMonat)+"."+diesesJahr);
		 } else if (length==4) {
			 erfolg=this.testVollDatum(getrimmt.substring(0, 2)+"."+getrimmt.substring(2, 4)+"."+diesesJahr);
		 } else if (length==5||length==6) {
			 erfolg=this.testVollDatum(getrimmt.substring(0, 2)+"."+getrimmt.substring(3, 5)+"."+diesesJahr);
		 } else if (length==8) {
			 erfolg=this.testVollDatum(getrimmt.substring(0, 2)+"."+getrimmt.substring(2, 4)+"."+getrimmt.substring(4, 8));
		 } else if (length==10) {
			 erfolg=this.testVollDatum(getrimmt);
		 }
		 // Fallback for other forms of four or more characters. Parts are split at dots, single
		 // digits are padded, and two-digit years get "20" in front, so "5.3.21" becomes
		 // "05.03.2021". Missing parts leave the string too short, and testVollDatum fails.
		 if (!erfolg&&length>3) {
			 try {
				 String tag="";
				 String monat="";
				 String jahr="";
				 if (split.length>0) {
					 split[0]=split[0];
					 if (split[0].length()==1) {
						 tag="0"+split[0];
					 }else {
						 tag=split[0].substring(0, 2);
					 }

					 if (split.length>1) {
						 if (split[1].length()==1) {
							 monat="0"+split[1];
						 } else {
							 monat=split[1].substring(0, 2);
						 }
					 }
					 if (split.length>2) {
						 if (split[2].length()==2) {
							 jahr="20"+split[2];
						 } else {
							 jahr=split[2].substring(0, 4);
						 }
					 }
				 }
				erfolg=this.testVollDatum(tag+"."+monat+"."+jahr);
			 } catch (StringIndexOutOfBoundsException e) {
				 // zu kurze Teilangaben ergeben kein gültiges Datum
				 erfolg=false;
			 }
		 }
		 return erfolg;
	  }
	 
	  /**
	   * Numbers below 10 get a leading zero: 5 gives "05".
	   */
	  public static String getTagString(int tag) {
		 String vorne="";
		 if (tag<10) {
			 vorne="0";
		 }
		 return vorne+tag;
	  }

	/**
	 * Like stringToInt, but a '-' anywhere makes the result negative: "-12,7" gives -12.
	 */
	public int stringToIntMinus (String getrimmt) {
		getrimmt=getrimmt.trim();
		int ergebnis=0;
		boolean komma=true;
		boolean negativ=false;
		char[] chars = getrimmt.toCharArray();
		int pot=1;
		for (int i=0;i<chars.length;i++) {
			if (chars[i]=='-') {
				negativ=true;
			}
			else if (chars[i]=='.') {
				// ist verboten
			}
			else if (chars[i]==',') {
				if (komma) {
					komma=false;
					ergebnis=ergebnis*pot;
				}
			} else if (Character.isDigit(chars[i])) {
				if (komma) {
					ergebnis=ergebnis*10+Character.digit(chars[i], 10);
				} else {
					;
				}
			}
		}
		if (negativ) {
			ergebnis=-ergebnis;
		}
		return ergebnis;
	}
	  
	 /**
	  * @return Datum mit dem Standard-Datentyp
	  */
	 public Date getDate () {
		 return this.localDatum;
	 }
}
